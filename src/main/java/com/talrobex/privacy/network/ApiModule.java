package com.talrobex.privacy.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One named section of a combined post; the server's reply for it comes back under the same name.
 */
public interface ApiModule {
    /**
     * module name passed to server, and response module data keyed by this name
     */
    String getModuleName();

    /**
     * returns module post object
     */
    JSONObject buildPostData() throws JSONException;

    /**
     * module post result
     */
    boolean onResult(boolean isSuccess, JSONObject data);
}
