package com.talrobex.privacy.ui.adapter.operation

import androidx.appcompat.widget.PopupMenu
import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter.ItemHolderFactory
import com.talrobex.privacy.model.BlankModel
import com.talrobex.privacy.model.FileDirtModel
import com.talrobex.privacy.presenter.FileDirPresenter
import com.talrobex.privacy.view.FileDirView
import com.talrobex.privacy.view.FileEmptyView

/**
 * 隐私空间的文件夹列表：文件夹格子加上补位的空白格子。
 */
class FileDirAdapter(
    val actionType: String,
    private val clickRenameListener: (FileDirtModel, PopupMenu) -> Unit,
    private val clickDeleteListener: (FileDirtModel, PopupMenu) -> Unit
) : BaseRecycleAdapter<BaseDataModel>() {

    private val presenters = mutableListOf<FileDirPresenter>()

    override fun registerMVP() {
        register(
            FileDirtModel::class.java,
            BaseRecycleAdapter.ViewCreator { FileDirView.create(it) },
            object : ItemHolderFactory<FileDirView, FileDirtModel> {
                override fun create(view: FileDirView): BaseDataPresenter<FileDirView, FileDirtModel> {
                    return FileDirPresenter(view, actionType, this@FileDirAdapter, clickRenameListener, clickDeleteListener)
                        .also { presenters.add(it) }
                }
            })
        register(
            BlankModel::class.java,
            BaseRecycleAdapter.ViewCreator { FileEmptyView.create(it) },
            object : ItemHolderFactory<FileEmptyView, BlankModel> {
                override fun create(view: FileEmptyView): BaseDataPresenter<FileEmptyView, BlankModel>? = null
            })
    }

    /**
     * 关闭所有行的弹出菜单
     */
    fun dismissPopMenu() {
        presenters.forEach { it.dismissPopMenu() }
    }
}
