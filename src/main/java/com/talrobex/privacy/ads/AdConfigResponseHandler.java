/*
 * Stores the data object of a server reply under the cache key a subclass supplies, so
 * AdConfigStore.getAdConfig can later read it; the request body is an empty JSON object.
 */
package com.talrobex.privacy.ads;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.network.ApiModule;

import org.json.JSONObject;

public abstract class AdConfigResponseHandler implements ApiModule {
    @Override
    public boolean onResult(boolean success, JSONObject response) {
        if (success && response != null) {
            // optInt gives 0 when errno is absent, so a reply without it is treated as success.
            if (response.optInt("errno") == 0) {
                try {
                    JSONObject dataObj = response.optJSONObject("data");
                    if (dataObj != null) {
                        AdConfigStore.saveAdConfig(getCacheKey(), dataObj.toString());
                    }
                } catch (Throwable e) {
                    Logger.info(getClass().getSimpleName(), e);
                }
            }
        }
        return true;
    }

    protected abstract String getCacheKey();

    @Override
    public JSONObject buildPostData() {
        return new JSONObject();
    }
}
