// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the activity manager: launching a recorded app starts
// its real launch intent.
package com.elrozo.virtual.client.ipc;

import android.content.Context;
import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

public class VActivityManager {
    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Launches the app. */
    public boolean launchApp(int userId, String pkg) {
        Context context = VirtualCore.get().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null || !VirtualCore.get().isAppInstalled(pkg)) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Launches the 32-bit plugin: there is none. */
    public void launch32BitPlugin() {
    }
}
