/*
 * Describes the disguise recommendation: it opens the disguise screen, gives the same card text
 * for every display position, and shows only while disguise is off and the stored config and close
 * flags allow it.
 */
package com.talrobex.privacy.recommend;

import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.Recommend;
import com.talrobex.privacy.ui.activity.DisguiseActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

public class DisguiseRecommend implements RecommendScene {

    @Override
    public void launch(Context context) {
        context.startActivity(new Intent(context, DisguiseActivity.class));
    }

    @Override
    public SceneContent getContent(Context context, RecommendManager.DisplayPosition position) {
        SceneContent content = new SceneContent();
        content.buttonText = context.getString(R.string.disguised_switch);
        content.title = context.getString(R.string.app_disguised);
        content.description = context.getString(R.string.label_app_disguise_desc);
        content.sceneKey = "disguised";
        return content;
    }

    @Override
    public int getBackground() {
        return R.drawable.bg_recommend_replace;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_recommend_disguise;
    }

    @Override
    public String getId() {
        return RecommendManager.SceneIds.DISGUISE;
    }

    @Override
    public boolean shouldShow() {
        // An already enabled disguise hides the card before the stored config is read.
        if (PrivacySettings.getEnableDisguise()) {
            return false;
        }
        Recommend recommend = RecommendPrefs.getRecommend();
        if (recommend == null) {
            return false;
        }
        long completeTime = RecommendPrefs.getLastCompleteTime();
        // Example: with an interval of 86400000 ms and the last round completed an hour ago, the
        // card stays hidden if the user closed its guide; after a day only the function-closed
        // flag can hide it.
        if (System.currentTimeMillis() - completeTime < recommend.getInterval()) {
            if (RecommendPrefs.isFunctionClosedByUser(getId())) {
                return false;
            }
        }
        return !RecommendPrefs.isFunctionClosed(getId());
    }
}
