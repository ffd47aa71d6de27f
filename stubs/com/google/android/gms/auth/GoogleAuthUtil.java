// Stand-in for Play services' token call that GoogleAccountCredential makes (a sign-in service,
// not rebuilt): the one local account gets a local bearer token made of its name and scope.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) {
        return "local-" + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    public static void clearToken(Context context, String token) {
    }
}
