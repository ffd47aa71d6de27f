/*
 * Listens for a resume broadcast and, when the resumed package equals AdManager's current scene,
 * shows the private apps interstitial; any resume broadcast then clears the current scene.
 */
package com.talrobex.privacy.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.Logger;

public class VAppStateReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("AdMgr", "onReceive intent " + intent);
        if (intent.getAction().equals("com.talrobex.privacy.app.RESUME_ACTIVITY")) {
            String packageName = intent.getStringExtra("resume_activity_pkg_name");
            if (packageName != null && packageName.equals(AdManager.getInstance().getCurrentScene())) {
                AdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdScene.scenePrivateAppsInsert);
            }
            // Cleared even when nothing matched, so a stale scene cannot trigger an ad on a later
            // resume.
            AdManager.getInstance().clearCurrentScene();
        }
    }
}
