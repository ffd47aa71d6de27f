/*
 * The presenter holds the enable switch, the search and the locked-app count for app lock. The
 * view is told when data loads, when a search result is ready, or when a close dialog is needed.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

public class AppLockContract {


    public interface View extends BaseView {

        void onLoadAppLockData(boolean isNewData);

        void showCloseAppLockDialog();

        void onSearchAppLock();
    }

    public interface Presenter{
        void loadAppLockData(boolean isNewData);

        boolean isAppLockEnabled();

        void setAppLockEnabled(boolean isOpen);

        void searchApps(String search);

        int getLockedAppCount();
    }
}
