/*
 * The view has three pay states: not paid, paid and expired. The presenter refreshes the pay
 * state, lists ProductItem options, takes a chosen item, switches to trial and reports the current
 * mode.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.subscription.ProductItem;

import java.util.List;

public interface HiderPayContract {

    interface View extends BaseView {
        void showNotPayView();

        void showPayedView();

        void showExpiredView();
    }

    interface Presenter{
        void refreshPayState();
        /**
         * The flag says whether a product is already held, and it changes which items are
         * returned.
         */
        List<ProductItem> getPayItems(boolean isAlreadyHasProduct);
        void setPayInfo(ProductItem payInfo);
        void switchToTrial();
        int getCurrentMode();
    }
}
