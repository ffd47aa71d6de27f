package com.talrobex.privacy.work.contract;

import androidx.fragment.app.FragmentManager;

import com.talrobex.privacy.base.BaseView;

public class AdvanceContract {

    public interface View2 extends BaseView {

        boolean checkActivityAlive();

        void onLoadAdvanceData(boolean b);

        void onLoadPrivacyData();

        void onRefreshAdvanceItemState();

        void showAddFunctionPopup();

        /**
         * Receives the current number of hidden files.
         */
        void onRefreshHideFileCount(int count);
    }

    public interface Presenter{
        void refreshState();

        void openAdvance();

        /**
         * The fragment manager and request code are passed together for the fragment being shown.
         */
        void showFragment(FragmentManager fm, int requestCode);

        void checkPermission();

        void dismissDialogs();

        void openSettings();

    }
}
