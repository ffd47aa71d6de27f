// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): nothing is fetched; loads are
// answered on the main thread with a plain placeholder ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class Placeholder {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.post(r);
    }
}
