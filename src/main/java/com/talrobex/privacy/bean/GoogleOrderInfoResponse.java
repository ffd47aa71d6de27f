/*
 * Gson-mapped order info with an expiry time in milliseconds and an integer notification type.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

public class GoogleOrderInfoResponse {

    @SerializedName("expiryTimeMillis")
    public long mExpired;

    @SerializedName("notificationType")
    public int notificationType;

}
