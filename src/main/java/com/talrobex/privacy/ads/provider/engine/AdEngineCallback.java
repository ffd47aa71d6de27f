/*
 * Receives each ready engine that AdEngineRegistry forwards from its posted task.
 */
package com.talrobex.privacy.ads.provider.engine;

import com.talrobex.privacy.ads.AdConstants;

public interface AdEngineCallback {
    void onEngineResult(@AdConstants.AdUnitIds AdEngine engine);
}
