package com.talrobex.framework.utils;

import android.content.Context;

/**
 * Holds the application context, set once by the Application's onCreate through {@link #init}.
 */
public class AppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
    }

    public static Context getApp() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Context getCurrentContext() {
        return sContext;
    }
}
