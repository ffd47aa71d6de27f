/*
 * Adapter for a browser list that shows three kinds of row, chosen by the model class of each
 * item. TripleStringModel rows become recommend views, BookMarksModel rows become bookmark views,
 * and PlaceholderModel rows become add-bookmark views. registerMVP pairs each model class with a
 * ViewCreator, which builds the row view from its parent, and with a factory that wraps that view
 * in a presenter. The constructor callbacks and the from value are handed to those presenters, so
 * taps inside rows reach the caller through them.
 */
package com.talrobex.privacy.ui.adapter.webview

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.model.BookMarksModel
import com.talrobex.privacy.model.PlaceholderModel
import com.talrobex.privacy.model.TripleStringModel
import com.talrobex.privacy.presenter.BrowserAddBookMarksPresenter
import com.talrobex.privacy.presenter.BrowserBookMarksModelPresenter
import com.talrobex.privacy.presenter.BrowserRecommendPresenter
import com.talrobex.privacy.view.BrowserAddBookMarksView
import com.talrobex.privacy.view.BrowserBookMarksView
import com.talrobex.privacy.view.BrowserRecommendView

class BrowserAdapter(from: Int, private val clickItemAddListener: () -> Unit, private val clickAddBookMarksListener: (bookMarksInfo: BookMarkInfo) -> Unit) : BaseRecycleAdapter<BaseDataModel>() {

    /**
     * Kept as given and passed to the bookmark and add-bookmark presenters; the recommend
     * presenter does not receive it.
     */
    private var mFrom: Int = from

    override fun registerMVP() {
        // Recommend rows get clickItemAddListener, the same callback the bookmark rows get below.
        register(TripleStringModel::class.java, BaseRecycleAdapter.ViewCreator<BrowserRecommendView> { parent -> BrowserRecommendView.create(parent) }, object : ItemHolderFactory<BrowserRecommendView, TripleStringModel> {
            override fun create(mView: BrowserRecommendView): BaseDataPresenter<BrowserRecommendView, TripleStringModel> {
                return BrowserRecommendPresenter(mView, clickItemAddListener)
            }
        })

        register(BookMarksModel::class.java, BaseRecycleAdapter.ViewCreator<BrowserBookMarksView> { parent -> BrowserBookMarksView.create(parent) }, object : ItemHolderFactory<BrowserBookMarksView, BookMarksModel> {
            override fun create(mView: BrowserBookMarksView): BaseDataPresenter<BrowserBookMarksView, BookMarksModel> {
                return BrowserBookMarksModelPresenter(mFrom, mView, clickItemAddListener)
            }
        })

        // PlaceholderModel rows show the add-bookmark view and pass the chosen BookMarkInfo back
        // to the caller.
        register(PlaceholderModel::class.java, BaseRecycleAdapter.ViewCreator<BrowserAddBookMarksView> { parent -> BrowserAddBookMarksView.create(parent) }, object : ItemHolderFactory<BrowserAddBookMarksView, PlaceholderModel> {
            override fun create(mView: BrowserAddBookMarksView): BaseDataPresenter<BrowserAddBookMarksView, PlaceholderModel> {
                return BrowserAddBookMarksPresenter(mFrom, mView, clickAddBookMarksListener)
            }
        })
    }
}
