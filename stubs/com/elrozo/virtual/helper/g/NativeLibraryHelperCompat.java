// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the abis of an installed package, read from its apk's
// lib/ folders.
package com.elrozo.virtual.helper.g;

import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryHelperCompat {
    public static Set<String> getPackageABIs(String pkg) {
        Set<String> abis = new HashSet<>();
        try (ZipFile zip = new ZipFile(VirtualCore.get().getUnHookPackageManager().getApplicationInfo(pkg, 0).sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length > 2 && parts[0].equals("lib")) {
                    abis.add(parts[1]);
                }
            }
        } catch (Exception e) {
            // Unknown package or unreadable apk: no abis known.
        }
        return abis;
    }

    /** Holds a 64-bit abi. */
    public static boolean contain64bitAbi(Set<String> abis) {
        for (String abi : abis) {
            if (abi.contains("64")) {
                return true;
            }
        }
        return false;
    }
}
