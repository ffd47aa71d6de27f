// Stand-in for the Facebook SDK core (a service client, not rebuilt): initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
