/*
 * Gson-mapped envelope with a code, one data object of type T and a message, where code 0 counts
 * as success.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务落地后，标准的实体类 response.
 */
public class BaseMessageResponse<T> {
    @SerializedName("code")
    private int mCode;
    @SerializedName("data")
    private T mData;
    @SerializedName("message")
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    /**
     * Returns null when the reply had no data field, unlike the list envelope.
     */
    public T getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }
}
