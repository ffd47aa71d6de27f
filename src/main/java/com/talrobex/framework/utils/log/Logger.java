package com.talrobex.framework.utils.log;

import android.util.Log;

import com.talrobex.framework.utils.AdLogUtils;

/**
 * App-wide log helper. A call with two or more arguments takes the first as the tag; the rest
 * are joined with spaces, and a Throwable among them is printed with its stack trace.
 */
public class Logger {

    public static void log(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void d(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void debugException(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void logValues(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void infoArgs(Object... args) {
        print(Log.INFO, args);
    }

    public static void print(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void verbose(Object... args) {
        print(Log.VERBOSE, args);
    }

    public static void i(Object... args) {
        print(Log.INFO, args);
    }

    public static void info(Object... args) {
        print(Log.INFO, args);
    }

    public static void warn(Object... args) {
        print(Log.WARN, args);
    }

    public static void e(Object... args) {
        print(Log.ERROR, args);
    }

    public static void error(Object... args) {
        print(Log.ERROR, args);
    }

    public static void exception(Object... args) {
        print(Log.ERROR, args);
    }

    /** Goes through AdLogUtils' planted trees (logcat, the file log), as the application set them. */
    private static void print(int priority, Object[] args) {
        for (AdLogUtils.Logger.LogLevel level : AdLogUtils.Logger.LogLevel.values()) {
            if (level.priority == priority) {
                AdLogUtils.Logger.dispatch(level, args);
            }
        }
    }

    public static String join(Object[] args, int start) {
        if (args == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start) sb.append(' ');
            Object arg = args[i];
            if (arg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) arg));
            } else if (arg instanceof Object[]) {
                sb.append(java.util.Arrays.toString((Object[]) arg));
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
