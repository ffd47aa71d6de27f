/*
 * Shows an ad from a named source inside a short-lived host activity. Callers use launch, which
 * packs the scene, ad position and source into the intent; onResume reads them back, looks up the
 * provider in AdManager, and shows either an open ad or an interstitial with this activity as
 * host. The activity finishes itself on any missing extra, an unknown source or a failed show, two
 * seconds after a successful show, and whenever it pauses.
 */
package com.talrobex.privacy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.talrobex.privacy.ads.AdConstants;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ads.provider.AdProvider;
import com.talrobex.privacy.application.PrivacySpaceApplication;

public class InsertAdHandlerActivity extends Activity {

    /** 场景 */
    public static final String EXTRA_SCENE = "key_insert_scene";
    /** 广告位 */
    public static final String EXTRA_POSID = "key_insert_posid";
    /** 广告来源 */
    public static final String EXTRA_SOURCE = "key_insert_source";

    /**
     * Starts from the application context rather than from an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set; startActivity from a non-activity context needs it.
     */
    public static void launch(String scene, String posId, String source) {
        Intent intent = new Intent(PrivacySpaceApplication.context(), InsertAdHandlerActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_POSID, posId);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PrivacySpaceApplication.context().startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String scene = intent.getStringExtra(EXTRA_SCENE);
        String adPosId = intent.getStringExtra(EXTRA_POSID);
        String source = intent.getStringExtra(EXTRA_SOURCE);
        // All three extras must be non-empty; TextUtils.isEmpty treats null and an empty string
        // alike, so a launch that left out any extra ends here.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(adPosId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        AdProvider adapter = AdManager.getInstance().getAdapter(source);
        if (adapter == null) {
            finish();
            return;
        }
        // Only this one source goes through the open-ad path, with the ad created fresh by
        // createAd; every other source asks getAd for an interstitial.
        if (TextUtils.equals(source, "1003_a")) {
            // 开屏广告
            boolean showResult = adapter.createAd(adPosId, AdConstants.AdType.OPEN_AD, scene).showOpenAd(this, true);
            if (showResult) {
                scheduleFinish();
            } else {
                finish();
            }
        } else {
            boolean showResult = adapter.getAd(AdConstants.AdType.INSERT, scene, adPosId).showInsert(this, scene);
            if (showResult) {
                scheduleFinish();
            } else {
                finish();
            }
        }
    }

    /**
     * The Handler is created on the main thread during onResume, so finish runs on that thread
     * after 2000 ms.
     */
    private void scheduleFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2_000);
    }
}
