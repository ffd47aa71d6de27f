/*
 * Reads the Google Sign-In state and signs the user out. The two read methods ask Play services
 * for the last signed-in account, and isDriveAuthorized then checks that the account holds the
 * Drive app-data scope. signOut builds a client from the options GoogleAccountManager supplies and
 * reports the outcome through a SignInCallback.
 */
package com.talrobex.privacy.util;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.talrobex.google.account.GoogleAccountManager;
import com.talrobex.google.account.SignInCallback;
import com.talrobex.privacy.application.PrivacySpaceApplication;

public class GoogleSignInHelper {

    /**
     * 获取最近登录的账号
     *
     * @return 返回null的指账户未登录 成功登录后才能做一些Gms操作
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Returns the account cached by Play services from the last sign-in, or null when no one
        // is signed in.
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Google Drive 应用数据目录的授权范围
     */
    private static final String GOOGLE_DRIVE_SCOPE = "https://www.googleapis.com/auth/drive.appdata";
    /**
     * 判断是否获取了授权
     *
     * @return true：有授权
     */
    public static boolean isDriveAuthorized() {
        // Uses the application context, so it can be called without an activity at hand.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(PrivacySpaceApplication.context());
        if (account != null) {
            // True only when the signed-in account has been granted the app-data Drive scope; a
            // signed-in account without that grant gives false.
            return GoogleSignIn.hasPermissions(account, new Scope(GOOGLE_DRIVE_SCOPE));
        }
        return false;
    }

    public static void signOut(Context context, SignInCallback callback){
        // The client is built from the options GoogleAccountManager provides, rather than from
        // options created here.
        GoogleSignInOptions options = GoogleAccountManager.getSignInOptions();
        GoogleSignInClient client = GoogleSignIn.getClient(context, options);
        // Sign-out runs asynchronously, and the Task listeners without an executor run on the main
        // thread.
        client.signOut()
                .addOnSuccessListener(unused -> {
                    if (callback !=null){
                        callback.onResult(true, null);
                    }
                })
                .addOnFailureListener(e -> {
                        if(callback !=null){
                        // On failure the callback gets false, and the exception is not passed on.
                        callback.onResult(false, null);
                    }
                });
    }
}
