/*
 * Adapts a mixed list of FileDirSelectModel and LayoutElementModel rows for picking files. The
 * select-all state lives in AlbumDataManager.listSelectItem rather than in the adapter, so other
 * code reading that list sees the same selection. Each optional listener goes to the presenters
 * built for its row kind. A listener left null is passed on as null.
 */
package com.talrobex.privacy.ui.adapter.operation

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter.ItemHolderFactory
import com.talrobex.privacy.model.FileDirSelectModel
import com.talrobex.privacy.model.LayoutElementModel
import com.talrobex.privacy.presenter.FileDirSelectPresenter
import com.talrobex.privacy.presenter.FileExplorerPresenter
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.util.storage.LayoutElementParcelable
import com.talrobex.privacy.view.FileDirSelectView
import com.talrobex.privacy.view.FileExplorerView

class FileDirSelectAdapter(
    private val clickItemSelectListener: ((FileDirSelectModel) -> Unit)? = null,
    private val clickItemAddListener: ((LayoutElementParcelable?) -> Unit)? = null
) : BaseRecycleAdapter<BaseDataModel>() {

    override fun registerMVP() {
        register(
            FileDirSelectModel::class.java,
            FileDirSelectViewFactory,
            object : ItemHolderFactory<FileDirSelectView, FileDirSelectModel> {
                override fun create(view: FileDirSelectView): BaseDataPresenter<FileDirSelectView, FileDirSelectModel> {
                    return FileDirSelectPresenter(view, clickItemSelectListener)
                }

            })
        register(
            LayoutElementModel::class.java,
            FileDirSelectExplorerViewFactory,(object :ItemHolderFactory<FileExplorerView,LayoutElementModel> {
                override fun create(view: FileExplorerView): BaseDataPresenter<FileExplorerView, LayoutElementModel> {
                    return FileExplorerPresenter(view, clickItemAddListener)
                }

            })
            )


    }

    /**
     * 是否全选（目录项不参与全选）
     */
    var isSelectAll: Boolean
        get() {
            // LayoutElementModel rows and folders are both skipped, so only file rows count toward
            // the answer.
            val showList = data.mapNotNull { if (it is FileDirSelectModel && !it.file.isDirectory) it else null }
            // An empty list returns false, because all would be true on nothing; a page holding
            // only folders therefore never reports itself fully selected.
            if (showList.isEmpty()) return false
            // Membership uses the list's contains, so it depends on how FileDirSelectModel defines
            // equality.
            return showList.all { it in AlbumDataManager.listSelectItem }
        }
        /**
         * 全选设置
         */
        set(value) {

            val showList = data.mapNotNull { if (it is FileDirSelectModel && !it.file.isDirectory) it else null }

            // For example, with three file rows of which two are already selected, setting true
            // adds only the third; setting false removes all three and leaves selections made from
            // other lists in place.
            if (value) {
                showList.forEach {
                    // This check keeps the shared list free of duplicates when select-all is set
                    // twice in a row.
                    if (it !in AlbumDataManager.listSelectItem) {
                        AlbumDataManager.listSelectItem.add(it)
                    }
                }
            } else {
                showList.forEach {
                    if (it in AlbumDataManager.listSelectItem) {
                        AlbumDataManager.listSelectItem.remove(it)
                    }
                }
            }

        }
}
