/*
 * Holds process-wide static slots for the application Context and the current clean-result header
 * model. Each slot keeps its value until it is overwritten, or cleared in the case of the context,
 * and reads return null before any setter runs.
 */
package com.talrobex.privacy.application;

import android.content.Context;

import com.talrobex.privacy.work.model.clean.CleanResultHeaderModel;

public class AppStateHolder {

    private static Context sAppContext;

    private static CleanResultHeaderModel sCleanHeaderModel;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static CleanResultHeaderModel getCleanHeaderModel() {
        return sCleanHeaderModel;
    }

    public static void clearAppContext() {
        sAppContext = null;
    }

    public static void setCleanHeaderModel(CleanResultHeaderModel model) {
        AppStateHolder.sCleanHeaderModel = model;
    }

    public static void setAppContext(Context appContext) {
        AppStateHolder.sAppContext = appContext;
    }

}
