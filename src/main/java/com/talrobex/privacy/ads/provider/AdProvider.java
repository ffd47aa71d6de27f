/*
 * Defines the contract every ad source implements for native, banner, interstitial and splash ads.
 * Each ad is addressed by a scene key plus an optional explicit slot id. Loads report through
 * AdManager.AdLoadCallback, view shows report through AdManager.AdShowCallback, and ready checks
 * let callers test an ad before showing it. Subclasses build per-slot controllers with createAd,
 * look them up with getAd, and keep them in a shared cache.
 */
package com.talrobex.privacy.ads.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.controller.BaseAdController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdProvider {


    /**
     * Controllers keyed by resolved slot id, so every scene that resolves to the same slot shares
     * one controller.
     */
    protected Map<String, BaseAdController> adCache = new ConcurrentHashMap<>();

    public abstract void loadNative(Context context,String posKey,String posId,AdManager.AdLoadCallback callback);
    public abstract void showNative(Context context,String posKey, String posId, View contentView, boolean isChangeMargin, AdManager.AdShowCallback callback);
    public abstract boolean isNativeReady(Context context,String posKey,String posId);
    public abstract boolean isBannerReady(Context context, String posKey, String posId);
    public abstract void showBanner(Context context,String posKey, String posId, ViewGroup view, AdManager.AdShowCallback callback);
    public abstract void loadBanner(Context context, String posKey, String posId, AdManager.AdLoadCallback callback);
    public abstract void loadInsert(Context context, String posKey,String posId, AdManager.AdLoadCallback callback);
    public abstract void showInsert(Context context, String posKey,String posId);
    public abstract boolean isInsertReady(Context context,String posKey, String posId);
    /**
     * Splash load and show return a boolean, unlike the void load and show methods of the other
     * types.
     */
    public abstract boolean loadSplash(Context context, String posKey, String posId, AdManager.AdLoadCallback callback);
    public abstract boolean isSplashReady(Context context, String posKey, String posId);
    public abstract boolean showSplash(Context context, String posKey, String posId, boolean withFinishCallback);


    /**
     * Receives an already resolved slot; type and posKey are what a newly built controller is
     * constructed with.
     */
    public abstract BaseAdController createAd(String slot, AdConstants.AdType type, String posKey);

    public abstract BaseAdController getAd(AdConstants.AdType type, String posKey, String posId);


}
