/*
 * Loads the generation settings once, when the class is initialized, from a classpath properties
 * file, and parses the requested value on each call.
 */
package com.dassault_systemes.catrgn.engine.report.generation.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** The generation settings of CATRgnSettings.properties. */
public final class JobUtil {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = JobUtil.class.getResourceAsStream("/CATRgnSettings.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            // A read error fails class initialization, so every later use of JobUtil fails too.
            throw new UncheckedIOException(e);
        }
    }

    private JobUtil() {
    }

    public static boolean isBackgroundGenerationEnabled() {
        // An absent key, or any value other than "true" in any letter case, gives false.
        return Boolean.parseBoolean(SETTINGS.getProperty("backgroundGeneration"));
    }

    /** In milliseconds. */
    public static long getGenerationMaximumTime() {
        return Long.parseLong(SETTINGS.getProperty("generationMaximumTime"));
    }
}
