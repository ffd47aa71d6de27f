/*
 * Keeps engines by channel id and starts the ones that have not begun, acting as their listener
 * and forwarding each ready engine to one callback through ThreadUtils.post. Engines must be added
 * before initEngines, and the callback field is read only when the posted task runs, not when the
 * engine reports.
 */
package com.talrobex.privacy.ads.provider.engine;

import android.content.Context;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.ads.AdConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 实现多个广告引擎的加载及注册管理
 */
public class AdEngineRegistry implements AdEngineListener {

    /**
     * Insertion order sets the start order, and adding an engine whose channel id is already
     * present replaces the earlier one.
     */
    private final HashMap<String, AdEngine> engines = new LinkedHashMap<>(8);
    private AdEngineCallback callback;

    public void initEngines(Context context) {
        for(AdEngine engine : engines.values()) {
            if (needsInit(engine.getChannelId())) {
                engine.start(context, this);
            }
        }
    }

    public AdEngineRegistry addEngine(AdEngine engine) {
        engines.put(engine.getChannelId(), engine);
        return this;
    }

    public boolean isLoaded(@AdConstants.AdUnitIds String channelId) {
        AdEngine engine = engines.get(channelId);
        return engine != null && engine.isLoaded();
    }

    public AdEngineRegistry setCallback(AdEngineCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * An unknown channel id counts as needing init.
     */
    public boolean needsInit(@AdConstants.AdUnitIds String channelId) {
        AdEngine engine = engines.get(channelId);
        return engine == null || (!engine.isLoaded() && !engine.isInitializing());
    }

    /**
     * An empty registry counts as all loaded.
     */
    public boolean allLoaded() {
        for(AdEngine engine : engines.values()) {
            if (!engine.isLoaded()) return false;
        }
        return true;
    }

    @Override
    public void onEngineReady(AdEngine engine) {
        ThreadUtils.post(() -> {
            if (callback != null) {
                callback.onEngineResult(engine);
            }
        });
    }
}
