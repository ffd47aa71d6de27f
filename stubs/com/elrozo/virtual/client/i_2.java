// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the in-process client; no virtual app runs here.
package com.elrozo.virtual.client;

public class i_2 {
    private static final i_2 INSTANCE = new i_2();

    public static i_2 get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
