// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the package manager under its other name (same as
// client.ipc.VPackageManager).
package com.elrozo.virtual.client.p;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.ipc.VPackageManager;

public class l_2 extends VPackageManager {
    private static final l_2 INSTANCE = new l_2();

    public static l_2 f() {
        return INSTANCE;
    }

    public PackageInfo c(String pkg, int flags, int userId) {
        return getPackageInfo(pkg, flags, userId);
    }
}
