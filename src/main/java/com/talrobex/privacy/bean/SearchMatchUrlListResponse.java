/*
 * Message envelope whose entity carries URLs to match and the countries they apply to, both read
 * as empty lists when absent.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端配置匹配网址
 */
public class SearchMatchUrlListResponse extends BaseMessageResponse<SearchMatchUrlListResponse.SearchUrlListEntity> {

    public static class SearchUrlListEntity {
        @SerializedName("url_list")
        private List<String> mUrls;
        @SerializedName("country")
        private List<String> mCountries;

        public List<String> getCountries() {
            // The empty fallback is a new list on each call and is not stored in the field.
            return mCountries == null ? new ArrayList<String>() : mCountries;
        }

        public List<String> getUrls() {
            return mUrls == null ? new ArrayList<String>() : mUrls;
        }
    }

}
