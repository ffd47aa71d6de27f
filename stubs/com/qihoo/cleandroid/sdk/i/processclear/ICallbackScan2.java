// Replacement for the Qihoo 360 clear SDK: process scan callbacks; resultCode 0 = completed.
package com.qihoo.cleandroid.sdk.i.processclear;

public interface ICallbackScan2 {
    void onStart();

    void onProgressUpdate(int progress, int max);

    void onFoundJunk(long totalCount, long curJunkSize, AppPackageInfo junkInfo);

    void onFinished(int resultCode);
}
