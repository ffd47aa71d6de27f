/*
 * Wraps the Google Mobile Ads SDK for one ad unit (posId) of one format, and every load and show
 * method first checks adFormat. Loaded interstitial, banner and native ads are kept in holder
 * objects stamped with their load time, and each counts as usable for 55 minutes. A loading flag
 * per format stops a second request while one is in flight. Load outcomes reach callers through
 * AdManager.notifySuccess or notifyClose, and successful shows send statistics, with recordAdShown
 * also run for interstitials and background-entry open ads. Showing a native ad parks the earlier
 * shown one in lastNativeHolder, destroys it once the new one is displayed, and starts the next
 * load. Open ads are delegated to an OpenAdHolder that is created on first load.
 */
package com.talrobex.privacy.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.OpenAdHolder;
import com.talrobex.privacy.util.stats.StatisticsReporter;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdmobAdController extends BaseAdController {
    /**
     * Holds at most one loaded interstitial; it is set to null as soon as the ad is shown, so each
     * interstitial is shown once.
     */
    private InterstitialHolder insertHolder;
    private OpenAdHolder openAdController;
    private BannerHolder bannerHolder;
    private NativeHolder nativeHolder;
    /**
     * A shown native holder that a newer load replaced; it is kept until the next successful
     * native show or destroyNative.
     */
    private NativeHolder lastNativeHolder;
    /**
     * Each loading flag is set before a request and cleared in both the success and failure
     * callbacks; while it is true, the matching load call returns at once without calling its
     * callback.
     */
    private boolean insertLoading = false;
    private boolean nativeLoading = false;
    private boolean bannerLoading = false;
    private String pendingScene = "";

    /**
     * Defaults the channel to "1003", which adStatName turns into the suffix "admobx".
     */
    public AdmobAdController(AdConstants.AdType format, String posId, String scene) {
        this(format, posId, scene, "1003");
    }

    @Override
    public boolean isInsertReady() {
        return insertHolder != null && insertHolder.isFresh();
    }

    /**
     * Only checks freshness; whether the banner was already shown is checked separately in
     * showBannerInto.
     */
    @Override
    public boolean isBannerReady() {
        return bannerHolder != null && bannerHolder.isFresh();
    }

    /**
     * A native ad also stops counting as ready once it has been shown, even if it is still fresh.
     */
    @Override
    public boolean isNativeReady() {
        return nativeHolder != null && nativeHolder.isFresh() && !nativeHolder.shown;
    }

    /**
     * Called from showNativeAd after a new ad is displayed, and from destroyNative.
     */
    public void destroyLastNative() {
        if (lastNativeHolder != null) {
            Logger.i("AdMgr", "Destroy Last NativeAd=" + lastNativeHolder);
            lastNativeHolder.destroy();
            lastNativeHolder = null;
        }
    }

    /**
     * Requests a native ad unless a request is running or a fresh unshown one is cached. The
     * cached case reports success without any network call, and a wrong format reports close so
     * the caller does not wait.
     */
    @Override
    public void loadNative(Context context, String sceneTriggerNative, AdManager.AdLoadCallback adLoadCallback) {
        if (adFormat != AdConstants.AdType.NATIVE) {
            AdManager.notifyClose(adLoadCallback);
            return;
        }
        //admob，广告缓存管理，防止广告预加载在完成之前，重复加载。
        if (nativeLoading) {
            return;
        }
        if (isNativeReady()) {
            AdManager.notifySuccess(adLoadCallback);
            return;
        }
        Logger.i("AdMgr", "start load admbo native ad:" + ("scene=" + sceneTriggerNative + ",posId=" + posId));
        nativeLoading = true;
        // Both flags are passed as true, so loadNativeWithListener always issues the request.
        loadNativeWithListener(context, true, true, new AdmobAdController.NativeLoadListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                Logger.i("AdMgr admob native load success ", joinKey("admob_native_done", sceneTriggerNative) + " posId=" + posId);
                // A shown holder is parked rather than destroyed, since it may still be on screen.
                // An unshown one is never on screen, so it is destroyed.
                if (nativeHolder != null && !nativeHolder.shown) {
                    nativeHolder.destroy();
                } else {
                    lastNativeHolder = nativeHolder;
                }
                nativeHolder = new NativeHolder(nativeAd);
                nativeLoading = false;
                // 无论广告被显示过没有，都要发送广播
                Intent intent = new Intent();
                // The broadcast action is the ad unit id itself, so each receiver hears only about
                // the unit it registered for.
                intent.setAction(posId);
                AppContext.getContext().sendBroadcast(intent);
                AdManager.notifySuccess(adLoadCallback);
            }

            @Override
            public void onAdClicked() {
                sendNativeClickBroadcast();
                AdManager.getInstance().notifyAdClick();
                Logger.i("AdMgr", adStatName("admob_native_click"));
            }

            @Override
            public void onAdFailed(int adErrcode) {
                // Clearing the flag on failure lets the next loadNative call retry.
                nativeLoading = false;
                Logger.i("AdMgr admob native load failed ", adStatName("admob_native_failed") + " AdID=" + posId);
                AdManager.notifyClose(adLoadCallback);
            }
        });
    }

    /**
     * recordAdShown runs here with the caller's scene as the show starts; the dismiss callback
     * records again later with the controller's own scene.
     */
    @Override
    public boolean showInsert(Context activity, String sceneInsertTrigger) {
        if (adFormat != AdConstants.AdType.INSERT) {
            return false;
        }
        if (showInterstitial(activity)) {
            recordAdShown(sceneInsertTrigger);
            return true;
        }
        return false;
    }

    /**
     * The callback gets onViewHidden when the ad was placed into the view and onViewShown when
     * nothing was shown, including for a wrong format.
     */
    @Override
    public boolean showNative(Context context, View view, String recallEnterSource, AdManager.AdShowCallback showCallback) {
        if (adFormat != AdConstants.AdType.NATIVE) {
            if (showCallback != null) {
                showCallback.onViewShown();
            }
            return false;
        }
        pendingScene = recallEnterSource;
        if (showNativeAd(context, recallEnterSource, view)) {
            if (showCallback != null) {
                showCallback.onViewHidden();
            }
            // The just-shown holder no longer counts as ready, so this requests a new ad.
            loadNative(context, recallEnterSource, null);
            return true;
        } else {
            if (showCallback != null) {
                showCallback.onViewShown();
            }
            return false;
        }
    }

    public AdmobAdController(AdConstants.AdType format, String posId, String scene, String channel) {
        super(format, posId, scene, channel);
    }

    /**
     * Builds a stat key from joinKey plus a channel suffix. For example, prefix
     * "admob_insert_show", scene "home" and channel "1003" give "admob_insert_show___home_admobx".
     * Any channel other than the two listed leaves the suffix empty, ending the key in "_".
     */
    protected String adStatName(String adPrefix) {
        String channelName = "";
        if (TextUtils.equals(channel, "1003")) {
            channelName = "admobx";
        } else if (TextUtils.equals(channel, "1003_a")) {
            channelName = "admobx_a";
        }
        return super.joinKey(adPrefix, scene) + "_" + channelName;
    }

    public boolean showInterstitial(Context activity) {
        // Showing needs an Activity; with any other context this returns false and the cached ad
        // stays in place.
        if (!(activity instanceof Activity)) {
            Logger.w("AdMgr", "ADmob Insert show failed, this context is not a Activity");
            return false;
        }
        // A stale ad, 55 minutes old or more, is not shown; it stays in the holder until
        // loadInsert sees it is stale and replaces it.
        if (insertHolder != null && insertHolder.isFresh()) {
            insertHolder.getInterstitialAd().setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Runs when the user closes the full-screen ad; it records the show time for
                    // the controller's scene and tells AdManager.
                    recordAdShown(scene);
                    AdManager.getInstance().notifyAdDismiss(scene);
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            insertHolder.getInterstitialAd().show((Activity) activity);
            // Dropping the holder right after show makes isInsertReady false, so the next
            // loadInsert fetches a new ad.
            insertHolder = null;
            StatisticsReporter.getInstance().sendStatisticWithExtra("ad_result", adStatName("admob_insert_show"), posId, false);
            Logger.i("AdMgr", adStatName("admob_insert_show"));
            return true;
        }
        return false;
    }

    /**
     * Builds a new AdLoader on every call. Loaded ads go to listener.onAdLoaded, and clicks and
     * load failures arrive through the AdListener. Video starts muted, and nothing is requested
     * only when both flags are false.
     */
    public void loadNativeWithListener(Context context, boolean listen, boolean isVideo, final NativeLoadListener nativeLoadListener) {
        if (!listen && !isVideo) {
            return;
        }
        //这个对象不需要持有
        AdLoader.Builder builder = new AdLoader.Builder(context, posId);
        builder.forNativeAd(nativeLoadListener::onAdLoaded);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                nativeLoadListener.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                nativeLoadListener.onAdFailed(loadAdError.getCode());
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadInsert(Context context, String sceneInsertReady, AdManager.AdLoadCallback adLoadCallback) {
        // Returns silently, without calling the callback, for a wrong format, a request in flight,
        // or a fresh cached ad.
        if (adFormat != AdConstants.AdType.INSERT || insertLoading) {
            return;
        }
        if (insertHolder != null && insertHolder.isFresh()) {
            return;
        }
        insertLoading = true;
        context.getApplicationContext();
        Logger.i("AdMgr", joinKey("admob_insert_loading", sceneInsertReady) + " posId=" + posId);
        // Loads with the application context from AppContext, not the context passed in.
        InterstitialAd.load(AppContext.getContext(), posId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                insertLoading = false;
                int code = loadAdError.getCode();
                Logger.i("AdMgr", joinKey("admob_insert_failed", sceneInsertReady) + " ErrorCode= " + code + " posId= " + posId);
                AdManager.notifyClose(adLoadCallback);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Replaces any stale holder left from before.
                insertHolder = new InterstitialHolder(interstitialAd);
                insertLoading = false;
                Logger.i("AdMgr", joinKey("admob_insert_done", sceneInsertReady) + " posId= " + posId);
                AdManager.notifySuccess(adLoadCallback);
            }
        });
    }

    /**
     * Destroys the parked holder and the current one only if it was shown; an unshown ready native
     * stays cached for a later show.
     */
    @Override
    public void destroyNative() {
        destroyLastNative();
        if (nativeHolder != null && nativeHolder.shown) {
            Logger.i("AdMgr", "NativeAd is Shown=true Destroy NativeAd=" + nativeHolder);
            nativeHolder.destroy();
            nativeHolder = null;
        }
    }

    /**
     * Renders the cached ad into inflaterParent if it is ready. It sets shown whether or not
     * renderNative attached a view, then destroys the parked earlier ad.
     */
    public boolean showNativeAd(Context context, String sceneTriggerNative, View inflaterParent) {
        boolean ready = isNativeReady();
        if (ready) {
            renderNative(nativeHolder.getNativeAd(), sceneTriggerNative, context, inflaterParent);
            nativeHolder.shown = true;
            destroyLastNative();
            Logger.i("AdMgr", joinKey("admob_native_show", scene));
            StatisticsReporter.getInstance().sendStatisticWithExtra("ad_result", joinKey("admob_native_show", scene), posId, false);
        }
        return ready;
    }

    /**
     * Pairs a native ad with its load time and a shown flag. destroy nulls the ad, so a second
     * call does nothing.
     */
    private static class NativeHolder {
        NativeAd nativeAd;
        long loadTime;
        boolean shown;

        public NativeHolder(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            loadTime = System.currentTimeMillis();
            shown = false;
        }

        public void destroy() {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }

        /**
         * 55 minutes is 3,300,000 ms; an ad loaded at time t is fresh at t+54 min and stale from
         * t+55 min on.
         */
        public boolean isFresh() {
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }

    }

    /**
     * Has no shown flag because showInterstitial drops the holder as soon as it shows the ad.
     */
    private static class InterstitialHolder {
        InterstitialAd interstitialAd;
        long loadTime;

        public InterstitialHolder(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
            this.loadTime = System.currentTimeMillis();
        }

        public InterstitialAd getInterstitialAd() {
            return interstitialAd;
        }

        public boolean isFresh() {
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }
    }

    private AdRequest newAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Builds a full-width banner size in dp with a height of 50. For example, a 1080 px wide
     * screen at density 2.75 gives 1080 / 2.75 = 392 dp after truncation. A non-Activity context
     * falls back to the standard BANNER size.
     */
    private AdSize adSize(Context context) {
        if (!(context instanceof Activity)) {
            return AdSize.BANNER;
        }
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return new AdSize(adWidth, 50);
    }

    /**
     * Only a banner that was shown is destroyed; a loaded but unshown one is kept for showBanner.
     */
    @Override
    public void destroyBanner() {
        if (bannerHolder != null && bannerHolder.shown) {
            Logger.i("AdMgr", "Destroy admob bannerAd = " + bannerHolder + " scene=" + scene);
            bannerHolder.destroy();
            bannerHolder = null;
        }
    }

    /**
     * Same callback convention as showNative: onViewHidden on success, onViewShown when nothing
     * was shown.
     */
    @Override
    public boolean showBanner(Context context, ViewGroup bannerContainer, String sceneTriggerBanner, AdManager.AdShowCallback showCallback) {
        if (adFormat != AdConstants.AdType.BANNER) {
            if (showCallback != null) {
                showCallback.onViewShown();
            }
            return false;
        }
        if (showBannerInto(context, bannerContainer)) {
            if (showCallback != null) {
                showCallback.onViewHidden();
            }
            return true;
        }
        if (showCallback != null) {
            showCallback.onViewShown();
        }
        return false;
    }

    public boolean showBannerInto(Context context, ViewGroup bannerContainer) {
        // Each banner holder is shown once; it stays attached until destroyBanner, or until
        // loadBanner finds it stale.
        if (isBannerReady() && !bannerHolder.shown) {
            bannerHolder.shown = true;
            // Clears the container first so the new AdView is its only child.
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerHolder.getAdView());
            StatisticsReporter.getInstance().sendStatisticWithExtra("ad_result", adStatName("admob_banner_show"), posId, false);
            Logger.i("AdMgr 展示 banner 广告 ", posId);
            return true;
        }
        return false;
    }

    @Override
    public synchronized void loadBanner(Context context, String sceneBannerReady, AdManager.AdLoadCallback adLoadCallback) {
        if (adFormat != AdConstants.AdType.BANNER) {
            return;
        }
        if (bannerLoading) {
            return;
        }
        if (bannerHolder != null) {
            if (bannerHolder.isFresh()) {
                return;
            } else {
                bannerHolder.destroy();
                bannerHolder = null;
                Logger.i("AdMgr", "destroy last admob banner ad before start load");
            }
        }
        bannerLoading = true;
        // Uses the passed context so adSize can read the Activity's display width.
        AdView adView = new AdView(context);
        adView.setAdSize(adSize(context));
        adView.setAdUnitId(posId);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // If onAdLoaded fires again for this AdView, the existing holder and its load time
                // are kept.
                if (bannerHolder == null) {
                    bannerHolder = new BannerHolder(adView);
                }
                bannerLoading = false;
                Logger.w("AdMgr admob banner 加载完成  posId=" + posId);
                AdManager.notifySuccess(adLoadCallback);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                bannerLoading = false;
                Logger.w("AdMgr admob banner 加载失败  ErrorCode= " + loadAdError.getCode());
                AdManager.notifyClose(adLoadCallback);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        Logger.w("AdMgr admob banner 加载开始  posId=" + posId);
        adView.loadAd(newAdRequest());
    }

    private static class BannerHolder {
        AdView adView;
        long loadTime;
        boolean shown;

        public BannerHolder(AdView adView) {
            this.adView = adView;
            loadTime = System.currentTimeMillis();
            shown = false;
        }

        public void destroy() {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        }

        public AdView getAdView() {
            return adView;
        }

        public boolean isFresh() {
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
        }
    }

    /**
     * Returns false with a success callback when an open ad is already available. Otherwise it
     * returns whatever OpenAdHolder.loadAd returns, reusing one holder across calls.
     */
    @Override
    public boolean loadOpenAd(Context context, AdManager.AdLoadCallback adLoadCallback) {
        if (adFormat != AdConstants.AdType.OPEN_AD) {
            AdManager.notifyClose(adLoadCallback);
            return false;
        }
        if (isOpenAdReady(context)) {
            AdManager.notifySuccess(adLoadCallback);
            return false;
        }
        if (openAdController == null) {
            openAdController = new OpenAdHolder(scene, posId);
        }
        return openAdController.loadAd(context, adLoadCallback);
    }

    @Override
    public boolean showOpenAd(Context context, boolean isEnterBG) {
        //如果外面判断了isOpenAdReady(), 这里也会判断
        if (!isOpenAdReady(context)) {
            Logger.i("AdMgr", "showOpenAd item not enable");
            return false;
        }
        // The show is recorded only when the caller says the app is entering from the background.
        boolean isShow = openAdController.showAd(context, scene);
        if (isShow && isEnterBG) {
            recordAdShown(scene);
        }
        return isShow;
    }

    @Override
    public boolean isOpenAdReady(Context context) {
        return openAdController != null && openAdController.isAvailable();
    }

    /**
     * Holds no state to reset here.
     */
    @Override
    public void reset() {

    }

    /**
     * Lets loadNativeWithListener hand results to any listener; loadNative supplies the one that
     * fills nativeHolder.
     */
    public interface NativeLoadListener {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed(int adErrcode);

        void onAdClicked();
    }

    /**
     * Inflates the native layout without attaching it, binds the ad's assets, then replaces the
     * children of inflaterParent, which must be a ViewGroup.
     */
    private void renderNative(NativeAd nativeAd, String sceneTriggerType, Context context, View inflaterParent) {
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_native_ad, (ViewGroup) inflaterParent,
                false);
        VideoController vc = null;
        MediaContent mediaContent = nativeAd.getMediaContent();

        if (mediaContent != null) {
            vc = mediaContent.getVideoController();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        // Returns before touching the parent when there is no media content, or when there is
        // neither video nor an image, so whatever the parent held stays.
        if (vc == null || (!vc.hasVideoContent() && nativeAd.getImages().isEmpty())) {
            Logger.w("AdMgr", "Native -> Have no video and images");
            return;
        }

        // For the unlock scene, the container and media area are stretched to fill the parent.
        if (TextUtils.equals(sceneTriggerType, AdConstants.AdScene.sceneUnlockNative)) {
            ViewGroup viewGroup = adView.findViewById(R.id.ad_rl_container);
            viewGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ViewGroup mediaContainer = adView.findViewById(R.id.media_container);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            mediaContainer.setLayoutParams(params);
        }

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImage = adView.findViewById(R.id.ad_image);

        // A video ad uses the MediaView and hides the image; otherwise the first image is drawn
        // and the MediaView is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (!images.isEmpty()) {
                mainImage.setImageDrawable(images.get(0).getDrawable());
            }
        }
        // Each optional asset is hidden when the ad lacks it, and explicitly made visible
        // otherwise, since the layout may start with it hidden.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Registers the ad after its asset views are set, then the parent's children are replaced
        // by adView, sized WRAP_CONTENT (-2) wide and MATCH_PARENT (-1) high.
        adView.setNativeAd(nativeAd);

        ((ViewGroup) inflaterParent).removeAllViews();
        ((ViewGroup) inflaterParent).addView(adView, -2, -1);
    }

}
