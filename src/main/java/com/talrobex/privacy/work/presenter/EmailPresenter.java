/*
 * Reads and stores the recovery email kept in PrivacySettings, validates typed input, and looks up
 * a Google account on the device. Validation reports an empty field and a malformed address to the
 * view through separate callbacks. Saving notifies the view once the setting is written.
 */
package com.talrobex.privacy.work.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.util.EmailValidator;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.EmailContract;

public class EmailPresenter extends BasePresenter<EmailContract.View> implements EmailContract.Presenter {
    /**
     * Created on the first non-empty validation and reused afterwards.
     */
    private EmailValidator emailValidator;

    @Override
    public String getEmailText() {
        return PrivacySettings.getRetrieveEmail();
    }

    @Override
    public void setEmail(String email) {
        PrivacySettings.setRetrieveEmail(email);
        if (getView() != null) {
            getView().onEmailSaved();
        }
    }

    @Override
    public boolean isEmailValid(String emailText) {
        if (TextUtils.isEmpty(emailText)) {
            if (getView() != null) {
                getView().onEmailInputEmptyError();
            }
            return false;
        } else {
            if (emailValidator == null) {
                emailValidator = new EmailValidator();
            }
            boolean validate = emailValidator.validate(emailText);
            if (!validate && getView() != null) {
                getView().onEmailInputInValid();
            }
            return validate;
        }
    }

    @Override
    public Account getAccount() {
        AccountManager manager = AccountManager.get(PrivacySpaceApplication.context());
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

}
