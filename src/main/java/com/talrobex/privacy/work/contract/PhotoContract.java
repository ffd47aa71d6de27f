/*
 * The presenter reloads photos and the view is told through onLoadPhotoData.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

public interface PhotoContract {


    interface View extends BaseView {

        void onLoadPhotoData();

    }

    interface Presenter {

        void reloadPhotos();
    }
}
