/*
 * Gson-mapped envelope for list replies with a code, a data list and a message, where code 0 means
 * success.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务落地后，标准的数组 response.
 */
public abstract class BaseListResponse<T> {
    @SerializedName("code")
    private int mCode;
    @SerializedName("data")
    private List<T> mData;
    @SerializedName("message")
    private String mMessage;

    public List<T> getData() {
        // A missing list yields a new empty list on each call, so items added to it are not kept.
        return mData == null ? new ArrayList<T>() : mData;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }
}
