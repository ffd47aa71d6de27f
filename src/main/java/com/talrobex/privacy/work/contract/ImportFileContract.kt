package com.talrobex.privacy.work.contract

import com.talrobex.privacy.base.BaseView

class ImportFileContract {
    interface IView : BaseView {
        fun loadAlbumDataSucceed()
    }

    /**
     * The presenter exposes one operation, importFile, which takes a non-null tm.
     */
    interface IPresenter{
        fun importFile(tm: String)
    }
}
