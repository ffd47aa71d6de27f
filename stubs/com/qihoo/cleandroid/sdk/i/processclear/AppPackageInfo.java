// Replacement for the Qihoo 360 clear SDK: a running background app found by a process scan.
package com.qihoo.cleandroid.sdk.i.processclear;

public class AppPackageInfo {
    public String packageName;
    public String appName;
    /** memory used by its processes, in bytes */
    public long usedMemory;
}
