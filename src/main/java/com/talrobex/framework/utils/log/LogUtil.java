package com.talrobex.framework.utils.log;

/**
 * Short forms of {@link Logger}.
 */
public class LogUtil {

    public static void log(Object... args) {
        Logger.log(args);
    }

    public static void e(Object... args) {
        Logger.e(args);
    }
}
