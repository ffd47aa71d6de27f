/*
 * Holds one guide entry's link and image link, which Gson fills from the JSON keys url and
 * img_url.
 */
package com.talrobex.privacy.ui.activity.browser.guide.model;

import com.google.gson.annotations.SerializedName;

public class GuideItem {

    @SerializedName("url")
    public String url;
    @SerializedName("img_url")
    public String imgUrl;
}
