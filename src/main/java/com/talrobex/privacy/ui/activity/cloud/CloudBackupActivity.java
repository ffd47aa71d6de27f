/*
 * Runs the Google sign-in screen that comes before cloud backup settings. The login button shows a
 * progress dialog and asks the presenter to sign in. Its callback dismisses the progress dialog on
 * either outcome. On success it compares the signed-in email with the account stored in
 * PrivacySettings, stores the new email, opens CloudBackupSettingActivity and closes itself. On
 * failure it reports the error and shows a toast. initView wires the back button, the
 * missing-services dialog and the login button, and most user actions also send a statistics
 * event.
 */
package com.talrobex.privacy.ui.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.activity.browser.dialog.GMSNotFindDialog;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.GoogleSignInContract;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.presenter.GoogleSignInPresenter;

public class CloudBackupActivity extends BaseActivity<GoogleSignInPresenter> implements GoogleSignInContract.View {

    public static final String FROM_MAIN = "from_main";
    /**
     * Value for the "from" extra; it is passed to CloudBackupSettingActivity after a successful
     * sign-in.
     */
    public static final String FROM_LOGIN = "from_login";
    private ImageView mBack;

    private Button mLoginBtn;
    public GMSNotFindDialog mGMSNotFindDialog;

    /**
     * Builds the intent from the application context, so callers need no Activity;
     * FLAG_ACTIVITY_SINGLE_TOP makes an instance already on top receive it instead of a new one
     * being created.
     */
    public static Intent createIntent(String from) {
        Intent intent = new Intent(PrivacySpaceApplication.instance(), CloudBackupActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    private void initDialog() {
        mGMSNotFindDialog = new GMSNotFindDialog(this);
        // Dismissing this dialog by any route closes the whole screen, not just the dialog.
        mGMSNotFindDialog.setOnDismissListener(dialogInterface -> {
            finish();
        });
    }

    private void initLoginView() {
        mLoginBtn = findViewById(R.id.google_login_btn);
        mLoginBtn.setOnClickListener(view -> {
            // The progress dialog stays up until the sign-in callback dismisses it, which happens
            // on both the success and failure paths.
            showProgressDialog(false, null);
            StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_login_click_login", false);
            presenter.signIn((isSuccess, errMsg) -> {
                dismissProgressDialog();
                if (isSuccess) {
                    // accountEmail stays null when no last account is available; the comparisons
                    // below and the stored value then use that null.
                    GoogleSignInAccount lastAccount = GoogleSignInHelper.getLastSignedInAccount(this);
                    String accountEmail = null;
                    if (lastAccount != null) {
                        accountEmail = lastAccount.getEmail();
                    }
                    if (TextUtils.isEmpty(PrivacySettings.getGoogleAccount())) {
                        StatisticsReporter.getInstance().sendStatisticWithExpands("cloud", "cloud_relogin_account", new String[]{"new_account", accountEmail}, false);
                    } else if (TextUtils.equals(PrivacySettings.getGoogleAccount(), accountEmail)) {
                        StatisticsReporter.getInstance().sendStatisticWithExpands("cloud", "cloud_relogin_account", new String[]{"old_account", accountEmail}, false);
                    } else {
                        StatisticsReporter.getInstance().sendStatisticWithExpands("cloud", "cloud_relogin_account", new String[]{"other_account", accountEmail}, false);
                    }
                    // Stored only after the comparison above, so the check sees the previous
                    // account and the next sign-in is compared with this one.
                    PrivacySettings.setGoogleAccount(accountEmail);
                    StatisticsReporter.getInstance().sendStatisticWithExtra("cloud", "cloud_login_result", "suc_account", false);
                    startActivity(CloudBackupSettingActivity.createIntent(FROM_LOGIN));
                    // Finishing here keeps Back on the settings screen from returning to the login
                    // screen.
                    finish();
                } else {
                    // errMsg is appended as-is, so a null message is reported as "fail_null".
                    StatisticsReporter.getInstance().sendStatisticWithExtra("cloud", "cloud_login_result", "fail_" + errMsg, false);
                    ToastHelper.showToastAsync(getString(R.string.google_account_sign_in_error));
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_backup;
    }

    @Override
    public boolean checkActivityAlive() {
        return isActivityDestroyed();
    }

    private void initNavView() {
        mBack = findViewById(R.id.nav_back);
        mBack.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_login_click_back", false);
            finish();
        });
    }


    @Override
    protected void initView() {
        initNavView();
        initDialog();
        initLoginView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the base handling, so the event is recorded even though the activity is
        // already finishing.
        StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_login_click_back", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsReporter.getInstance().sendStatistic("cloud", "cloud_login_show", false);
    }

    @Override
    protected GoogleSignInPresenter createPresenter() {
        return new GoogleSignInPresenter(this);
    }
}
