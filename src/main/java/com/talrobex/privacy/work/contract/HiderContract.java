/*
 * Only the view half has methods. It shows the AppItem list, per-row loading, a guide and a cancel
 * button; the presenter declares nothing.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

import java.util.List;

import core.data.model.app.bean.AppItem;

public class HiderContract {


    public interface View extends BaseView {
        /**
         * startAppItemLoading and stopAppItemLoading take the same row position and are declared
         * as a pair.
         */
        void startAppItemLoading(int position);

        boolean checkActivityAlive();

        void stopAppItemLoading(int position);

        void onLoadHiderAppData(List<AppItem> apps);

        void showGuideView();

        void showCancelBtn(boolean isVisible);
    }

    public interface Presenter{

    }
}
