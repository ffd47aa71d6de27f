/*
 * Wraps one shared Gson instance so that JSON conversion doesn't throw: parse and serialize errors
 * come back as null.
 */
package com.video.cap.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    private static final String TAG = "GsonUtils";

    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // A null or empty json string also gives null from Gson.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }

        return null;
    }

    public static <T> String toJson(T data) {
        try {
            return gson.toJson(data);
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Variant for generic targets such as lists; unlike the other methods, it drops the exception
     * without logging it.
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            return gson.fromJson(json, type.getType());
        } catch (Exception e) {
            return null;
        }
    }

}
