/*
 * Sends the app's log messages to Android's log. Each public method only chooses a priority and a
 * tag and passes the message to write, which turns it into text and calls Log.println. The methods
 * without arguments log a new Throwable, so their entry shows the stack at the call. Methods
 * without a tag parameter log under "Reader"; the tagged ones do too when the tag is null or
 * empty.
 */
package com.nd.android.pandareaderlib.util;

import android.util.Log;

/**
 * The app's log. The many names are the names its callers use: a Throwable is logged with its stack
 * trace, anything else as text. The levels follow the names (error, warn, info, debug).
 */
public class Logger {

    /**
     * The tag for the methods without a tag parameter, and the fallback when a caller's tag is
     * null or empty.
     */
    private static final String TAG = "Reader";

    private static void write(int priority, String tag, Object message) {
        // A Throwable becomes its message plus stack frames through getStackTraceString; any other
        // object goes through String.valueOf, so a null message logs as "null" instead of reaching
        // Log.println as null.
        String text = message instanceof Throwable ? Log.getStackTraceString((Throwable) message)
                : String.valueOf(message);
        // For example, d("", x) and d(null, x) both log under "Reader", the same as d(x).
        Log.println(priority, tag == null || tag.isEmpty() ? TAG : tag, text);
    }

    public static void d() {
        // The Throwable is created inside this method, so the logged trace begins here and the
        // frames below it show who called d().
        write(Log.DEBUG, TAG, new Throwable("d"));
    }

    public static void logError() {
        write(Log.ERROR, TAG, new Throwable("logError"));
    }

    public static void logWarning() {
        write(Log.WARN, TAG, new Throwable("logWarning"));
    }

    /**
     * Logs the current stack at ERROR priority, where d() logs it at DEBUG.
     */
    public static void printStack() {
        write(Log.ERROR, TAG, new Throwable("printStack"));
    }

    public static void d(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void debug(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void e(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void error(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void errorMsg(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void exception(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void info(Object message) {
        write(Log.INFO, TAG, message);
    }

    public static void infoValue(Object message) {
        write(Log.INFO, TAG, message);
    }

    public static void log(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void logDebug(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void logError(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void logException(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void logMessage(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void logThrowable(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void logWarning(Object message) {
        write(Log.WARN, TAG, message);
    }

    public static void print(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void printError(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void printException(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void printMessage(Object message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void printStack(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void printStackTrace(Object message) {
        write(Log.ERROR, TAG, message);
    }

    /**
     * Despite its name, trace logs at ERROR priority, as printStack and printStackTrace do.
     */
    public static void trace(Object message) {
        write(Log.ERROR, TAG, message);
    }

    public static void w(Object message) {
        write(Log.WARN, TAG, message);
    }

    public static void warn(Object message) {
        write(Log.WARN, TAG, message);
    }

    public static void warnMessage(Object message) {
        write(Log.WARN, TAG, message);
    }

    /**
     * The tagged overloads keep the caller's tag unless write replaces a null or empty one with
     * "Reader".
     */
    public static void d(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, Object message) {
        write(Log.INFO, tag, message);
    }

    /**
     * Logs at INFO like info(String, Object); the two behave the same.
     */
    public static void infoWithTag(String tag, Object message) {
        write(Log.INFO, tag, message);
    }

    public static void log(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }

    public static void print(String tag, Object message) {
        write(Log.DEBUG, tag, message);
    }
}
