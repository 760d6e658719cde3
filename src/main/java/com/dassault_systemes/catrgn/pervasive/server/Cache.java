/*
 * Keeps string values by key in one static concurrent map for the life of the class. put replaces
 * any earlier value, and get turns a missing key into a checked CacheException.
 */
package com.dassault_systemes.catrgn.pervasive.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's cache, shared by the programs and services of one server. */
public final class Cache {

    public static class CacheException extends Exception {

        public CacheException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so put with either one null throws
     * NullPointerException.
     */
    private static final Map<String, String> ENTRIES = new ConcurrentHashMap<>();

    private Cache() {
    }

    public static void put(String key, String value) {
        ENTRIES.put(key, value);
    }

    public static String get(String key) throws CacheException {
        String value = ENTRIES.get(key);
        if (value == null) {
            throw new CacheException("Nothing is cached for " + key, null);
        }
        return value;
    }
}
