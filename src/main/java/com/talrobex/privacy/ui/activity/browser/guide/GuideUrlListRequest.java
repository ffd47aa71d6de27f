/*
 * Asks the "getGuideUrlList" API module for one page of guide URLs, posting page and size, and
 * reports either the "data" object or an error code and message to a ResultListener. onResult
 * checks transport success first, then an errno of 0, then a non-empty data object, and each
 * failed check ends in onError. Every path returns false.
 */
package com.talrobex.privacy.ui.activity.browser.guide;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.network.ApiModule;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideUrlListRequest implements ApiModule {

    private final ResultListener listener;
    private int page;
    private int size;

    /**
     * The listener may be null; every callback below checks for that first.
     */
    public GuideUrlListRequest(ResultListener listener, int page, int size) {
        this.listener = listener;
        this.page = page;
        this.size = size;
    }

    @Override
    public String getModuleName() {
        return "getGuideUrlList";
    }

    @Override
    public JSONObject buildPostData() throws JSONException {
        return new JSONObject()
                .put("page", page)
                .put("size", size);
    }

    @Override
    public boolean onResult(boolean success, JSONObject data) {
        if (success && data != null) {
            // optInt gives 0 when "errno" is missing, so a response without that key passes this
            // check.
            if (data.optInt("errno") == 0) {
                try {

                    JSONObject guideInfo = data.optJSONObject("data");
                    // A present but empty object such as {} counts as an error and reports errno 0
                    // with the server message.
                    if (guideInfo == null || guideInfo.length() == 0) {
                        if (listener != null) {
                            listener.onError(data.optInt("errno"), data.optString("msg"));
                        }
                        return false;
                    }
                    if (listener != null) {
                        listener.onSuccess(guideInfo);
                    }

                } catch (Throwable e) {
                    Logger.error(getModuleName(), e);
                    if (listener != null) {
                        listener.onError(data.optInt("errno"), data.optString("msg"));
                    }
                }
            } else if (listener != null) {
                listener.onError(data.optInt("errno"), data.optString("msg"));
            }
        } else if (listener != null) {
            // When the call failed or there is no body, the code defaults to -1 and the message to
            // an empty string.
            listener.onError(data != null ? data.optInt("errno", -1) : -1, data != null ? data.optString("msg") : "");
        }
        return false;
    }

    /**
     * Receives the "data" object on success, or the server errno and msg on failure.
     */
    public interface ResultListener {
        void onSuccess(JSONObject data);

        void onError(int code, String msg);
    }
}
