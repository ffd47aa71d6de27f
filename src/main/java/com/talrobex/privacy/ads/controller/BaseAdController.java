/*
 * Base for per-network ad controllers; each one holds an ad unit id, format, scene and channel,
 * and implements load, show, ready and destroy for each format. Shared helpers build stat keys,
 * record show times, broadcast native clicks and turn network revenue data into a MoneyInfo.
 * Revenue goes to two trackers, each gated by its own setting.
 */
package com.talrobex.privacy.ads.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.ads.AdConfigStore;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.util.stats.AdRevenueTracker;
import com.talrobex.privacy.util.stats.FirebaseTracker;
import com.talrobex.privacy.util.stats.MoneyInfo;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.tradplus.ads.base.bean.TPAdInfo;

public abstract class BaseAdController {

    protected String posId;
    protected AdConstants.AdType adFormat;
    protected String scene;
    protected String channel;
    /**
     * Action of the broadcast sent by sendNativeClickBroadcast.
     */
    public static final String NATIVE_AD_CLICK_ACTION = "native_ad_click_broadcast";
    public static final String INSERT_AD_CLOSE_ACTION = "insert_ad_close_broadcast";

    public BaseAdController(AdConstants.AdType format, String posId, String scene, String channel) {
        this.posId = posId;
        this.adFormat = format;
        this.scene = scene;
        this.channel = channel;
    }

    /**
     * For example, "admob_native_show" with scene "home" gives "admob_native_show___home".
     */
    protected String joinKey(String adPrefix, String scene) {
        return adPrefix + "___" + scene;
    }

    /**
     * Changes the scene used by later stat keys and by recordAdShown calls that pass this field.
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }

    public String getChannel() {
        return this.channel;
    }

    public abstract boolean isInsertReady();

    public abstract boolean isBannerReady();

    public abstract boolean isNativeReady();

    public abstract void loadNative(Context context, String sceneTriggerNative, AdManager.AdLoadCallback adLoadCallback);

    public abstract boolean showNative(Context context, View view, String recallEnterSource, AdManager.AdShowCallback adShowCallback);

    protected void logDestroyBanner() {
        Logger.i("AdMgr", "Destroy " + channel + " banner ad" + "   scene-->" + scene);
    }

    protected void logDestroyInsert() {
        Logger.i("AdMgr", "Destroy " + channel + " insert ad" + "   scene-->" + scene);
    }

    protected void logDestroyNative() {
        Logger.i("AdMgr", "Destroy " + channel + " native ad" + "   scene-->" + scene);
    }

    public abstract void destroyBanner();

    public abstract void destroyNative();

    public abstract boolean showBanner(Context context, ViewGroup bannerContainer, String sceneTriggerBanner, AdManager.AdShowCallback adShowCallback);

    public abstract void loadBanner(Context context, String sceneBannerReady, AdManager.AdLoadCallback adLoadCallback);

    public abstract boolean loadOpenAd(Context context, AdManager.AdLoadCallback adLoadCallback);

    public abstract boolean showInsert(Context activity, String sceneInsertTrigger);

    public abstract boolean showOpenAd(Context activity, boolean is_enterBackground);

    public abstract boolean isOpenAdReady(Context context);

    public abstract void reset();

    protected void sendNativeClickBroadcast() {
        Intent intent = new Intent();
        intent.setAction(NATIVE_AD_CLICK_ACTION);
        AppContext.getContext().sendBroadcast(intent);
    }

    public abstract void loadInsert(Context context, String sceneInsertReady, AdManager.AdLoadCallback adLoadCallback);

    /**
     * Stores a per-scene show timestamp and a global last-shown time, each from its own clock
     * read.
     */
    protected void recordAdShown(String scene) {
        AdConfigStore.setAdShowTimestamp(scene, System.currentTimeMillis());
        PrivacySettings.setLastInsertAdTime(System.currentTimeMillis());
    }

    /**
     * The key is event plus "___" plus the channel argument, which shadows the field. An empty or
     * null posId or scene is sent as "".
     */
    public void reportEvent(String prefix, String event, String channel, String scene) {
        String key = event + "___" + channel;
        Logger.i("AdMgr", key, posId);
        String[] expands = new String[2];
        expands[0] = TextUtils.isEmpty(posId) ? "" : posId;
        expands[1] = TextUtils.isEmpty(scene) ? "" : scene;
        StatisticsReporter.getInstance().sendStatisticWithExpands(prefix, key, expands, false);
    }

