package com.talrobex.framework.utils.log;

import android.util.Log;

/**
 * App-wide log helper. A call with two or more arguments takes the first as the tag; the rest
 * are joined with spaces, and a Throwable among them is printed with its stack trace.
 */
public class Logger {

    private static final String DEFAULT_TAG = "PrivacySpace";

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

    private static void print(int priority, Object[] args) {
        String tag = DEFAULT_TAG;
        int start = 0;
        if (args != null && args.length > 1 && args[0] instanceof String) {
            tag = (String) args[0];
            start = 1;
        }
        Log.println(priority, tag, join(args, start));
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
