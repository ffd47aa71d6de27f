/*
 * Adapts a list of move targets in which MoveFileModel rows get a MoveFilePresenter and
 * AddFolderModel rows get an AddFilePresenter. The File-taking move listener goes to the
 * MoveFileModel presenters, and the argument-free add listener goes to the add row presenters.
 * Both listeners are required.
 */
package com.talrobex.privacy.ui.adapter.operation

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter.ItemHolderFactory
import com.talrobex.privacy.model.AddFolderModel
import com.talrobex.privacy.model.MoveFileModel
import com.talrobex.privacy.presenter.AddFilePresenter
import com.talrobex.privacy.presenter.MoveFilePresenter
import com.talrobex.privacy.view.AddFileView
import com.talrobex.privacy.view.MoveFileView
import java.io.File

class MoveToAdapter(
    private val isSelectDir:Boolean = false,
    val actionType: String,
    private val clickItemMoveListener: ((File) -> Unit),
    private val clickItemAddListener: (() -> Unit),
    ) : BaseRecycleAdapter<BaseDataModel>() {

  /**
   * This one list instance is passed to every MoveFilePresenter the adapter creates, so presenters
   * share whatever they record in it and the owner reads the same list.
   */
  val selectModelList: MutableList<MoveFileModel> = arrayListOf()

    override fun registerMVP() {
        register(
            MoveFileModel::class.java,
            MoveFileViewFactory,
            object : ItemHolderFactory<MoveFileView, MoveFileModel> {
                override fun create(view: MoveFileView): BaseDataPresenter<MoveFileView, MoveFileModel> {
                    // isSelectDir defaults to false and is the same for every row this adapter
                    // shows.
                    return MoveFilePresenter(
                        view,
                        isSelectDir,
                        selectModelList,
                        clickItemMoveListener)
                }

            })






        register(
            AddFolderModel::class.java,
            AddFileViewFactory,
            object : ItemHolderFactory<AddFileView, AddFolderModel> {
                override fun create(view: AddFileView): BaseDataPresenter<AddFileView, AddFolderModel> {
                    // The public actionType is handed unchanged to each add row presenter along
                    // with the add listener.
                    return AddFilePresenter(view,actionType,clickItemAddListener)
                }

            })
    }

}
