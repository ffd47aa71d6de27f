/*
 * Gson-mapped response envelope holding a code, a message and a typed data payload.
 */
package com.video.cap.common.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Code 0 means success; because code is an int, a response with no code field also reads as
     * success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
