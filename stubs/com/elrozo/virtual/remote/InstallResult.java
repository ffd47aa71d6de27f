// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt; names
// as its callers use them): the result of an install.
package com.elrozo.virtual.remote;

public class InstallResult {
    /** Success. */
    public boolean isSuccess;
    public String packageName;
}
