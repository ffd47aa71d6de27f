/*
 * Lists hidden or plain files in a RecyclerView and lets the user select them, with a blank
 * placeholder row when there are none. The init block picks one view creator and presenter pair
 * for HideFile rows, based on where the files come from and the action type. Every presenter
 * shares selectItemInfoList and reports clicks through clickItemListener. refreshCloudStatus later
 * redraws the single row whose path matches an updated cloud entry.
 */
package com.talrobex.privacy.ui.adapter.operation

import android.text.TextUtils
import android.view.ViewGroup
import com.talrobex.cloudbackup.data.CloudEntity
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.adaptermvp.operationimage.OperationItemImageHidePresenter
import com.talrobex.privacy.adaptermvp.operationimage.PlainImagePresenter
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.baseadapter.BaseRecycleAdapter
import com.talrobex.privacy.baseadapter.BaseView
import com.talrobex.privacy.model.BlankModel
import com.talrobex.privacy.presenter.FileRecycleInfoPresenter
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.view.FileDirInfoView
import com.talrobex.privacy.view.FileEmptyView
import com.talrobex.privacy.view.OperationImageView

/**
 * sourceIsFromHide and actionType are only read while registering in init. clickItemListener is
 * handed to whichever HideFile presenter gets registered.
 */
class OperationAdapter(
    sourceIsFromHide: Boolean,
    actionType: String,
    private val clickItemListener: (isLongClick: Boolean, hideFile: HideFile, isAdd: Boolean) -> Unit
) :
    BaseRecycleAdapter<HideFile>() {

    /**
     * 选中的文件列表
     */
    val selectItemInfoList = mutableListOf<HideFile>()
    var isAllSelect: Boolean = false
    var isSingleChoice: Boolean = false

    /**
     * Exactly one HideFile registration is made, chosen by source and action type. Every presenter
     * receives the same selectItemInfoList, so selection state is shared by all rows.
     */
    init {
        if (sourceIsFromHide) {
            // Photo and video actions get image tiles with the hide presenter. Any other action
            // gets the file or directory info row.
            if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
                register(
                    HideFile::class.java,
                    OperationImageViewCreator.instance
                ) { OperationItemImageHidePresenter(it, actionType, selectItemInfoList, this, clickItemListener) }
            } else {
                register(
                    HideFile::class.java, FileDirInfoViewCreator.instance
                ) { FileRecycleInfoPresenter(it, actionType, this,  selectItemInfoList, clickItemListener) }
            }
        } else {
            // For files not from the hidden source, the presenter gets neither actionType nor the
            // adapter, only the shared selection list and the listener.
            register(HideFile::class.java, PlainImageViewCreator.instance) {
                PlainImagePresenter(
                    it,
                    selectItemInfoList, clickItemListener
                )
            }
        }
        // Registered in every branch, so a BlankModel in dataList always renders as the empty
        // view.
        register(
            BlankModel::class.java,
            FileEmptyViewCreator.instance, EmptyHolderFactory.instance
        )
    }


    /**
     * Left empty because all registrations are made in init.
     */
    override fun registerMVP() {}

    /**
     * Each creator builds its view from the parent group and is shared through its companion
     * instance.
     */
    internal class OperationImageViewCreator<V : BaseView> : BaseRecycleAdapter.ViewCreator<OperationImageView> {
        override fun create(group: ViewGroup): OperationImageView {
            return OperationImageView.create(
                group
            )
        }

        companion object {
            val instance = OperationImageViewCreator<BaseView>()
        }
    }

    internal class FileDirInfoViewCreator<V : BaseView> : BaseRecycleAdapter.ViewCreator<FileDirInfoView> {
        override fun create(group: ViewGroup): FileDirInfoView {
            return FileDirInfoView.create(group)
        }

        companion object {
            val instance = FileDirInfoViewCreator<BaseView>()
        }
    }

    /**
     * Builds the same OperationImageView as OperationImageViewCreator; only the presenter
     * registered with it differs.
     */
    internal class PlainImageViewCreator<V : BaseView> : BaseRecycleAdapter.ViewCreator<OperationImageView> {
        override fun create(group: ViewGroup): OperationImageView {
            return OperationImageView.create(
                group
            )
        }

        companion object {
            val instance = PlainImageViewCreator<BaseView>()
        }
    }

    internal class FileEmptyViewCreator<V : BaseView> : BaseRecycleAdapter.ViewCreator<FileEmptyView> {
        override fun create(group: ViewGroup): FileEmptyView {
            return FileEmptyView.create(group)
        }

        companion object {
            val instance = FileEmptyViewCreator<BaseView>()
        }
    }

    /**
     * Empty Holder 工厂
     */
    internal class EmptyHolderFactory<V : BaseView, M> :
        BaseRecycleAdapter.ItemHolderFactory<FileEmptyView, BlankModel> {
        /**
         * Returning null gives the empty row no presenter, so nothing is bound to it.
         */
        override fun create(view: FileEmptyView): BaseDataPresenter<FileEmptyView,
                BlankModel>? {
            return null
        }

        companion object {
            val instance = EmptyHolderFactory<BaseView,Any>()
        }
    }

    fun refreshCloudStatus(cloudEntity: CloudEntity?){
        if (cloudEntity == null){
            return
        }
        // pos counts every item, including non-HideFile rows, so it stays equal to the adapter
        // position. For example, with dataList [BlankModel, A, B], a match on B notifies position
        // 2.
        var pos = 0
        dataList.forEach {
            if (it is HideFile){
                // TextUtils.equals treats two nulls as equal, so a missing file or path can match
                // a HideFile whose path is null.
                if(TextUtils.equals(it.path, cloudEntity.file?.filePath)){
                    notifyItemChanged(pos)
                    // Stops at the first match, so a later row with the same path is not
                    // refreshed.
                    return
                }
            }
            pos += 1
        }
    }
}
