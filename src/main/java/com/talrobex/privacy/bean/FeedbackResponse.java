/*
 * Envelope for a feedback reply whose data carries only a numeric id, read through getData().
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

public class FeedbackResponse extends BaseMessageResponse<FeedbackResponse.FeedbackEntity> {
    public static class FeedbackEntity {
        @SerializedName("id")
        private long mId;

        public long getId() {
            return mId;
        }
    }
}
