/*
 * Checks the code the user types against the one InputEmailFragment stored in PrivacySettings. The
 * keyboard is forced open when the view is built, and the code widget reports finished input
 * through onDoneAction. A match starts lock creation with the current password type and closes the
 * activity; a mismatch shows a toast and clears the input.
 */
package com.talrobex.privacy.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockVerifyActivity;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.ui.activity.RetrievePwdActivity;
import com.talrobex.privacy.ui.widget.VerifyCodeEditText;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

public class VerifyEmailCodeFragment extends Fragment implements VerifyCodeEditText.OnDoneActionListener {

    private static final int REQUEST_CODE = 1000;

    private VerifyCodeEditText mEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email_code, null);
        mEditText = view.findViewById(R.id.edit_code);
        mEditText.setVerifyCodeActionListener(this);
        // Opens the keyboard as the view is created so the user can type the code at once.
        forceOpenSoftKeyboard(getActivity());
        return view;
    }

    public void forceOpenSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    public void onDoneAction(final String code) {
        // The check runs 200 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // TextUtils.equals accepts null on either side.
                if (TextUtils.equals(PrivacySettings.getRetrieveEmailCode(), code)) {
                    // The activity may have finished during the delay; then nothing happens even
                    // on a match.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        boolean isLockOtherLock = false;
                        // Only RetrievePwdActivity carries the flag; any other host counts as not
                        // coming from another app's lock.
                        if (getActivity() instanceof RetrievePwdActivity) {
                            RetrievePwdActivity activity = (RetrievePwdActivity) getActivity();
                            isLockOtherLock = activity.isFromLockOtherApp();
                        }
                        ToastHelper.showToastAsync(getString(R.string.verify_success));
                        AppLockManager.getInstance().startCreateLockWithFlag(getActivity(),
                                AppLockDataManager.getInstance().getPwdType(), isLockOtherLock);
                        getActivity().finish();
                        // When not coming from another app's lock, the lock verify screen is
                        // dismissed as well.
                        if (!isLockOtherLock) {
                            BaseLockVerifyActivity.dismiss(getContext());
                        }
                    }
                } else {
                    ToastHelper.showToastAsync(getString(R.string.verify_code_not_match));
                    // Clears the entered digits so the user can retype.
                    mEditText.resetInput();
                }
            }
        }, 200);
    }
}
