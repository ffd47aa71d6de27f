/*
 * Marker view and presenter types with no members; any BaseView fits BrowserOperView.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class BrowserOperContract {
    interface BrowserOperView : BaseView
    interface BrowserOperPresenter
}
