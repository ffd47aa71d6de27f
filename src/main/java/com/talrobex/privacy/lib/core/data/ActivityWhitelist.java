/*
 * Holds fixed lists of activity class names, filled once in static blocks when the class loads,
 * plus one class-name prefix; callers compare an activity's full class name against these entries.
 */
package com.talrobex.privacy.lib.core.data;

import java.util.ArrayList;
import java.util.List;

public class ActivityWhitelist {

    /**
     * Launch and splash activities of several messaging and social apps, plus this library's
     * fingerprint screen; entries are fully qualified class names, so a match needs the full name.
     */
    public static final List<String> splashActivities = new ArrayList<>(1);

    static {
        splashActivities.add("jp.naver.line.android.activity.SplashActivity");
        splashActivities.add("com.facebook.messaging.auth.LaunchScreenActivity");
        splashActivities.add("com.facebook.messenger.splashscreen.MessengerSplashScreenActivity");
        splashActivities.add("com.facebook.katana.app.FacebookSplashScreenActivity");
        splashActivities.add("com.twitter.android.DispatchActivity");
        splashActivities.add("com.twitter.onboarding.ocf.common.OcfModalPlaceholderActivity");
        splashActivities.add("com.twitter.app.onboarding.loading.OcfStartFlowActivity");
        splashActivities.add("com.whatsapp.Main");
        splashActivities.add("com.kakao.talk.activity.SplashActivity");
        splashActivities.add("com.talrobex.privacy.lib.core.ui.activity.FingerprintActivity");
    }

    /**
     * 广告白名单
     */
    public static final List<String> adActivities = new ArrayList<>(3);

    static {
        adActivities.add("com.google.android.gms.ads.AdActivity");
        adActivities.add("com.appnext.ads.interstitial.InterstitialActivity");
        adActivities.add("com.facebook.ads.AudienceNetworkActivity");
        adActivities.add("com.talrobex.privacy.ui.activity.InsertAdHandlerActivity");
    }

    /**
     * A package prefix rather than a full class name, unlike the list entries above.
     */
    public static final String VIRTUAL_STUB_PREFIX = "com.elrozo.virtual.client.stub.";

}
