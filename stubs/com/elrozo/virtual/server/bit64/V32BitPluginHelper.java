// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the 32-bit plugin, which never runs.
package com.elrozo.virtual.server.bit64;

public class V32BitPluginHelper {
    /** Is the 32-bit plugin running. */
    public static boolean isRunning() {
        return false;
    }
}
