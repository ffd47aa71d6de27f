/*
 * Base for one ad SDK engine: subclasses start the SDK in start and report through the listener,
 * while two flags record whether startup is running or done.
 */
package com.talrobex.privacy.ads.provider.engine;

import android.content.Context;

import com.talrobex.privacy.ads.AdConstants;

/**
 * 广告引擎
 */
public abstract class AdEngine {
    private boolean initializing = false;
    private boolean loaded = false;


    /**
     * Each setter sets the other flag to the opposite value, so only the initial state has both
     * flags false.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        this.initializing = !loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
        this.loaded = !initializing;
    }

    @AdConstants.AdUnitIds
    public abstract String getChannelId();

    public abstract void start(Context context, AdEngineListener listener);
}
