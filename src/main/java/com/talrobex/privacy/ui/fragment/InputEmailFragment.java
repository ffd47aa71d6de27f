/*
 * Collects the email used for password retrieval, mails it a six-digit code and moves on to
 * VerifyEmailCodeFragment. A saved email is shown locked; otherwise a watcher enables the confirm
 * button only for non-blank text. Confirm or the keyboard's Done action runs saveEmail, which
 * checks the address with EmailPresenter and then calls sendCodeToEmail. A successful send stores
 * the code through PrivacySettings, where the verify screen reads it back, and a repeat inside the
 * throttle window skips the mail and goes straight to that screen.
 */
package com.talrobex.privacy.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.CommonProgressDialog;
import com.talrobex.privacy.ui.widget.EmailAutoCompleteTextView;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.listener.CleanResultCallback;
import com.talrobex.privacy.work.presenter.EmailPresenter;

import java.security.SecureRandom;
import java.util.Random;

public class InputEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Throttle window in whole minutes, compared with elapsed time truncated to minutes, so a send
     * is skipped until two full minutes have passed.
     */
    public static final int SEND_CODE_DURATION = 1;

    private EmailAutoCompleteTextView mEditText;
    private Button mBtnConfirm;

    private String mEmail;
    private CommonProgressDialog mProgressDialog;

    /**
     * Set only after a successful send; starting at 0 makes the first send always go through.
     */
    private long mLastSendCodeTime; // 单位:毫秒

    private EmailPresenter mPresenter;

    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads the field itself and disables the button for empty or whitespace-only text, e.g. "
         * " trims to empty.
         */
        @Override
        public void afterTextChanged(Editable edit) {
            String text = mEditText.getText().toString();
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                mBtnConfirm.setEnabled(false);
            } else {
                mBtnConfirm.setEnabled(true);
            }
        }
    }

    /**
     * Only the Done action submits and is consumed; other IME actions return false so their
     * default handling continues.
     */
    private TextView.OnEditorActionListener mEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveEmail();
                return true;
            } else {
                return false;
            }
        }
    };

    // 获取验证码，
    private String generateEmailCode() {
        // Six independent digits 0-9 from SecureRandom give one of 10^6 codes; leading zeros are
        // kept because the code stays a string.
        StringBuilder code = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_input_email, null);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new EmailPresenter();
    }

    private void initView(View view) {
        mEditText = view.findViewById(R.id.edit_email);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mEmail = PrivacySettings.getRetrieveEmail();
        // A saved email is fixed: the field is disabled and no watcher or Done listener is
        // attached, so only the button submits.
        if (!TextUtils.isEmpty(mEmail)) {
            mEditText.setText(mEmail);
            mEditText.setEnabled(false);
            // setText can open the suggestion list; posting the dismiss runs it after the current
            // UI work, so the list closes on the locked field.
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.dismissDropDown();
                }
            });
            mBtnConfirm.setEnabled(true);
        } else {
            mEditText.setEnabled(true);
            mEditText.addTextChangedListener(new EmailTextWatcher());
            mEditText.setOnEditorActionListener(mEnterListener);
            mBtnConfirm.setEnabled(false);
        }
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveEmail();
            default:
                break;
        }
    }

    private void saveEmail() {
        // Trimmed before validation, so surrounding spaces neither fail the check nor get stored.
        mEmail = mEditText.getText().toString().trim();
        if (mPresenter.isEmailValid(mEmail)) {
            mPresenter.setEmail(mEmail);
            sendCodeToEmail();
        } else {
            ToastHelper.showToastAsync(getString(R.string.please_enter_valid_email));
        }
    }

    private void sendCodeToEmail() {
        final long nowTime = System.currentTimeMillis();
        // Example: 90 s since the last send gives 90000 / 60000 = 1, inside the window, so no mail
        // is sent and the code stored earlier stays in use.
        if ((nowTime - mLastSendCodeTime) / (1000 * 60) <= SEND_CODE_DURATION) {
            toVerifyEmailCode();
            return;
        }
        final String emailCode = generateEmailCode();
        showProgressDialog();
        ServerTalkHelper.sendPasswdEmail(mEmail, emailCode, new CleanResultCallback() {
            @Override
            public void failure() {
                // Dismissed before the attach check, so the dialog closes even if the fragment has
                // already left.
                dismissProgressDialog();
                // The user may have left the screen while the mail was being sent.
                if (!isAdded()) {
                    return;
                }
                ToastHelper.showToastAsync(getString(R.string.send_email_failure));
            }

            @Override
            public void success() {
                dismissProgressDialog();
                // getString and the transaction need an attached fragment, so a late callback
                // stops here without storing the code.
                if (!isAdded()) {
                    return;
                }
                ToastHelper.showToastAsync(getString(R.string.send_email_success));
                // Time and code are saved before navigating because the verify screen compares the
                // input with the stored code.
                mLastSendCodeTime = nowTime;
                PrivacySettings.setRetrieveEmailCode(emailCode);
                toVerifyEmailCode();
            }
        });
    }

    private void toVerifyEmailCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, new VerifyEmailCodeFragment());
        // Added to the back stack so Back returns to the email entry.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Creates the dialog lazily with the current activity and does not show it twice.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
