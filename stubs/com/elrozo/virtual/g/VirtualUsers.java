// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the virtual users.
package com.elrozo.virtual.g;

public class VirtualUsers {
    /** The virtual user ids: one, user 0. */
    public static int[] getUserIds() {
        return new int[]{0};
    }
}
