// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): a package's recorded setting.
package com.elrozo.virtual.server.pm;

public class PackageSetting {
    public String packageName;
    /** Mode: 0 own copy (hidden), 1 uses the app installed outside (dual). */
    public int appMode;
    /** Abi mode. */
    public int abiMode;
    /** Runs in the host's own abi. */
    public boolean runsInHostAbi;
}
