/*
 * Binds the share, unhide, move and delete buttons of a bottom action bar to the hidden files
 * currently selected. initBottomView binds the buttons only when the context is non-null and the
 * selection is non-empty. Each listener first drops rapid repeat clicks through ClickDebouncer,
 * then stops on an empty list via checkDataNotNull, and sends statistics events. Share checks free
 * space, copies the file into SpaceStorage.nomediaPath on a background thread, then opens the
 * share sheet on the main thread. Unhide, move and delete hand the list to their dialogs and
 * refresh the view through callbacks.
 */
package com.talrobex.privacy.ui.activity.operation

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isImage
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.gen.FileHideInfoDao
import com.talrobex.privacy.ui.activity.operation.dialog.DeleteFileDialog
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import com.talrobex.privacy.ui.activity.operation.dialog.MoveFileDialog
import com.talrobex.privacy.ui.activity.operation.dialog.MoveProgressDialog
import com.talrobex.privacy.ui.activity.operation.dialog.SpaceHideFileResultDialog
import com.talrobex.privacy.ui.activity.operation.dialog.UnHideFileDialog
import com.talrobex.privacy.ui.dialog.CommonProgressDialog
import com.talrobex.privacy.util.ClickDebouncer
import com.talrobex.privacy.util.ShareHelper
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.storage.StorageUtils
import java.io.File

/**
 * 底下UI，分享，取消隐藏，移动，删除
 */
object BottomUIPresenter {
    /**
     * Log tag, used when the delete dialog reports a count without a selection.
     */
    const val TAG = "BottomUIPresenter"
    /**
     * Passed to view.updateUi from the unhide dialog's first callback, so the view can tell what
     * caused the refresh.
     */
    const val UN_HIDE_FILE_TAG = "unHideFileTag"
    const val MOVE_FILE_DIR_TAG = "moveFileDirTag"
    const val DELETE_FILE_TAG = "deleteFileTag"
    const val SHARE_TAG = "share_tag"

