// Replacement for the Qihoo 360 clear SDK: counts and byte sizes of a scan result, in total and
// of what is selected for clearing.
package com.qihoo.cleandroid.sdk;

public class ResultSummaryInfo {
    public long count;
    public long size;
    public long selectedCount;
    public long selectedSize;
}