    /**
     * Null-safe, so callers can pass a cache that was never filled.
     */
    protected void destroyCache(TimedAdCache<?> adCache) {
        if (adCache != null) {
            adCache.destroy();
        }
    }

    /**
     * Uses the revenue MaxAd reports as the amount; no mediation remark is set for this path.
     */
    public void reportMaxRevenue(MaxAd ad, String scene) {
        if (ad == null) {
            return;
        }
        MoneyInfo moneyInfo = new MoneyInfo();
        moneyInfo.amount = ad.getRevenue();
        moneyInfo.label = TextUtils.isEmpty(ad.getNetworkName()) ? "" : ad.getNetworkName();
        moneyInfo.note = TextUtils.isEmpty(scene) ? "" : scene;
        sendRevenueStats(moneyInfo);
    }

    /**
     * Skips a null info, an empty or "0" eCPM, and a value that does not parse. eCPM is per
     * thousand impressions, so "2.5" becomes an amount of 0.0025.
     */
    public void reportTradPlusRevenue(TPAdInfo tpAdInfo, String scene) {

        if (tpAdInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(tpAdInfo.ecpm) || TextUtils.equals(tpAdInfo.ecpm, "0")) {
            return;
        }
        double ecpm = 0.0d;
        try {
            ecpm = Double.parseDouble(tpAdInfo.ecpm);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        MoneyInfo moneyInfo = new MoneyInfo();
        moneyInfo.amount = ecpm / 1000d;
        moneyInfo.label = TextUtils.isEmpty(tpAdInfo.adSourceName) ? "" : tpAdInfo.adSourceName;
        moneyInfo.note = TextUtils.isEmpty(scene) ? "" : scene;
        moneyInfo.remark = "Tradplus";
        sendRevenueStats(moneyInfo);
    }

    /**
     * Either tracker can be turned off without affecting the other; both settings default to
     * enabled.
     */
    private void sendRevenueStats(MoneyInfo moneyInfo) {
        Logger.i("AdMgr", "ACSTAT" + " revenue=" + moneyInfo.amount + " network=" + moneyInfo.label + " adFormat=" + moneyInfo.note + " mediation=" + moneyInfo.remark);
        if (PrivacySettings.getEnableAc20(true)) {
            AdRevenueTracker.reportAdImpression(moneyInfo);
            AdRevenueTracker.accumulateRevenue(moneyInfo.amount);
        }
        if (PrivacySettings.getEnableAc30(true)) {
            FirebaseTracker.getInstance().logAdImpression(moneyInfo);
            FirebaseTracker.getInstance().reportRevenue(moneyInfo.amount);
        }
    }

    /**
     * Depth-first search for the first visible ImageView whose drawable aspect ratio differs from
     * its measured aspect ratio. It descends into each child ViewGroup in turn and returns the first
     * match found, so later siblings are examined when a subtree holds none.
     */
    @Nullable
    public ImageView findChangedImage(ViewGroup viewGroup) {

        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ImageView) {

                if (v.getVisibility() == View.VISIBLE) {
                    ImageView img = (ImageView) v;
                    Drawable image = img.getDrawable();
                    if (image != null) {
                        int imageHeight = image.getIntrinsicHeight();
                        int imageWidth = image.getIntrinsicWidth();
                        // Ratios are height over width as floats. A 400x200 drawable gives 0.5 and
                        // a 300x300 view gives 1.0, so that view is returned. An unmeasured 0x0
                        // view gives NaN, which never equals ratio1, so it also counts as changed.
                        float ratio1 = imageHeight * 1.0f / imageWidth * 1.0f;
                        float ratio2 = v.getMeasuredHeight() * 1.0f / v.getMeasuredWidth() * 1.0f;
                        if (ratio1 != ratio2) {
                            return img;
                        }
                    }
                }
            }
            // Recursion happens only for containers; an ImageView is not a ViewGroup, so each view
            // takes one branch or neither.
            if (v instanceof ViewGroup) {
                ImageView found = findChangedImage((ViewGroup) v);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }
}