    /**
     *
     * @param actionType  当前点开的分类,主要用于统计
     */
    fun initBottomView(
        context: Context?,
        actionType: String,
        view: BaseUiView,
        layoutBottom: View,
        selectItemInfoList: List<HideFile>,
        fileHideInfoDao: FileHideInfoDao
    ) {
        // With a null context no listener is set, so the buttons keep whatever listeners they
        // already had.
        context?.let {
            // A single progress dialog is created per binding and reused by every share click on
            // these buttons.
            val progressDialog = CommonProgressDialog(it, false)
            // Preview mode is decided by the runtime type of the view: it enables the preview
            // statistics and skips the updateUi call before sharing.
            val isPreview = view is PreviewActivity

            // Stays null outside preview; every use of it is guarded by isPreview.
            var shareKey: String? = null

            // An empty selection leaves all four buttons unbound.
            if (selectItemInfoList.isEmpty())
                return
            // Only the first item decides between the image and video keys, even when several
            // files are selected.
            val hideFile = selectItemInfoList[0]
            if (isPreview) {
                shareKey = if (hideFile.isImage()) "preview_img_click" else "preview_video_click"
            }
            //分享
            layoutBottom.findViewById<LinearLayout>(R.id.imageLeft).setOnClickListener {
                if (ClickDebouncer.isFrequentClick()) {
                    return@setOnClickListener
                }
                if (checkDataNotNull(selectItemInfoList, layoutBottom)) {
                    return@setOnClickListener
                }
                // Sharing accepts exactly one file, so the space check below only needs to look at
                // the first entry.
                if (selectItemInfoList.size > 1) {
                    ToastHelper.showToastAsync(context.resources.getString(R.string.only_single_file_can_be_shared))
                    return@setOnClickListener
                }
                // The progress dialog is shown before the space check, so the shortfall path must
                // dismiss it through the result dialog's callback.
                DialogManager.safetyShowDialog(context, progressDialog)
                if (isPreview)
                    StatisticsReporter.getInstance()
                        .sendStatisticWithExtra("space_tools", shareKey, "share", false)

                //判断手机剩余空间能否复制出 隐藏文件
                if (!File(SpaceStorage.nomediaPath).exists()) {
                    File(SpaceStorage.nomediaPath).mkdirs()
                }
                val availableSpace =
                    StorageUtils.getAvailableSpace(SpaceStorage.nomediaPath)
                val needMoveLen: Long = File(selectItemInfoList.first().path).length()
                // The difference is only shown on shortfall; e.g. 500 MB needed with 200 MB free
                // formats 300 MB. With enough space the value is negative but unused.
                val needMoveSpaceSize =
                    SpaceStorage.formatSize(needMoveLen - availableSpace)
                // Falls back to 0 if formatSize yields null; spaceTip is this text followed by
                // "/".
                val lackSize = (needMoveSpaceSize ?: 0).toString()
                val spaceTip = lackSize + "/"
                if (needMoveLen > availableSpace) {
                    SpaceHideFileResultDialog(context, spaceTip, actionType, lackSize, true) {
                        DialogManager.safetyDismissDialog(context, progressDialog)
                    }.show()
                    return@setOnClickListener
                }

                // Copying may be slow, so it runs off the main thread; every UI call below is
                // posted back with runOnMain.
                ThreadUtils.runInBackground {
                    //拷贝文件
                    val copiedFiles: MutableList<File> = mutableListOf()
                    selectItemInfoList.forEach {
                        val fileItem = it

                        // An empty display name falls back to the last segment of the stored path.
                        val dstFileName =
                            if (fileItem.name.isEmpty()) File(fileItem.path).name else fileItem.name
                        val file = FileExtensionUtils.copyToDir(
                            fileItem.path,
                            SpaceStorage.nomediaPath,
                            dstFileName,
                            ""
                        )
                        // A null result from copyToDir is skipped, so a failed copy drops out of
                        // the share list.
                        file?.let { copied ->
                            copiedFiles.add(copied)
                        }
                    }

                    // If nothing was copied, the user gets an error toast and the progress dialog
                    // is closed on the main thread.
                    if (copiedFiles.isEmpty()) {
                        ToastHelper.showToastAsync(layoutBottom.context.resources.getString(R.string.go_wrong))
                        ThreadUtils.runOnMain { DialogManager.safetyDismissDialog(context, progressDialog) }
                        return@runInBackground
                    }

                    ThreadUtils.runOnMain {
                        progressDialog.dismiss()
                        StatisticsReporter.getInstance().sendStatisticWithExtra(
                            "space_tools",
                            "tools_share_show",
                            actionType,
                            false
                        )
                        // In list mode the view is refreshed with SHARE_TAG before the share sheet
                        // opens.
                        if (!isPreview) {
                            view.updateUi(SHARE_TAG)
                        }
                        ShareHelper.shareFiles(
                            context,
                            actionType,
                            copiedFiles,
                            context.resources.getString(R.string.share)
                        )

                    }
                }
            }

            //取消隐藏
            layoutBottom.findViewById<LinearLayout>(R.id.imageRight)
                .setOnClickListener {
                    if (ClickDebouncer.isFrequentClick()) {
                        return@setOnClickListener
                    }
                    // In preview the statistic is sent before the empty check, so it is recorded
                    // even when the click is then rejected.
                    if (isPreview)
                        StatisticsReporter.getInstance()
                            .sendStatisticWithExtra("space_tools", shareKey, "unhide", false)
                    if (checkDataNotNull(selectItemInfoList, layoutBottom)) {
                        return@setOnClickListener
                    }
                    // The dialog receives two callbacks: one refreshes the view with
                    // UN_HIDE_FILE_TAG, the other forwards to view.confirmClick. When each fires
                    // is decided by the dialog.
                    UnHideFileDialog(
                        layoutBottom.context,
                        actionType, false,
                        selectItemInfoList,
                        { view.updateUi(UN_HIDE_FILE_TAG) },
                        { view.confirmClick() }).apply {
                        // The show event carries the number of selected files and is sent before
                        // the dialog is displayed.
                        StatisticsReporter.getInstance().sendStatisticWithExtra(
                            "space_tools",
                            "tools_unhide_show",
                            selectItemInfoList.size.toString(),
                            false
                        )
                    }.show()

                }

            //移动
            layoutBottom.findViewById<LinearLayout>(R.id.imageCollect)
                .setOnClickListener {
                    if (ClickDebouncer.isFrequentClick()) {
                        return@setOnClickListener
                    }
                    if (isPreview)
                        StatisticsReporter.getInstance()
                            .sendStatisticWithExtra("space_tools", shareKey, "move", false)
                    if (checkDataNotNull(selectItemInfoList, layoutBottom)) {
                        return@setOnClickListener
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExtra(
                        "space_tools",
                        "tools_move_show",
                        selectItemInfoList.size.toString(),
                        false
                    )
                    // After a move the view is refreshed with a null tag.
                    MoveFileDialog(
                        layoutBottom.context,
                        actionType,
                        selectItemInfoList,
                        { view.updateUi(null) }).show()
                }

            //删除
            layoutBottom.findViewById<LinearLayout>(R.id.imageHome)
                .setOnClickListener {
                    if (ClickDebouncer.isFrequentClick()) {
                        return@setOnClickListener
                    }
                    if (isPreview)
                        StatisticsReporter.getInstance()
                            .sendStatisticWithExtra("space_tools", shareKey, "delete", false)
                    if (checkDataNotNull(selectItemInfoList, layoutBottom)) {
                        return@setOnClickListener
                    }

                    // The callback's third argument selects the path. When true, a success toast
                    // appears for a count above zero and an error toast for zero, then the view
                    // refreshes. When false, the count goes to the reminder dialog.
                    DeleteFileDialog(
                        layoutBottom.context,
                        actionType,
                        selectItemInfoList
                    ) { _, count, isSelect ->
                        if (isSelect) {
                            if (count > 0) {
                                ToastHelper.showToastAsync(context.resources.getString(R.string.deleted_success))
                            } else {
                                ToastHelper.showToastAsync(context.getString(R.string.message_delete_error))
                            }
                            //删除完成做的事
                            view.updateUi()
                        } else {
                            // The count is logged only on the reminder path.
                            Logger.log(TAG, count)
                            showReminderDialog(
                                context,
                                actionType,
                                count
                            ) { view.updateUi() }
                        }
                    }.apply {
                        StatisticsReporter.getInstance().sendStatisticWithExtra(
                            "space_tools",
                            "tools_delete_show",
                            selectItemInfoList.size.toString(),
                            false
                        )
                    }.show()

                }
        }

    }

    /**
     * An interstitial ad is requested first, then a MoveProgressDialog is shown with the count and
     * 0. Its completion callback runs confirmCallback, which the delete flow uses to refresh the
     * view.
     */
    private fun showReminderDialog(
        context: Context,
        actionType: String,
        count: Int,
        confirmCallback: (() -> Unit)? = null
    ) {
        AdManager.getInstance().showInsertAd(context, AdConstants.AdScene.sceneOperateFileInsert)
        MoveProgressDialog(
            context,
            actionType,
            "",
            false,
            isIntercept = false,
            isCancel = false,
            count,
            0,
            {
                confirmCallback?.invoke()
            }).show()
    }

    /**
     * Returns true when the list is empty, after showing an error toast; callers treat true as the
     * signal to abort the click.
     */
    private fun checkDataNotNull(fileHideInfoList: List<HideFile>, layoutBottom: View): Boolean {
        if (fileHideInfoList.isEmpty()) {
            ToastHelper.showToastAsync(layoutBottom.context.resources.getString(R.string.go_wrong))
            return true
        }
        return false
    }
}
