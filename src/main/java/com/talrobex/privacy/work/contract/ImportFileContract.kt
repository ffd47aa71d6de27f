/*
 * The presenter loads album data for an action type, and the view hears when loading succeeds.
 */
package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class ImportFileContract {
    interface IView : BaseView {
        fun loadAlbumDataSucceed()
    }

    interface IPresenter{
        fun loadAlbumData(actionType: String)
    }
}
