/*
 * Starts the TradPlus SDK on a background task with KeyTable.tokenA. When the SDK's init listener
 * fires, it marks the engine loaded and posts the ready notice through EngineCallbackRunnable.
 */
package com.talrobex.privacy.ads.provider.engine;

import android.content.Context;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdConstants;
import com.tradplus.ads.open.TradPlusSdk;

public class TradPlusAdEngine extends AdEngine{



    @Override
    public void start(Context context, AdEngineListener listener) {
        Logger.debug("AdMgr",  "TradPlus \u5e7f\u544a Sdk \u5f00\u59cb\u521d\u59cb\u5316\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        ThreadUtils.execute(()->{
            // The initializing flag is set inside the executed task, so until that task runs,
            // needsInit still reports this engine as not started.
            setInitializing(true);
            TradPlusSdk.initSdk(context, AdConstants.KeyTable.tokenA);
            TradPlusSdk.setTradPlusInitListener(()->{
                Logger.debug("AdMgr",  "TradPlusSdk\u5e7f\u544aSDK \u521d\u59cb\u5316\u5b8c\u6210\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                setLoaded(true);
                if(listener != null) {
                    // Posted rather than called directly; AdEngineRegistry.onEngineReady posts
                    // again before it reaches its callback.
                    ThreadUtils.post(new EngineCallbackRunnable(this, listener));
                }
            });
        });


    }

    @Override
    public String getChannelId() {
        return "1011";
    }
}
