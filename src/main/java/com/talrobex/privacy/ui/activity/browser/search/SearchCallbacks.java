/*
 * Two ApiModule implementations that fetch search data with an empty request body and, after a
 * successful parsed response, store it through SearchSaver. KeywordUrlListCallback parses the body
 * into SearchKeyListResponse and saves keywords together with websites. MatchUrlListCallback
 * parses it into SearchMatchUrlListResponse and saves only websites. Both onResult methods return
 * true on every path, and failures are dropped without any logging.
 */
package com.talrobex.privacy.ui.activity.browser.search;

import com.talrobex.privacy.bean.BaseListResponse;
import com.talrobex.privacy.bean.BaseMessageResponse;
import com.talrobex.privacy.bean.SearchKeyListResponse;
import com.talrobex.privacy.bean.SearchMatchUrlListResponse;
import com.talrobex.privacy.network.ApiModule;
import com.talrobex.privacy.work.browser.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchCallbacks {

    public static class KeywordUrlListCallback implements ApiModule {

        @Override
        public String getModuleName() {
            return "getKeywordUrlList";
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject data) {
            // A failed call or a missing body returns before SearchSaver is reached, so data saved
            // earlier is not touched.
            if (!success || data == null) {
                return true;
            }
            BaseListResponse response;
            // The JSONObject is turned back into text because GsonUtils.fromJson takes a String; a
            // null result is handled by the check below.
            response = GsonUtils.fromJson(data.toString(), SearchKeyListResponse.class);
            if (response == null || !response.isSuccess()) {
                return true;
            }
            SearchSaver.INSTANCE.saveKeysAndWebsites(response.getData());
            return true;
        }
    }

    public static class MatchUrlListCallback implements ApiModule {

        @Override
        public String getModuleName() {
            return "getMatchUrlList";
        }

        @Override
        public JSONObject buildPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject data) {
            if (!success || data == null) {
                return true;
            }
            BaseMessageResponse response;
            response = GsonUtils.fromJson(data.toString(), SearchMatchUrlListResponse.class);
            if (response == null || !response.isSuccess()) {
                return true;
            }
            // The cast requires the parsed data to be a SearchUrlListEntity; any other type would
            // throw ClassCastException here.
            SearchSaver.INSTANCE.saveWebsites((SearchMatchUrlListResponse.SearchUrlListEntity) response.getData());
            return true;
        }
    }
}
