/*
 * Logging entry points at info, error, warn and debug levels. Every method body is empty, so calls
 * anywhere produce no output.
 */
package com.selridor.silk.util;

/**
 * 提供debug
 *
 */
public final class Logger {

    public static void logInfo(String message, Throwable throwable) {

    }

    public static void logInfo(String format, Object... args) {

    }

    public static void logError(String message, Throwable throwable) {

    }

    public static void logError(String format, Object... args) {

    }

    public static void logWarn(String format, Object... args) {

    }

    public static void logDebug(String format, Object... args) {

    }
}
