/*
 * The view receives nullable progress text; the presenter side declares no methods.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class PreviewContract {
    interface IView : BaseView {
        fun updateUi(process: String?)
    }

    interface IPresenter {

    }
}
