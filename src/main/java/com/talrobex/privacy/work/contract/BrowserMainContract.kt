package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class BrowserMainContract {
    /**
     * Marker interfaces with no members; any BaseView already satisfies BrowserMainView.
     */
    interface BrowserMainView : BaseView
    interface BrowserMainPresenter
}
