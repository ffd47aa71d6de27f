/*
 * Collects an email address, typed by the user or filled in from a device account, and stores it
 * through EmailPresenter. Typing enables the confirm button only for non-blank text. Confirm or
 * the keyboard's Done action sends the trimmed text through the presenter, whose view callbacks
 * then finish the screen with RESULT_OK or show an error toast. Account pre-fill runs from
 * checkAccountPermission to getEmail and ends in setEmail, either directly or through the account
 * chooser result. The setup-for-init flag hides the toolbar and makes a successful save also open
 * MainActivity.
 */
package com.talrobex.privacy.ui.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.widget.EmailAutoCompleteTextView;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.work.contract.EmailContract;
import com.talrobex.privacy.work.presenter.EmailPresenter;

public class SetupEmailActivity extends BaseActivity<EmailPresenter> implements EmailContract.View, View.OnClickListener {
    private static final String KEY_SETUP_FOR_INIT = "key_setup_for_init";
    /**
     * Public request code that callers can pass to start.
     */
    public static final int REQUEST_CODE = 1001;
    private EmailAutoCompleteTextView mEditEmail;
    private Button mBtnConfirm;
    private TextView mTvSkip;
    private String mEmail;
    /**
     * Whether the address suggestion dropdown was open when the screen paused, so onResume can
     * reopen it.
     */
    private boolean isShowing;
    /**
     * Read from the intent in initView; it must be set before initToolbar runs.
     */
    private boolean mSetupForInit;

    public static final int REQUEST_CODE_ACCOUNT_PERMISSION = 1000;
    private static final int PICK_ACCOUNT_REQUEST = 1002;

    /**
     * Only IME_ACTION_DONE saves and consumes the event; any other action returns false and gets
     * the default handling.
     */
    private TextView.OnEditorActionListener mEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveEmail();
                return true;
            }
            return false;
        }
    };

    /**
     * When GET_ACCOUNTS is already granted the email is read at once; otherwise
     * onRequestPermissionsResult calls getEmail after the grant.
     */
    private void checkAccountPermission() {
        if (ContextCompat.checkSelfPermission(PrivacySpaceApplication.context(),
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            getEmail();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS},
                    REQUEST_CODE_ACCOUNT_PERMISSION);
        }
    }

    private void getEmail() {
        // Before Android O the presenter supplies the account directly. From O on, the system
        // chooser limited to "com.google" accounts is used, and its result arrives in
        // onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Account account = presenter.getAccount();
            setEmail(account);
        } else {
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null, new String[]{"com.google"}, null, null, null, null);
            startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
        }
    }

    /**
     * Launches for a result, so the caller's onActivityResult gets this screen's RESULT_OK.
     */
    public static void start(Activity activity, boolean setupForInit, int requestCode) {
        Intent intent = new Intent(activity, SetupEmailActivity.class);
        intent.putExtra(KEY_SETUP_FOR_INIT, setupForInit);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // In setup-for-init mode the toolbar is hidden and no back navigation is attached.
        toolbar.setVisibility(mSetupForInit ? View.GONE : View.VISIBLE);
        if (mSetupForInit) {
            return;
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initSkipView() {

    }

    /**
     * Only an address the presenter judges valid is passed to presenter.setEmail; the presenter's
     * callbacks handle what follows.
     */
    private void saveEmail() {
        mEmail = mEditEmail.getText().toString().trim();
        if (presenter.isEmailValid(mEmail)) {
            presenter.setEmail(mEmail);
        }
    }

    @Override
    protected EmailPresenter createPresenter() {
        return new EmailPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_email;
    }

    @Override
    protected void initView() {
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mEditEmail = (EmailAutoCompleteTextView) findViewById(R.id.edit_email);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mBtnConfirm.setOnClickListener(this);
        mEditEmail.addTextChangedListener(new EmailTextWatcher());
        mEditEmail.setOnEditorActionListener(mEnterListener);
        // A stored address is filled in with the cursor at the end. The dropdown is dismissed in a
        // posted runnable so it runs after the text change has been processed.
        String address = presenter.getEmailText();
        if (!TextUtils.isEmpty(address)) {
            mEditEmail.setText(address);
            mEditEmail.setSelection(address.length());
            mEditEmail.post(new Runnable() {
                @Override
                public void run() {
                    mEditEmail.dismissDropDown();
                }
            });
        }
        mSetupForInit = getIntent().getBooleanExtra(KEY_SETUP_FOR_INIT, false);
        initSkipView();
        initToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the account chooser is handled; its name and type become an
        // Account that goes through the same check in setEmail.
        if (requestCode == PICK_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            Account account = new Account(email, type);
            setEmail(account);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, so the caller gets the same result code whether or not an
        // address was saved.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void setEmail(Account account) {
        // A valid account name fills the field, which makes the text watcher enable confirm. A
        // null, empty or invalid name disables confirm instead.
        if (account != null && !TextUtils.isEmpty(account.name) && presenter.isEmailValid(account.name)) {
            mEmail = account.name;
            mEditEmail.setText(mEmail);
        } else {
            mBtnConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            saveEmail();
        } else if (v.getId() == R.id.tv_skip) {
            startMainActivity();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onEmailSaved() {
        // MainActivity is started only in setup-for-init mode; otherwise the screen just closes
        // back to its caller.
        if (mSetupForInit) {
            startMainActivity();
        }
        ToastHelper.showToastAsync(getString(R.string.email_saved));
        setResult(RESULT_OK);
        finish();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onEmailInputEmptyError() {
        ToastHelper.showToastAsync(getString(R.string.please_enter_valid_email));
    }

    /**
     * Empty and invalid input show the same message.
     */
    @Override
    public void onEmailInputInValid() {
        ToastHelper.showToastAsync(getString(R.string.please_enter_valid_email));
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause so the popup state is captured before pausing.
        isShowing = mEditEmail.isPopupShowing();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ACCOUNT_PERMISSION) {
            // permissions and grantResults are parallel arrays, so index i in both refers to the
            // same permission.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.GET_ACCOUNTS.equals(permission) &&
                        grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getEmail();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isShowing) {
            mEditEmail.post(new Runnable() {
                @Override
                public void run() {
                    mEditEmail.showDropDown();
                }
            });
        }
    }

    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty: for "  " the trimmed value is empty and
            // confirm stays disabled.
            String address = mEditEmail.getText().toString();
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
                mBtnConfirm.setEnabled(false);
            } else {
                mBtnConfirm.setEnabled(true);
            }
        }
    }
}
