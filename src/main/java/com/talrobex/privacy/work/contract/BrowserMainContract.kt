package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class BrowserMainContract {
    /**
     * Marker interfaces with no members; any BaseView already satisfies IView.
     */
    interface IView : BaseView
    interface IPresenter
}
