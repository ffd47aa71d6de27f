/*
 * Called by an engine when its SDK startup completes; AdEngineRegistry implements it.
 */
package com.talrobex.privacy.ads.provider.engine;

public interface AdEngineListener {
    void onEngineReady(AdEngine engine);
}
