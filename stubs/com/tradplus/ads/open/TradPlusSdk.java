// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): nothing is fetched; initializing
// completes at once on the main thread.
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TradPlusSdk {
    private static boolean isInit;
    private static TradPlusInitListener initListener;
    private static TradPlusInitListener notifiedListener;

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public static void initSdk(Context context, String appId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            isInit = true;
            // each listener hears the init success once, however many inits were asked for
            if (initListener != null && initListener != notifiedListener) {
                notifiedListener = initListener;
                initListener.onInitSuccess();
            }
        });
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static boolean getIsInit() {
        return isInit;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
