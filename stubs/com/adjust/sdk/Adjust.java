// Stand-in for the Adjust attribution SDK (a service client, not rebuilt): sessions are not
// tracked and no attribution is ever known.
package com.adjust.sdk;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
