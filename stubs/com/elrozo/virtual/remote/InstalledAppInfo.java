// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): an app in the record.
package com.elrozo.virtual.remote;

public class InstalledAppInfo {
    public final String packageName;

    public InstalledAppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
