package com.talrobex.framework.utils;

import android.content.Context;

/**
 * The application context, as held by {@link AppContext}.
 */
public class ContextHolder {

    public static Context getContext() {
        return AppContext.get();
    }

    public static Context getApplicationContext() {
        return AppContext.get();
    }
}
