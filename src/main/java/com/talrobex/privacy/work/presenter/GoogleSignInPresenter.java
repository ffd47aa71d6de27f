/*
 * Starts Google sign-in after checking that Google Play services are available. When they are,
 * sign-in goes through GoogleAccountManager with the caller's callback. Otherwise a
 * CloudBackupActivity host has its progress dialog dismissed and its missing-services dialog
 * shown.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talrobex.google.account.GoogleAccountManager;
import com.talrobex.google.account.SignInCallback;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.ui.activity.cloud.CloudBackupActivity;
import com.talrobex.privacy.work.contract.GoogleSignInContract;

public class GoogleSignInPresenter extends BasePresenter<GoogleSignInContract.View> implements GoogleSignInContract.Presenter {

    private Activity activity;

    public GoogleSignInPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity must be a FragmentActivity for the cast below. If services are unavailable and
     * the host is not a CloudBackupActivity, nothing happens and the callback is never called.
     */
    public void signIn(SignInCallback callback) {
        int servicesAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        if (servicesAvailable == ConnectionResult.SUCCESS) {
            GoogleAccountManager accountManager = GoogleAccountManager.getInstance(((FragmentActivity) activity));
            accountManager.signIn(callback);
        } else {
            if (activity instanceof CloudBackupActivity && activity != null) {
                ((CloudBackupActivity) activity).dismissProgressDialog();
                ((CloudBackupActivity) activity).mGMSNotFindDialog.show();
            }
        }
    }
}
