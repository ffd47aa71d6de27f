// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the files the engine keeps per package.
package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;

public class VEnvironment {
    /** The package's saved icon. */
    public static File getPackageIconFile(String pkg) {
        return new File(VirtualCore.get().packageDir(pkg), "icon.png");
    }

    /** The package's apk copy. */
    public static File getPackageResourcePath(String pkg) {
        return new File(VirtualCore.get().packageDir(pkg), "base.apk");
    }
}
