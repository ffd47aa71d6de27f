/*
 * Tracks whether the user holds a subscription and maps subscription lengths in months to SKU IDs.
 * The singleton takes its initial vip flag from the SKU saved in PaySettings. onPurchasesUpdated
 * rewrites that flag together with the saved SKU, token, renewal and account type, then reports to
 * the server through ApiClient. isReady exposes the flag to PurchaseCallback users.
 */
package com.talrobex.privacy.subscription;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.talrobex.privacy.bean.AccountType;
import com.talrobex.privacy.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员相关
 */
public class VipManager implements PurchaseCallback {
    public static void refreshRecommendState() {
        // Called at the end of every purchase update, after PaySettings has been changed.
        ApiClient.getInstance().reportModuleAsync(new GoogleOrderInfoCallback());
    }

    /**
     * 会员时长（月），需要和订阅 ID 进行对应。
     */
    public static final int MONTH_1 = 1;
    public static final int MONTH_3 = 3;
    public static final int MONTH_6 = 6;
    public static final int MONTH_12 = 12;

    public static final String SKU_ONE_MONTH = "id_subscription_one_month";
    public static final String SKU_THREE_MONTH = "id_subscription_three_month";
    public static final String SKU_SIX_MONTH = "id_subscription_six_month";
    public static final String SKU_TWELVE_MONTH = "id_subscription_twelve_month";
    public static final String SKU_VIP_NO_ADS = "id_vip_no_ads";

    /**
     * Holds only the four monthly subscription SKUs; SKU_VIP_NO_ADS is not in it, so neither
     * getSkus nor the constructor's check ever includes it.
     */
    public static final SparseArray<String> SKU_BY_MONTHS = new SparseArray<>();

    static {
        SKU_BY_MONTHS.put(MONTH_1, SKU_ONE_MONTH);
        SKU_BY_MONTHS.put(MONTH_3, SKU_THREE_MONTH);
        SKU_BY_MONTHS.put(MONTH_6, SKU_SIX_MONTH);
        SKU_BY_MONTHS.put(MONTH_12, SKU_TWELVE_MONTH);
    }

    private MutableLiveData<Void> liveData = new MutableLiveData<>();
    private static volatile VipManager INSTANCE = null;
    private boolean vip = false;

    private VipManager() {
        // vip starts true only when the saved SKU equals one of the mapped subscription SKUs.
        String not_ad = PaySettings.getSubscribeNotAd();
        for (int i = 0; i < SKU_BY_MONTHS.size(); i++) {
            if (TextUtils.equals(not_ad, SKU_BY_MONTHS.valueAt(i))) {
                vip = true;
                break;
            }
        }
    }

    public static VipManager getInstance() {
        // Double-checked locking over the volatile field creates the instance once, even when
        // threads race.
        if (INSTANCE == null) {
            synchronized (VipManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VipManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Example: "3" returns the three-month SKU, "2" gets null from the array, and a non-numeric
     * string returns an empty string.
     */
    public String getSkuByMonths(String month) {
        try {
            return SKU_BY_MONTHS.get(Integer.valueOf(month));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean isReady() {
        return vip;
    }

    public MutableLiveData<Void> getLiveData() {
        return liveData;
    }

    public List<String> getSkus() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < SKU_BY_MONTHS.size(); i++) {
            ids.add(SKU_BY_MONTHS.valueAt(i));
        }
        return ids;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // When there is any purchase, the first one decides the state: its first SKU becomes the
        // saved subscription, the account turns VIP, and any hold flag is cleared.
        if (purchases.size() > 0) {
            vip = true;
            Purchase purchase = purchases.get(0);
            ArrayList<String> skuList = purchase.getSkus();
            if (!skuList.isEmpty()) {
                PaySettings.setSubscribeNotAd(skuList.get(0));
                PaySettings.setLastGoogleSubscribeId(skuList.get(0));
            }

            PaySettings.setGoogleTokenMd5(purchase.getPurchaseToken());
            PaySettings.setGoogleSubscribeAutoRenewing(purchase.isAutoRenewing());

            PaySettings.setUserAccountType(AccountType.VIP);
            if (PaySettings.isGoogleSubscribeHoldAccount()) {
                PaySettings.setGoogleSubscribeHoldAccount(false);
            }
        } else {
            // With no purchases, an account that had a saved SKU becomes expired and its VIP
            // dialog count is reset; then the flag and the saved SKU are cleared.
            if (!TextUtils.isEmpty(PaySettings.getSubscribeNotAd())) {
                PaySettings.setUserAccountType(AccountType.VIP_EXPIRED);
                PaySettings.resetVipDialogShowTimes();
            }
            vip = false;
            PaySettings.setSubscribeNotAd("");
        }
        refreshRecommendState();
    }
}
