/*
 * Offers tagged logging entry points whose bodies are all empty, so every call does nothing;
 * logMessage only forwards to logWithTag under the tag "Logger".
 */
package com.torsavia.videotomp3.utils;

// Logging calls are no-ops.
public class Logs {

    public static void printInfo(String tag, String info) {
    }

    public static void printWarning(String tag, String msg) {
    }

    public static void logMessage(String msg) {
        logWithTag("Logger", msg);
    }

    public static void logWithTag(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void printError(String tag, String msg) {
    }
}
