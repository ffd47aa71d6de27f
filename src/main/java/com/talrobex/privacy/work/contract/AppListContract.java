/*
 * The presenter loads installed apps and updates the lock state of one app. The view receives the
 * result as an AppLockAppInfo list and an AppItem list together.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.model.BaseAppInfo;

import java.util.List;

import core.data.model.app.bean.AppItem;

public interface AppListContract {

    interface View extends BaseView {

        void showInstalledApplications(List<AppLockAppInfo> appLockInfoList,List<AppItem> list);
    }

    interface Presenter{
        void loadInstalledApps();
        /**
         * isNewAppLock is passed with the checked state when one app's lock is switched.
         */
        void updateAppItem(BaseAppInfo btnAppInfo,boolean isChecked,boolean isNewAppLock);
    }
}
