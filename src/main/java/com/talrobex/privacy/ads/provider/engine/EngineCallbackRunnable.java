/*
 * Wraps the ready notice so TradPlusAdEngine can post it through ThreadUtils.post, handing the
 * listener the engine it was built with.
 */
package com.talrobex.privacy.ads.provider.engine;

class EngineCallbackRunnable implements Runnable {

    final TradPlusAdEngine engine;
    final AdEngineListener listener;

    EngineCallbackRunnable(TradPlusAdEngine engine, AdEngineListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onEngineReady(engine);
    }
}
