package com.talrobex.privacy.subscription;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Test
    public void purchaseQueryAnswersUnpaidAndKeepsOnlyKnownSkus() throws JSONException {
        boolean[] vip = {true};
        PayManager pay = PayManager.getInstance();
        pay.addListener(new PayManager.PayStateListener() {
            @Override
            public void onVipStateChanged(boolean isVip) {
                vip[0] = isVip;
            }

            @Override
            public void onPurchaseFinished(boolean succ) {
            }
        });
        pay.startConnection(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isBillingReady());
        assertFalse(vip[0]);
        assertFalse(pay.isVipPurchased());

        // A purchase of a sku the app does not sell is dropped.
        com.google.billing.a.setPurchases(Collections.singletonList(purchase("other.sku")));
        pay.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isVipPurchased());

        com.google.billing.a.setPurchases(Collections.singletonList(purchase(VipManager.SKU_BY_MONTHS.valueAt(0))));
        pay.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vip[0]);
        assertTrue(pay.isVipPurchased());
        com.google.billing.a.setPurchases(Collections.emptyList());
    }

    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token\",\"autoRenewing\":true,\"purchaseState\":1}", "");
    }
}
