// Stand-in for Google Sign-In's account (a sign-in service, not rebuilt): one local account,
// named by the account picked on the device, which never expires.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    final Set<String> scopes;

    GoogleSignInAccount(String email, Set<String> scopes) {
        this.email = email;
        this.scopes = scopes;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public boolean isExpired() {
        return false;
    }
}
