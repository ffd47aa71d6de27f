package com.talrobex.framework.utils;

import android.content.Context;

/**
 * The application context, as held by {@link AppContext}.
 */
public class ContextUtils {

    public static Context getContext() {
        return AppContext.get();
    }
}
