/*
 * Declares the view and presenter halves of an MVP pair. The presenter loads and refreshes data,
 * hidden-file counts and back-stack changes, and the view receives the results through its onLoad
 * and onRefresh callbacks.
 */
package com.talrobex.privacy.work.contract;

import androidx.fragment.app.FragmentManager;

import com.talrobex.privacy.base.BaseView;

public class AdvanceContract {

    public interface View extends BaseView {

        boolean checkActivityAlive();

        /**
         * refresh tells the view whether the load is a reload or a first load.
         */
        void onLoadAdvanceData(boolean refresh);

        void onLoadPrivacyData();

        void onRefreshAdvanceItemState();

        void showAddFunctionPopup();

        void onRefreshHideFileCount(int count);
    }

    public interface Presenter{
        void refreshState();

        void refreshHideFileCounts();

        /**
         * The fragment manager and its back stack size are passed together when the stack changes.
         */
        void onBackStackChanged(FragmentManager fm, int size);

        void loadPrivacyData();

        void registerNavigationFunctions();

        void loadAdvanceData();

    }
}
