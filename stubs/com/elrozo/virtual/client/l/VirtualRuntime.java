// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): runtime abi.
package com.elrozo.virtual.client.l;

import android.os.Process;

public class VirtualRuntime {
    /** Is a 64-bit runtime. */
    public static boolean is64bit() {
        return Process.is64Bit();
    }
}
