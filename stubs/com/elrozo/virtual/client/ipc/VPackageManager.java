// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the package manager answers from the engine's record.
package com.elrozo.virtual.client.ipc;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;

public class VPackageManager {
    private static final VPackageManager INSTANCE = new VPackageManager();

    public static VPackageManager get() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        return VirtualCore.get().packageInfo(pkg);
    }
}
