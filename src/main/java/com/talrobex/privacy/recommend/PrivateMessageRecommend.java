/*
 * Describes the private-message recommendation, which opens the notification private-message guide
 * and is offered until private messages for system apps have been enabled manually. Its visibility
 * check follows the same interval and close-flag rules as the other scenes, so RecommendManager
 * can skip it and move on to the next configured scene.
 */
package com.talrobex.privacy.recommend;

import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.Recommend;
import com.talrobex.privacy.ui.activity.notification.guide.NotificationPrivateMsgGuideActivity;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;

public class PrivateMessageRecommend implements RecommendScene {
    @Override
    public void launch(Context context) {
        context.startActivity(new Intent(context, NotificationPrivateMsgGuideActivity.class));
    }

    @Override
    public SceneContent getContent(Context context, RecommendManager.DisplayPosition position) {
        SceneContent content = new SceneContent();
        content.title = context.getString(R.string.private_message);
        // Page and dialog get different descriptions; DisplayPosition has only these two values,
        // so every call sets one.
        if (position == RecommendManager.DisplayPosition.PAGE) {
            content.description = context.getString(R.string.label_private_message_desc);
        } else if (position == RecommendManager.DisplayPosition.DIALOG) {
            content.description = context.getString(R.string.notification_setting_guide_desc);
        }
        content.buttonText = context.getString(R.string.label_active_now);
        content.sceneKey = "private_msg";
        return content;
    }

    @Override
    public int getBackground() {
        return R.drawable.bg_recommend_private_message;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_recommend_private;
    }

    @Override
    public String getId() {
        return RecommendManager.SceneIds.PRIVATE_MESSAGE;
    }

    @Override
    public boolean shouldShow() {
        // Manual enabling hides the card before the stored config is consulted.
        if (NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually()) {
            return false;
        }
        Recommend recommend = RecommendPrefs.getRecommend();
        if (recommend == null) {
            return false;
        }
        long completeTime = RecommendPrefs.getLastCompleteTime();
        // The user-closed guide flag counts only while the interval since the last completed round
        // has not passed; the function-closed flag counts at any time.
        if (System.currentTimeMillis() - completeTime < recommend.getInterval()) {
            if (RecommendPrefs.isFunctionClosedByUser(getId())) {
                return false;
            }
        }
        return !RecommendPrefs.isFunctionClosed(getId());
    }
}
