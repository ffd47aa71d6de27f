/*
 * A bottom sheet for restoring hidden files, either to each file's original folder or to a fixed
 * hide directory, which then hands the work to OperationIntentService. Setup fills the views and
 * may preselect the fixed option. The two option rows write the shared state targetDirPath,
 * isFixedSelect and hideStorageType. Confirm shows a progress dialog, registers a listener and
 * starts the service with that state. On the first "unHideFileTag" result the listener reports
 * stats, unregisters itself, calls clickItemListener and shows a success prompt whose button runs
 * confirmCallback.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.service.ListenerManager
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.ui.dialog.CommonPromptDialog
import com.talrobex.privacy.util.recoverFileSucceedMessage
import com.talrobex.privacy.util.unHideFileSucceedMessage
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import java.io.File

/**
 * @param isInTrash 是否在回收站
 * */
class UnHideFileDialog(
    context: Context,
    actionType: String,
    val isInTrash: Boolean = false,
    val fileHideInfoList: List<HideFile>,
    val clickItemListener: (Int) -> Unit,
    val confirmCallback: (() -> Unit)? = null
) : BaseCommonDialog(context) {
    //目标路径：默认隐藏路径
    private var targetDirPath = ""

    /**
     * True after clickFixedAction and false after clickOriginAction; it is passed to the service
     * alongside targetDirPath.
     */
    private var isFixedSelect = false

    /**
     * One of "1", "2" or "3". The value at confirm comes from the last showSdFixedPath call and is
     * sent with the confirm statistic.
     */
    var hideStorageType = ""

    /**
     * Property initializers and init blocks run in declaration order, so the fields above are set
     * before init runs; moving this block above them would let their initializers undo a
     * preselection made by clickFixedAction.
     */
    init {
        init(context, actionType, isInTrash, fileHideInfoList)
    }

    /**
     * A back press is reported as a cancel, just like the cancel button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendClickStatistics("cancel")
    }

    private fun init(
        context: Context,
        actionType: String,
        isInTrash: Boolean,
        fileHideInfoList: List<HideFile>
    ) {
        setContentView(R.layout.item_bottom_unhide)

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width and sizes
        // to its content.
        val layoutParams = window!!.attributes
        layoutParams.width = -1
        layoutParams.height = -2
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        //点击外部可以关闭
        setCanceledOnTouchOutside(true)
        //点击回退键可以关闭
        setCancelable(true)

        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            sendClickStatistics("cancel")
            dismiss()
        }
        // The values of targetDirPath and isFixedSelect at this click are the ones the service
        // receives.
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            DialogManager.showCommonProgressDialog(context)
            sendClickStatistics("confirm", "suc")
            Logger.log("UnHideFileDialog", targetDirPath)
            startIntentService(context, actionType, isInTrash, fileHideInfoList)

            StatisticsReporter.getInstance().sendStatisticWithExtra(
                "space_tools",
                "tools_unhide_path_num",
                hideStorageType,
                false
            )
        }

        // With zero or several files and no original path among them, the origin option is removed
        // and fixed is forced. Otherwise only the origin text is hidden, because the files may
        // come from different folders. An empty list takes the forced branch.
        if (fileHideInfoList.size != 1) {
            val pathList: List<HideFile> = fileHideInfoList.filter {
                it.originalPath.isNotEmpty()
            }
            if (pathList.isEmpty()) {
                findViewById<Group>(R.id.layoutGroup).setGone()
                findViewById<View>(R.id.groupOrigin).setGone()
                clickFixedAction(fileHideInfoList)
            } else {
                findViewById<TextView>(R.id.textOriginPath).setGone()
            }
        } else {
            // A single file shows the parent of its original path, so "/sdcard/DCIM/a.jpg" is
            // shown as "/sdcard/DCIM".
            val file: HideFile = fileHideInfoList[0]

            val dir = file.originalPath

            if (TextUtils.isEmpty(dir)) {
                findViewById<Group>(R.id.layoutGroup).setGone()
                findViewById<View>(R.id.groupOrigin).setGone()
                clickFixedAction(fileHideInfoList)
            } else {
                val parentFile = File(dir).parent
                findViewById<TextView>(R.id.textOriginPath).text = parentFile
            }
        }

        // Labels the fixed row as the internal storage string plus the last segment of
        // hideDatabasePath; showSdFixedPath may replace this text right after.
        bindFixedPath(SpaceStorage.hideDatabasePath)

        //加载隐藏的文件在内置还是外置
        showSdFixedPath(fileHideInfoList)
        findViewById<View>(R.id.groupFixed).setOnClickListener {
            clickFixedAction(fileHideInfoList)
        }
        findViewById<View>(R.id.groupOrigin).setOnClickListener {
            clickOriginAction()
        }
        // The bin puts each file back into its album (HideFileManager.restoreFiles), so it offers
        // no place to choose.
        if (isInTrash) {
            findViewById<Group>(R.id.layoutGroup).setGone()
            listOf(R.id.groupOrigin, R.id.groupFixed, R.id.imageViewSelectFixed, R.id.textFixedDes, R.id.textFixedPath)
                .forEach { findViewById<View>(it).setGone() }
            findViewById<View>(R.id.textRestoreDes).setVisible()
        }
        Logger.log("UnHideFileDialog", targetDirPath)
    }

    /**
     * An empty targetDirPath marks the origin choice; showReminderDialog relies on this to pick
     * its message text.
     */
    private fun clickOriginAction() {
        isFixedSelect = false
        targetDirPath = ""
        findViewById<ImageView>(R.id.imageViewSelectOrigin).setImageResource(R.drawable.icon_move_select)
        findViewById<ImageView>(R.id.imageViewSelectFixed).setImageResource(R.drawable.icon_move_normal)
        sendClickStatistics("orginalpath")
    }

    /**
     * One extra goes out as a single extra, two or more as an expands array, and none sends
     * nothing.
     */
    private fun sendClickStatistics(vararg exs: String) {
        if (exs.size == 1) {
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                "space_tools",
                "tools_unhide_click",
                exs[0],
                false
            )
        } else if (exs.size > 1) {
            StatisticsReporter.getInstance().sendStatisticWithExpands(
                "space_tools",
                "tools_unhide_click",
                exs,
                false
            )
        }
    }

    private fun bindFixedPath(path: String) {
        findViewById<TextView>(R.id.textFixedPath).text =
            context.getString(R.string.storage_internal) + File.separator + File(path).name
    }

    /**
     * 绑定内外置标示
     */
    private fun showSdFixedPath(fileHideInfoList: List<HideFile>) {
        // Counts the files whose hiddenPath SpaceStorage.isHidden accepts. If all match, the type
        // is "2" and the row shows getHideDirectory. If only some match, both paths are shown and
        // the type is "3". If none match, the type is "1" and the text from bindFixedPath stays.
        // For example, 1 match out of 4 gives "3", and an empty list gives 0 == 0, so "2".
        val result = mutableListOf<HideFile>()
        fileHideInfoList.forEach {
            if (SpaceStorage.isHidden(File(it.hiddenPath))) {
                result.add(it)
            }
        }
        if (result.size == fileHideInfoList.size) { //全部解隐到外部存储
            hideStorageType = "2"
            findViewById<TextView>(R.id.textFixedPath).text =
                SpaceStorage.getHideDirectory(context, SpaceStorage.hideDatabasePath)
        } else if (result.isNotEmpty()) {   //解隐多个文件解隐到不同的位置
            findViewById<TextView>(R.id.textFixedPath).text =
                String.format(
                    "%s\n%s",
                    SpaceStorage.hideDatabasePath,
                    SpaceStorage.getHideDirectory(context, SpaceStorage.hideDatabasePath)
                )
            hideStorageType = "3"
        } else {    //全部解隐到内部存储
            hideStorageType = "1"
        }
    }

    /**
     * 点击固定存储路径
     */
    private fun clickFixedAction(fileHideInfoList: List<HideFile>) {
        // The "1" set here is only a default, since showSdFixedPath recomputes hideStorageType
        // right away.
        isFixedSelect = true
        targetDirPath = SpaceStorage.hideDatabasePath
        hideStorageType = "1"
        showSdFixedPath(fileHideInfoList)
        findViewById<ImageView>(R.id.imageViewSelectOrigin).setImageResource(R.drawable.icon_move_normal)
        findViewById<ImageView>(R.id.imageViewSelectFixed).setImageResource(R.drawable.icon_move_select)
        sendClickStatistics("fixpath")
    }

    companion object {

        /**
         * Photos match only the first entry of actionTypes. Any unknown action gives "".
         */
        fun getFileType(actionType: String): String {
            // Checks run in order, so "action_video" gives "video"; photos are matched against the
            // first entry of SpaceStorage.actionTypes instead of a literal.
            return if (actionType == "action_audios") {
                "audio"
            } else if (actionType == "action_video") {
                "video"
            } else if (actionType == SpaceStorage.actionTypes[0]) {
                "photo"
            } else if (actionType == "action_doc") {
                "doc"
            } else {
                ""
            }
        }
    }

    private fun startIntentService(
        context: Context,
        actionType: String,
        isInTrash: Boolean,
        fileHideInfoList: List<HideFile>
    ) {
        // Declared first and assigned afterwards so that the object's own callback can refer to it
        // and unregister it.
        var unHideFileListener: ListenerManager.UnHideFileListener? = null
        unHideFileListener =
            object : ListenerManager.UnHideFileListener {
                override fun onTaskStarted(tag: String) {}

                override fun onProgress(tag: String, count: Int, totalCount: Int) {

                }

                // The listener stays registered until a matching tag arrives, so results with
                // other tags are ignored.
                override fun onUnHideFile(tag: String, count: Int) {
                    // only unhide results concern this dialog
                    if (tag != "unHideFileTag") {
                        return
                    }
                    // Success means every file was processed; for example, 4 of 5 is reported as
                    // "fail".
                    val allSuc: Boolean = count == fileHideInfoList.size
                    StatisticsReporter.getInstance().sendStatisticWithExpands(
                        "space_tools",
                        "tools_unhide_file_click",
                        arrayOf(getFileType(actionType), if (allSuc) "suc" else "fail"),
                        false
                    )
                    //解除该类型文件选择状态
                    AlbumDataManager.clearData()
                    // Order of steps: stop listening, close the progress dialog, notify the caller
                    // with the count, request the interstitial ad, then show the result prompt.
                    unHideFileListener?.let {
                        ListenerManager.unRegisterListener(
                            it
                        )
                        DialogManager.cancelDialogForLoading()
                        clickItemListener(count)
                        AdManager.instance.showInsertAd(context, AdConstants.AdScene.sceneOperateFileInsert)
                        showReminderDialog(count) {
                            confirmCallback?.invoke()
                        }
                    }
                }
            }
        // Registering before the service starts means the listener is already in place when the
        // service reports its result.
        ListenerManager.registerListener(unHideFileListener)
        Logger.log("UnHideFileDialog", "startIntentService$targetDirPath")
        OperationIntentService.startUnHideFile(
            context, actionType, isInTrash, targetDirPath, fileHideInfoList, isFixedSelect
        )
    }

    /**
     * Builds the success prompt with a 55dp icon and the given margins. In the trash it uses the
     * recover message; otherwise it uses the text of textViewDes when the origin was chosen (empty
     * targetDirPath) or textFixedDes when the fixed path was chosen.
     */
    fun showReminderDialog(count: Int, confirmCallback: () -> Unit) {
        val layoutParams = LinearLayout.LayoutParams(DensityUtils.dp2px(context, 55f), DensityUtils.dp2px(context, 55f))
        layoutParams.topMargin = DensityUtils.dp2px(context, 24f)
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 19f)
        // Declared before being built so that the confirm lambda can dismiss this same prompt.
        var dialog: CommonPromptDialog? = null
        val receiver = if (TextUtils.isEmpty(targetDirPath)) {
            findViewById<TextView>(R.id.textViewDes)
        } else {
            findViewById<TextView>(R.id.textFixedDes)
        }

        dialog = CommonPromptDialog.Builder(context)
            .setMessage(
                if (isInTrash) recoverFileSucceedMessage(context, count)
                else unHideFileSucceedMessage(
                    context,
                    count,
                    receiver.text.toString()
                )
            )
            .setIcon(ContextCompat.getDrawable(context, R.drawable.icon_copy_success))
            .setIconLayoutParams(layoutParams)
            .setCancelOnTouchOutside(true)
            .setConfirmButton(
                context.getString(R.string.DONE)
            ) { _: DialogInterface?, _: Int ->
                dialog?.dismiss()
                confirmCallback()
            }
            .create()
        safetyShowDialog(dialog)
    }
}
