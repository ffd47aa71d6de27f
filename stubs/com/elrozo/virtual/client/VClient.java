// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the in-process client; no virtual app runs here.
package com.elrozo.virtual.client;

public class VClient {
    private static final VClient INSTANCE = new VClient();

    public static VClient get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
