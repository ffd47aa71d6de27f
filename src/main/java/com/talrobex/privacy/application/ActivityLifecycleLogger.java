/*
 * Keeps the shared ActivityStack in step with the app's activities and forwards each resume and
 * pause to Adjust for session tracking. Each created activity is added, each paused one is marked,
 * and each destroyed one is removed. PrivacySpaceApplication registers this only in the main
 * process, so activities of other processes never reach the stack.
 */
package com.talrobex.privacy.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.privacy.base.ActivityStack;

public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.addActivity(activity);
        Logger.debug("ActivityLife", "onActivityCreated " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("ActivityLife", "onActivityResumed " + activity);
        // Calling Adjust here covers every activity through one callback, so no screen needs its
        // own onResume/onPause calls.
        Adjust.onResume(); //ADJust统计
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityStack.markPaused(activity);
        Adjust.onPause(); //ADJust统计
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.removeActivity(activity);
        Logger.debug("ActivityLife", "onActivityDestroyed " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
