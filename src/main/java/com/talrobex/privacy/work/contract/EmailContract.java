/*
 * The presenter checks, stores and returns an email address and an Android Account. The view is
 * told one of three outcomes: invalid input, empty input, or saved.
 */
package com.talrobex.privacy.work.contract;

import android.accounts.Account;

import com.talrobex.privacy.base.BaseView;

public interface EmailContract {

    interface View extends BaseView {

        void onEmailInputInValid();

        void onEmailInputEmptyError();

        void onEmailSaved();
    }

    interface Presenter{

        boolean isEmailValid(String email);

        String getEmailText();

        void setEmail(String email);

        Account getAccount();

    }

}
