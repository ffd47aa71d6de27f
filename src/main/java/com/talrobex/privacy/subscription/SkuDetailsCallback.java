/*
 * Receives the result of the sku-detail query that PayManager.a() starts after setup. On an OK
 * response it hands the list to PayManager.setSkuDetails; any other code is only logged, so
 * details loaded earlier stay in place.
 */
package com.talrobex.privacy.subscription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrobex.framework.utils.log.Logger;

import java.util.List;

//商品详情查询结果回调
public class SkuDetailsCallback implements SkuDetailsResponseListener {
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        Logger.debug(PayManager.TAG, "onSkuDetailsResponse code " + billingResult.getResponseCode() + " list "
                + list);

        // setSkuDetails also ignores a null or empty list that arrives with OK, so skusLoaded
        // becomes true only once at least one detail arrives.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {  //如果返回码 = BillingResponseCode.OK
            PayManager.getInstance().setSkuDetails(list);                 //设置SkuDetails的数据
        }
    }
}
