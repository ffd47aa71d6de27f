/*
 * Describes the app-lock recommendation. It opens the app-lock setup screen and builds the card
 * text for the page or the exit dialog. It decides visibility from the lock status and from the
 * stored recommend config and flags, and RecommendManager calls shouldShow under SceneIds.APP_LOCK
 * while it walks the configured scene order.
 */
package com.talrobex.privacy.recommend;

import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.Recommend;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.ui.activity.lock.AppLockInitActivity;
import com.talrobex.privacy.work.manager.AppManager;

public class AppLockRecommend implements RecommendScene {

    @Override
    public void launch(Context context) {
        context.startActivity(new Intent(context, AppLockInitActivity.class));
    }

    @Override
    public SceneContent getContent(Context context, RecommendManager.DisplayPosition position) {
        SceneContent content = new SceneContent();
        content.buttonText = context.getString(R.string.label_protect_now);
        content.title = context.getString(R.string.title_app_lock);
        // On the page, the description is formatted with the size of AppManager's app list; any
        // other position uses a fixed exit-dialog string.
        if (position == RecommendManager.DisplayPosition.PAGE) {
            content.description = context.getString(R.string.label_app_lock_desc,
                    AppManager.getInstance().getAppList().size());
        } else {
            content.description = context.getString(R.string.label_private_message_exit_dec);
        }

        content.sceneKey = "applock";
        return content;
    }

    @Override
    public int getBackground() {
        return R.drawable.bg_recommend_applock;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_recommend_applock;
    }

    @Override
    public String getId() {
        return RecommendManager.SceneIds.APP_LOCK;
    }

    @Override
    public boolean shouldShow() {
        // A lock status of 1 hides the card before the stored config is even read.
        if (AppLockContentProvider.getStatus() == 1) {
            return false;
        }
        Recommend recommend = RecommendPrefs.getRecommend();
        if (recommend == null) {
            return false;
        }
        long completeTime = RecommendPrefs.getLastCompleteTime();
        // Within the interval after the last completed round, a user-closed guide hides the card;
        // once the interval has passed that flag is ignored, but the function-closed flag below
        // still hides it.
        if (System.currentTimeMillis() - completeTime < recommend.getInterval()) {
            if (RecommendPrefs.isFunctionClosedByUser(getId())) {
                return false;
            }
        }
        return !RecommendPrefs.isFunctionClosed(getId());
    }
}
