package com.talrobex.framework.utils.log;

/**
 * Short form of {@link Logger}.
 */
public class LogUtils {

    public static void log(Object... args) {
        Logger.log(args);
    }
}
