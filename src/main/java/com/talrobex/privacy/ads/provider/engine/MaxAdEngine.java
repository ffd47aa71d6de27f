/*
 * Starts the AppLovin SDK with the max mediation provider. Its init callback marks the engine
 * loaded, calls the listener directly rather than posting it, and then reports admob as ready to
 * GoogleInitManager.
 */
package com.talrobex.privacy.ads.provider.engine;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.talrobex.framework.utils.log.Logger;
import com.tradplus.ads.google.GoogleInitManager;

public class MaxAdEngine extends AdEngine {
    @Override
    public void start(Context context, AdEngineListener listener) {
        Logger.info("AdMgr", "ad engine start init max");

        // Set before the asynchronous init so that needsInit sees this engine as in progress.
        setInitializing(true);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, config -> {
            setLoaded(true);
            if(listener != null) {
                listener.onEngineReady(this);
            }
            GoogleInitManager.getInstance().sendResult("admob", true);
        });
    }

    @Override
    public String getChannelId() {
        return "1009";
    }
}
