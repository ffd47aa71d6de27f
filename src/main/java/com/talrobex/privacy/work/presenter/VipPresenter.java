/*
 * Drives the VIP subscription screen from PayManager and VipManager state. handleIntent registers
 * this presenter as a pay state listener and observes the VIP status. onResume queries purchases
 * and reloads SKU details when needed, and onDestroy removes the listener. refreshModeState picks
 * the paid, expired or not-paid view and records the matching mode. Purchase results also go to
 * statistics, using the account type and product saved by setPayInfo.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.bean.AccountType;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.subscription.ProductItem;
import com.talrobex.privacy.subscription.SkuDetailsCallback;
import com.talrobex.privacy.subscription.VipManager;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.HiderPayContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VipPresenter extends BasePresenter<HiderPayContract.View> implements HiderPayContract.Presenter, PayManager.PayStateListener {

    /**
     * Stays -1 until refreshModeState runs with a view attached; afterwards it holds one of the
     * ModeConstants values.
     */
    private int mode = -1;
    private AccountType accountType;
    private ProductItem subscription;
    /**
     * Set by onResume and cleared by the first VIP LiveData update that follows, so only that
     * update triggers a refresh.
     */
    private boolean resumed = false;

    @Override
    public void switchToTrial() {
        PayManager.getInstance().queryPurchases();
    }

    @Override
    public List<ProductItem> getPayItems(boolean descending) {
        // Sorts a copy, so PayManager's own list keeps its order.
        List<ProductItem> items = new ArrayList<>(PayManager.getInstance().getProductItems());
        Comparator<ProductItem> comparator = ComparatorFactory.comparatorFor(descending);
        Collections.sort(items, comparator);
        return items;
    }

    @Override
    public void onPurchaseFinished(boolean success) {
        if (success) {
            // 订阅成功
            refreshModeState();
        }
        // Tracking runs for both outcomes, but it is skipped unless setPayInfo has stored an
        // account type and a product first.
        trackSubscribeResult(success);
    }

    @Override
    public void onVipStateChanged(boolean isVip) {
        // The refresh touches the view, so it is posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> refreshModeState());
    }

    @Override
    public int getCurrentMode() {
        return mode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // switchToTrial only asks PayManager to query purchases again.
        switchToTrial();
        resumed = true;
        // SKU details are requested again only when none are loaded; the callback refreshes the
        // mode once they arrive.
        if (!PayManager.getInstance().isSkusLoaded()) {
            refreshPayState();
        }
    }

    @Override
    public void refreshPayState() {
        PayManager.getInstance().querySkuDetails(BillingClient.SkuType.SUBS, VipManager.getInstance().getSkus(), new VipSkuDetailsCallback(this));
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The context must be a BaseActivity, which owns the observer's lifecycle. If SKUs are
        // already loaded, the mode is refreshed right away instead of waiting for the callback.
        PayManager.getInstance().addListener(this);
        VipManager.getInstance().getLiveData().observe((BaseActivity) getContext(), isVip -> {
            if (resumed) {
                refreshModeState();
                resumed = false;
            }
        });
        if (PayManager.getInstance().isSkusLoaded()) {
            refreshModeState();
        }
    }

    @Override
    public void setPayInfo(ProductItem item) {
        // valueOf throws IllegalArgumentException if the stored account type is not an AccountType
        // constant name. Both values are kept for trackSubscribeResult.
        accountType = AccountType.valueOf(PaySettings.getUserAccountType());
        subscription = item;
        if (PayManager.getInstance().isBillingReady()) {
            // When billing is not ready, a failure toast is shown and the failure is tracked at
            // once, without starting a purchase flow.
            PayManager.getInstance().launchPurchaseFlow((Activity) getContext(), item.sku, item.skuType);
        } else {
            Toast.makeText(PrivacySpaceApplication.instance(), PrivacySpaceApplication.instance().getString(R.string.subscribe_failure), Toast.LENGTH_SHORT).show();
            trackSubscribeResult(false);
        }
    }

    private void refreshModeState() {
        if (getView() == null) {
            return;
        }
        // A purchased VIP takes precedence over the stored account type. Only when nothing is
        // purchased does VIP_EXPIRED select the expired view.
        if (PayManager.getInstance().isVipPurchased()) {
            getView().showPayedView();
            mode = ModeConstants.MODE_PAYED;
        } else {
            final AccountType accountType = AccountType.valueOf(PaySettings.getUserAccountType());
            if (accountType == AccountType.VIP_EXPIRED) {
                getView().showExpiredView();
                mode = ModeConstants.MODE_EXPIRED;
            } else {
                getView().showNotPayView();
                mode = ModeConstants.MODE_NOT_PAY;
            }
        }
    }

    private static class AscendingComparator implements Comparator<ProductItem> {
        @Override
        public int compare(ProductItem o1, ProductItem o2) {
            try {
                // configKey is parsed as an integer, so "3" sorts before "12", unlike string
                // order. A key that fails to parse makes the pair compare as equal.
                int price1 = Integer.parseInt(o1.configKey);
                int price2 = Integer.parseInt(o2.configKey);
                if (price1 > price2) {
                    return 1;
                } else if (price1 < price2) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (Exception ignore) {
            }
            return 0;
        }
    }

    private static class DescendingComparator implements Comparator<ProductItem> {
        @Override
        public int compare(ProductItem o1, ProductItem o2) {
            try {
                // Uses the same parsing as AscendingComparator with the result reversed, so "12"
                // comes before "3".
                int price1 = Integer.parseInt(o1.configKey);
                int price2 = Integer.parseInt(o2.configKey);
                if (price1 > price2) {
                    return -1;
                } else if (price1 < price2) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception ignore) {
            }
            return 0;
        }
    }

    private static class ComparatorFactory {
        private static Comparator<ProductItem> comparatorFor(boolean descending) {
            if (descending) {
                return new DescendingComparator();
            }
            return new AscendingComparator();
        }
    }

    public static class ModeConstants {
        // 未支付状态
        public static final int MODE_NOT_PAY = 0;
        // 已支付状态
        public static final int MODE_PAYED = 1;
        // 过期状态
        public static final int MODE_EXPIRED = 2;


    }

    /**
     * Holds the presenter weakly, so a pending SKU query does not keep it reachable. The update is
     * skipped when the presenter or its context is gone.
     */
    private static class VipSkuDetailsCallback extends SkuDetailsCallback {

        private WeakReference<VipPresenter> activityRef;

        private VipSkuDetailsCallback(VipPresenter activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
            super.onSkuDetailsResponse(billingResult, skuDetailsList);
            if (activityRef.get() == null) {
                return;
            }
            Context context = activityRef.get().getContext();
            if (context == null) {
                return;
            }
            ThreadUtils.runOnUiThread(() -> {
                // If PayManager still reports no SKUs, the unavailable toast is shown instead of
                // refreshing.
                if (PayManager.getInstance().isSkusLoaded()) {
                    activityRef.get().refreshModeState();
                } else {
                    Toast.makeText(context, context.getString(R.string.vip_unavliable), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void trackSubscribeResult(boolean success) {
        if (accountType == null || subscription == null) {
            return;
        }
        // New users are reported with source "1" and every other account type with "2", alongside
        // the product's config key.
        String vipSource = accountType == AccountType.NEW_USER ? "1" : "2";
        String sub = subscription.configKey;
        if (success) {
            StatisticsReporter.getInstance().sendStatisticWithExpands("vip", "vip_subscribe_suc", new String[]{sub, vipSource}, false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExpands("vip", "vip_subscribe_fail", new String[]{sub, vipSource}, false);
        }
    }
}
