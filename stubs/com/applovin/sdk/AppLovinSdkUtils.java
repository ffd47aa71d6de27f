// Stand-in for AppLovin MAX (an ad service, not rebuilt): nothing is fetched; dp to px.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
