/*
 * Account operations: a permission check plus sign-in, sign-out and revocation, each reporting
 * through an optional callback.
 */
package com.talrobex.google.account;

import androidx.annotation.Nullable;

public interface GoogleAccountManager2 {
    boolean hasPermissions();
    void signOut(@Nullable SignInCallback callback);
    void signIn(@Nullable SignInCallback callback);
    void revokeAccess(@Nullable SignInCallback callback);
}
