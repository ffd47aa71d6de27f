/*
 * Both the view and the presenter interfaces are empty. The view adds nothing to BaseView.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

public interface EmptyContract {

    interface View extends BaseView {

    }

    interface Presenter{

    }
}
