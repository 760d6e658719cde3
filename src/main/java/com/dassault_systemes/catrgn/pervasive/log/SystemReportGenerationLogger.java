/*
 * Sends the report generation's errors and warnings to one java.util.logging logger, with the
 * throwable attached so that its stack trace is logged.
 */
package com.dassault_systemes.catrgn.pervasive.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SystemReportGenerationLogger {

    private static final Logger LOGGER = Logger.getLogger("com.dassault_systemes.catrgn");

    private SystemReportGenerationLogger() {
    }

    public static void error(Throwable throwable) {
        // Logs the throwable's own message, which may be null.
        error(throwable.getMessage(), throwable);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }

    public static void warn(String message, Throwable throwable) {
        LOGGER.log(Level.WARNING, message, throwable);
    }
}
