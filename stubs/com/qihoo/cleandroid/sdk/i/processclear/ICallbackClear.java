// Replacement for the Qihoo 360 clear SDK: process clear callbacks; onProgress(done, max,
// packageName, 0); resultCode 0 = completed.
package com.qihoo.cleandroid.sdk.i.processclear;

public interface ICallbackClear {
    void onStart();

    void onProgress(int progress, int max, String packageName, int state);

    void onFinished(int resultCode);
}
