/*
 * Handles the getGoogleOrderInfo server call. buildPostData sends an MD5 of the stored Google
 * token together with the package name. onResult stores the returned order data in PaySettings and
 * derives the account-hold flag and the expiry date from it. Whatever the outcome, onResult posts
 * null to VipManager's live data so observers are notified, and it returns true.
 */
package com.talrobex.privacy.subscription;

import android.text.TextUtils;

import com.talrobex.framework.utils.Md5Util;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.bean.GoogleOrderInfoResponse;
import com.talrobex.privacy.network.ApiModule;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOrderInfoCallback implements ApiModule {

    private final static String API_NAME = "getGoogleOrderInfo";

    @Override
    public boolean onResult(boolean isApiSuccess, JSONObject jsonObjectApi) {
        if (isApiSuccess && jsonObjectApi != null) {
            // optInt gives 0 when errno is missing, so a response without errno is treated as
            // success.
            int errno = jsonObjectApi.optInt("errno");
            if (errno == 0) {
                try {
                    JSONObject orderInfoJson = jsonObjectApi.optJSONObject("data");
                    // A data object with one key or fewer is ignored, and the stored order info
                    // stays as it was.
                    if (orderInfoJson != null && orderInfoJson.length() > 1) {
                        Logger.debug(API_NAME, orderInfoJson.toString());
                        // The JSON is saved first and then read back through PaySettings, so the
                        // parsed object goes through the same Gson path as every other reader.
                        PaySettings.setGoogleOrderInfo(orderInfoJson.toString());
                        GoogleOrderInfoResponse orderInfoResponse = PaySettings.getGoogleOrderInfo();
                        if (orderInfoResponse != null) {
                            // Only notificationType 5 sets the hold flag; any other type clears
                            // it, so a later notification lifts an earlier hold.
                            if (orderInfoResponse.notificationType == 5) {
                                PaySettings.setGoogleSubscribeHoldAccount(true);
                            } else {
                                PaySettings.setGoogleSubscribeHoldAccount(false);
                            }

                            // An expiry of 0 or below keeps the date stored before.
                            if (orderInfoResponse.mExpired > 0) {
                                PaySettings.setUserSubscribeExpiredDate(orderInfoResponse.mExpired);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.info(API_NAME, e);
                }
            }
        }

        VipManager.getInstance().getLiveData().postValue(null);
        return true;
    }

    @Override
    public JSONObject buildPostData() throws JSONException {
        JSONObject params = new JSONObject();
        try {
            // The stored value is hashed once more here; an empty stored token sends an empty
            // token_md5.
            String token = PaySettings.getGoogleTokenMd5();
            String md5Token = "";
            if (!TextUtils.isEmpty(token)) {
                md5Token = Md5Util.md5(token);
            }
            Logger.log("GetSubOrderStateConfig token=" + token + "  ##md5=" + md5Token);
            params.put("token_md5", md5Token);
            params.put("package_name", "com.talrobex.privacy");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static boolean isActiveNotificationType(int notificationType) {
        switch (notificationType) {
            case 1:
            case 2:
            case 4:
            case 7:
                return true;
        }
        return false;
    }


    @Override
    public String getModuleName() {
        return API_NAME;
    }
}
