// Stand-in for the vendor billing wrapper com.google.billing (a billing service, not rebuilt;
// names as its callers use them). It connects at once and answers unpaid: no purchase is ever
// found or made; the sku details query lists each sku asked for with a plain price and period;
// only a test's own setPurchases call puts purchases into the answer.
package com.google.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class a {
    /** The wrapper's listener. */
    public interface l_2 {
        /** Setup finished. */
        void a();

        /** Setup failed. */
        void b();

        /** Purchase flow finished. */
        void b(int result, List<Purchase> purchases);

        /** Purchase acknowledged. */
        void a(String token, int response);

        /** Purchases queried. */
        void a(int code, List<Purchase> purchases);
    }

    private static List<Purchase> testPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final l_2 listener;
    private boolean connected;

    public a(Context context, l_2 listener, c_2 config) {
        this.listener = listener;
        a(() -> {
            listener.a();
            g();
        }, listener::b);
    }

    /** For tests only: the purchases the next queries answer with. */
    public static void setPurchases(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    /** Connects, then runs onSuccess on the main thread. */
    public void a(Runnable onSuccess, Runnable onError) {
        handler.post(() -> {
            connected = true;
            onSuccess.run();
        });
    }

    /** Is ready. */
    public boolean e() {
        return connected;
    }

    /** Is connecting: never, the stand-in connects at once. */
    public boolean f() {
        return false;
    }

    /** The client's response code. */
    public int c() {
        return connected ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    }

    /** Ends the connection. */
    public void b() {
        connected = false;
    }

    /** Queries the purchases. */
    public void g() {
        handler.post(() -> listener.a(BillingClient.BillingResponseCode.OK, new ArrayList<>(testPurchases)));
    }

    /**
     * Queries sku details: each sku asked for, 1.99 USD a month over the month count its id names
     * (one, three, six, twelve; a month when it names none).
     */
    public void a(String type, List<String> skuList, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : skuList) {
                int months = sku.contains("twelve") ? 12 : sku.contains("six") ? 6 : sku.contains("three") ? 3 : 1;
                long micros = months * 1990000L;
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("title", sku)
                        .put("price", String.format(Locale.US, "$%.2f", micros / 1e6))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", "USD")
                        .put("subscriptionPeriod", months == 12 ? "P1Y" : "P" + months + "M")
                        .toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), details));
    }

    /** Launches a purchase: nothing can be paid here. */
    public void a(Activity activity, com.android.billingclient.api.SkuDetails skuDetails, String oldSku) {
        handler.post(() -> listener.b(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null));
    }
}
