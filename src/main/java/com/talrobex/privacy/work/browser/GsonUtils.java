/*
 * Wraps one shared Gson instance so that conversion errors come back as null rather than
 * exceptions. The Class-based overloads log the exception message, while the TypeToken overload of
 * fromJson returns null silently. Callers must therefore treat null as a failed conversion.
 */
package com.talrobex.privacy.work.browser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrobex.framework.utils.log.Logger;

public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static Gson gson = new Gson();
    public static <T> T fromJson(String json, Class<T> classOfT){
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
        return null;
    }

    public static <T> String toJson(T src){
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }
        return null;
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
