package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

/**
 * Holder class for the app-lock view and presenter interfaces; it has no members of its own.
 */
public class AppLockContract {


    public interface View2 extends BaseView {

        void onLoadAppLockData(boolean b);

        void showCloseAppLockDialog();

        void onSearchAppLock();
    }

    public interface Presenter{
        void setAppLockEnabled(boolean isOpen);

        boolean isLockSwitchOn();

        void setLockSwitch(boolean isOpen);

        void setLockPassword(String password);

        int getLockType();
    }
}
