package com.talrobex.privacy.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.purchase.PurchaseVipActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Billing answers unpaid, so VIP stays off; only a purchase of a sku the app sells turns it on.
 * The VIP page lists the plans billing offers; a tap on one runs the purchase flow.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Test
    public void purchaseQueryAnswersUnpaidAndKeepsOnlyKnownSkus() throws JSONException {
        Boolean[] vip = {null};
        Boolean[] paid = {null};
        PayManager.PayStateListener listener = new PayManager.PayStateListener() {
            @Override
            public void onVipStateChanged(boolean isVip) {
                vip[0] = isVip;
            }

            @Override
            public void onPurchaseFinished(boolean succ) {
                paid[0] = succ;
            }
        };
        PayManager pay = PayManager.getInstance();
        pay.addListener(listener);
        try {
            pay.startConnection(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pay.isBillingReady());
            pay.queryPurchases();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(false, vip[0]);
            assertFalse(pay.isVipPurchased());

            // the purchase flow cannot pay here
            pay.launchPurchaseFlow(null, VipManager.SKU_BY_MONTHS.valueAt(0), null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(false, paid[0]);
            assertFalse(pay.isVipPurchased());

            // a purchase of a sku the app does not sell is dropped
            com.google.billing.a.setPurchases(Collections.singletonList(purchase("other.sku")));
            pay.queryPurchases();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pay.isVipPurchased());

            com.google.billing.a.setPurchases(Collections.singletonList(purchase(VipManager.SKU_BY_MONTHS.valueAt(0))));
            pay.queryPurchases();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(true, vip[0]);
            assertTrue(pay.isVipPurchased());
        } finally {
            // back to unpaid for the tests that follow in this JVM
            com.google.billing.a.setPurchases(Collections.emptyList());
            pay.queryPurchases();
            shadowOf(Looper.getMainLooper()).idle();
            pay.removeListener(listener);
        }
        assertFalse(pay.isVipPurchased());
    }

    @Test
    public void vipPageListsThePlansAndATapOnOneLeavesVipOff() {
        PayManager pay = PayManager.getInstance();
        pay.startConnection(RuntimeEnvironment.getApplication()); // as SplashActivity does
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.canPurchase()); // MainActivity shows its VIP coin on this

        PurchaseVipActivity page = Robolectric.buildActivity(PurchaseVipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout plans = page.findViewById(R.id.product_parent);
        assertEquals(4, plans.getChildCount());
        assertEquals(page.getString(R.string.one_month), ((TextView) plans.getChildAt(0).findViewById(R.id.product_name)).getText().toString());

        plans.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.subscribe_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isVipPurchased());
    }

    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token\",\"autoRenewing\":true,\"purchaseState\":1}", "");
    }
}
