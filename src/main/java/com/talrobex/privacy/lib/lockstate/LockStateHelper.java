/*
 * Static lock-state checks for a Context; as shown, both queries return false and applying a state
 * to a package has no effect.
 */
package com.talrobex.privacy.lib.lockstate;

import android.content.Context;

public class LockStateHelper {
    public static boolean isLockSupported(Context context) {
        return false;
    }

    public static boolean isLockEnabled(Context context) {
        return false;
    }

    public static void applyLockState(Context context, String pkgName) {

    }
}
