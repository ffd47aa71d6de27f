/*
 * Server-configured hot search labels and the countries they apply to. Each label carries a jump
 * type, a target URL, a keyword and an order value, all filled by Gson.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务端配置热门搜索词
 */
public class BrowserHotLabelResponse {

    @SerializedName("country")
    private List<String> mCountries;

    @SerializedName("list")
    private List<Label> mList;

    public List<String> getCountries() {
        // Returns null when the reply lacks the field; no empty-list fallback here.
        return mCountries;
    }

    public List<Label> getList() {
        return mList;
    }

    public static class Label {
        /**
         * TYPE_HOT and TYPE_URL are the jump_type values this class names, but nothing here checks
         * the parsed field against them.
         */
        public static final String TYPE_HOT = "google_search";
        public static final String TYPE_URL = "open_url";
        @SerializedName("jump_type")
        private String mJumpType;
        @SerializedName("jump_url")
        private String mJumpUrl;
        @SerializedName("keyword")
        private String mKey;
        @SerializedName("list_order")
        private int mOrder;

        public String getJumpType() {
            return mJumpType;
        }

        public String getJumpUrl() {
            return mJumpUrl;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Returned as parsed; nothing in this class sorts the list by it.
         */
        public int getOrder() {
            return mOrder;
        }
    }
}
