/*
 * List envelope of search key entries, each with keywords, URLs and countries. Every getter turns
 * a missing list into an empty one.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端配置用户搜索的网址数组
 */
public class SearchKeyListResponse extends BaseListResponse<SearchKeyListResponse.SearchKeyEntity> {
    public static class SearchKeyEntity {
        @SerializedName("keywords")
        private List<String> mKeys;
        @SerializedName("url_list")
        private List<String> mUrls;
        @SerializedName("country")
        private List<String> mCountries;

        public List<String> getCountries() {
            // The empty fallback is a new list on each call and is not stored back, so changes to
            // it are lost.
            return mCountries == null ? new ArrayList<String>() : mCountries;
        }

        public List<String> getKeys() {
            return mKeys == null ? new ArrayList<String>() : mKeys;
        }

        public List<String> getUrls() {
            return mUrls == null ? new ArrayList<String>() : mUrls;
        }
    }
}
