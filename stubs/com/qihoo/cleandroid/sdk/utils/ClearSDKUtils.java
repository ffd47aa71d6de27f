// Replacement for the Qihoo 360 clear SDK: keeps the SDK environment and the registered clear
// module, and hands out the junk cleaner.
package com.qihoo.cleandroid.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.qihoo.cleandroid.sdk.ClearSDKException;
import com.qihoo.cleandroid.sdk.i.IClear;
import com.qihoo.cleandroid.sdk.i.IClearModule;

import java.io.File;

import clear.sdk.module.impl.TrashClearImpl;

public class ClearSDKUtils {
    public static String sSDKAuthorizationCode;
    public static Object sFunctionManager;
    private static IClearModule sModule;

    public static void setClearSDKEnv(String authorizationCode, Object functionManager) {
        sSDKAuthorizationCode = authorizationCode;
        sFunctionManager = functionManager;
    }

    public static void setClearModule(Context context, IClearModule module) {
        sModule = module;
    }

    public static IClearModule getClearModulel(Context context) throws ClearSDKException {
        if (sModule == null) {
            throw new ClearSDKException("clear module not set");
        }
        return sModule;
    }

    public static IClear getClearImpl(Context context) {
        return new TrashClearImpl(context.getApplicationContext());
    }

    /** whether the app runs as a system app */
    public static boolean hasSystemPermission(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** whether an su binary is present */
    public static boolean isRootOk() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
