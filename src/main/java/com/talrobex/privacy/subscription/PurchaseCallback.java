/*
 * Receives the current purchase list and reports whether the subscriber state is ready.
 */
package com.talrobex.privacy.subscription;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseCallback {

    void onPurchasesUpdated(List<Purchase> purchases);  //清单订单
    boolean isReady();
}
