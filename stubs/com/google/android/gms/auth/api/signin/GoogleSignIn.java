// Stand-in for Google Sign-In (a sign-in service, not rebuilt): it signs in one local account.
// The sign-in intent is the platform's account chooser; the account picked there is kept in
// preferences with the scopes the client's options asked for, until sign-out or revoke.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String name = prefs.getString("name", null);
        return name == null ? null : new GoogleSignInAccount(name, prefs.getStringSet("scopes", new HashSet<>()));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        for (Scope scope : scopes) {
            if (!account.scopes.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /** Reads the chooser's answer; no account picked fails as SIGN_IN_CANCELLED (12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        Set<String> granted = new HashSet<>(GoogleSignInClient.pendingScopes);
        Context context = GoogleSignInClient.pendingContext;
        if (context != null) {
            prefs(context).edit().putString("name", name).putStringSet("scopes", granted).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(name, granted));
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
