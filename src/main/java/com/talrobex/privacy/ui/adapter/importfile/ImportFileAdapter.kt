/*
 * Builds one list adapter that mixes two row kinds: AlbumInfo entries drawn by ImportFileView with
 * an ImportFilePresenter, and LayoutElementModel entries drawn by the file explorer view and
 * presenter. The two constructor values are handed unchanged to every ImportFilePresenter it
 * creates, so all album rows share one action type and one directory name.
 */
package com.talrobex.privacy.ui.adapter.importfile

import com.talrobex.privacy.adaptermvp.importfile.ImportFilePresenter
import com.talrobex.privacy.adaptermvp.importfile.ImportFileView
import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter.ItemHolderFactory
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.util.album.AlbumInfo

class ImportFileAdapter(private val actionType: String, val currentSelectDirName: String? = null) :
    BaseRecycleAdapter<BaseDataModel>() {

    override fun registerMVP() {
        register(
            AlbumInfo::class.java,
            ImportFileViewFactory,
            object : ItemHolderFactory<ImportFileView, AlbumInfo> {
                override fun create(view: ImportFileView): BaseDataPresenter<ImportFileView, AlbumInfo> {
                    return ImportFilePresenter(view, actionType, currentSelectDirName)
                }

            })


        // LayoutElementModel rows reuse the shared singleton factories, so their presenters get
        // neither a listener nor the action type.
        register(
            LayoutElementModel::class.java,
            FileExplorerViewFactory, FileExplorerPresenterFactory)


    }

}
