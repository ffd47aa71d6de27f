/*
 * Shows a bottom dialog where the user picks a destination folder or album for hidden files and
 * then starts the move. Construction builds the views and the adapter, then subscribes to the
 * hidden-folder LiveData for the action's file type. Each emission rebuilds the rows, chooses a
 * preselected folder and refreshes the confirm button. The subscription is kept in stored start
 * and stop lambdas, so onStart and onStop can attach and detach it. Confirm registers a
 * ListenerManager listener and then starts OperationIntentService. Creating a folder hides this
 * dialog, shows HiderAddFolderDialog and reopens this dialog with the new folder selected.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrobex.framework.utils.AdLogUtils
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.HidePathUtils
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseAdapterItem
import com.talrobex.privacy.hider.dialog.HiderAddFolderDialog
import com.talrobex.privacy.model.AddFolderModel
import com.talrobex.privacy.model.MoveFileModel
import com.talrobex.privacy.ui.activity.importfile.AlbumDataManager
import com.talrobex.privacy.ui.activity.operation.service.ListenerManager
import com.talrobex.privacy.ui.activity.operation.service.OperationIntentService
import com.talrobex.privacy.ui.adapter.operation.MoveToAdapter
import com.talrobex.privacy.ui.widget.MaxHeightRecyclerView
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import java.io.File

/**
 * actionType selects both the album or folder wording and the hidden file type that is listed. The
 * first entry of fileHideInfoList fixes the source folder. clickItemListener runs once the move
 * service reports "moveFileDirTag".
 */
class MoveFileDialog(
    context: Context,
    val actionType: String,
    fileHideInfoList: List<HideFile>,
    private val clickItemListener: () -> Unit
) : BaseCommonDialog(context) {

    companion object {
        const val TAG = "MoveFileDialog"
    }

    private var adapter: MoveToAdapter? = null
    private var folderDialog: HiderAddFolderDialog? = null
    /**
     * Holds the name of the first file's parent directory. It is left out of the list and passed
     * on to folder creation.
     */
    private var currentFileDir = ""
    /**
     * Holds the name of a folder just created here. When it is set, the row with that name is
     * selected on rebuild; while it is empty, the last folder is selected instead.
     */
    private var preSelectDir = ""
    /**
     * Both lambdas stay null until observeList runs, so onStart and onStop do nothing before the
     * first subscription.
     */
    private var startObserving: (() -> Unit)? = null
    private var stopObserving: (() -> Unit)? = null

    /**
     * Detaches the previous observer before storing the new pair. Without this, each updateList
     * call, including the one after a folder is created, would stack another observer on the
     * LiveData.
     */
    private fun <T> observeList(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        stopObserving?.invoke()
        startObserving = { liveData.observe(owner, observer) }
        stopObserving = { liveData.removeObserver(observer) }
        startObserving?.invoke()
    }

    /**
     * Enables confirm only when the adapter holds a selection. A null adapter counts as empty, so
     * confirm stays disabled.
     */
    private fun updateConfirm() {
        if (adapter?.selectModelList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textConfirm)
                .setTextColor(ContextCompat.getColor(context, R.color.color_a7b5da))
            findViewById<TextView>(R.id.textConfirm).isEnabled = false
        } else {
            findViewById<TextView>(R.id.textConfirm)
                .setTextColor(ContextCompat.getColor(context, R.color.color_64BCFF))
            findViewById<TextView>(R.id.textConfirm).isEnabled = true
        }
    }

    /**
     * Reads index 0 of fileHideInfoList, so the list must not be empty.
     */
    private fun init(context: Context, fileHideInfoList: List<HideFile>) {
        setContentView(R.layout.item_bottom_move)
        // The window is full width and only as tall as its content, and gravity anchors it to the
        // bottom of the screen.
        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
            findViewById<TextView>(R.id.textView)
                .text = context.resources.getString(R.string.move_to_album)
        } else {
            findViewById<TextView>(R.id.textView)
                .text = context.resources.getString(R.string.move_to_folder)
        }
        val firstFile = File(fileHideInfoList[0].logicPath)
        currentFileDir = firstFile.parentFile?.name ?: return
        // The first callback runs whenever the selection changes. The second runs when the
        // add-folder row is tapped.
        adapter = MoveToAdapter(false, actionType, { selectModel ->
            adapter?.notifyDataSetChanged()
            if (adapter?.selectModelList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.textConfirm)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_a7b5da))
                findViewById<TextView>(R.id.textConfirm).isEnabled = false
            } else {
                sendClickStatistics("select_folder")
                findViewById<TextView>(R.id.textConfirm)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_64BCFF))
                findViewById<TextView>(R.id.textConfirm).isEnabled = true
            }
        }, {
            // Dismisses before the create dialog opens. OnFolderOperateSuccess calls show() again,
            // and a cancelled creation does not.
            dismiss()
            showCreateFolder(context, currentFileDir)
            sendClickStatistics("new_folder")
        })
        findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
            sendClickStatistics("cancel")
        }
        findViewById<TextView>(R.id.textConfirm)
            .setTextColor(ContextCompat.getColor(context, R.color.color_a7b5da))
        findViewById<TextView>(R.id.textConfirm).isEnabled = false
        // Dismisses first, then checks the selection as a guard before any work starts.
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            dismiss()
            if (adapter?.selectModelList.isNullOrEmpty()) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.select_album))
                return@setOnClickListener
            }
            // The progress dialog is closed by the service listener when "moveFileDirTag" arrives.
            showCommonProgressDialog()
            startIntentService(context, fileHideInfoList)
            sendClickStatistics("confirm")
        }
        findViewById<MaxHeightRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = adapter
        updateList(context, actionType, adapter, currentFileDir)
    }

    private fun showCreateFolder(
        context: Context,
        currentDir: String
    ) {
        safetyShowDialog(HiderAddFolderDialog.Builder(context)
            .setFolderKey(actionType)
            .setTitle(
                context.getString(
                    if (SpaceStorage.isPhotoOrVideoAction(
                            actionType
                        )
                    ) R.string.popup_add_new else R.string.popup_add_new_folder
                )
            )
            .setMessage(
                context.getString(
                    if (SpaceStorage.isPhotoOrVideoAction(
                            actionType
                        )
                    ) R.string.new_album_info else R.string.new_folder_info
                )
            )
            .setCancelListener(DialogInterface.OnClickListener { _, _ ->
                folderDialog?.dismiss()
            })
            .setCreateCallback(object : HiderAddFolderDialog.FolderOperateCallback {
                // Sets preSelectDir before updateList runs, so the rebuilt list selects the new
                // folder by its name.
                override fun OnFolderOperateSuccess(createFolder: String) {
                    preSelectDir = createFolder
                    folderDialog?.dismiss()
                    updateList(context, actionType, adapter, currentDir)
                    show()
                }
            })
            .build()
            .also { folderDialog = it })
    }

    /**
     * The listener is registered before the service starts, so it is already in place when the
     * service reports.
     */
    private fun startIntentService(context: Context, list: List<HideFile>) {
        val serviceListener = object : ListenerManager.IntentServiceListener {
            override fun onTaskStarted(tag: String) {
                when (tag) {
                    "moveFileDirTag" -> {
                        ToastHelper.showToastAsync(
                            context.getString(
                                R.string.move_file_success
                            )
                        )
                        AlbumDataManager.clearData()
                        // The listener removes itself, so a later move does not call back into
                        // this dialog.
                        ListenerManager.unRegisterListener(this)
                        dismissCommonProgressDialog()
                        clickItemListener.invoke()
                    }
                }
            }

            override fun onProgress(tag: String, total: Int, current: Int) {
            }
        }
        ListenerManager.registerListener(serviceListener)
        // Only the first selected model is used, and only its folder name is sent. An empty
        // selection sends an empty string.
        val fileDir = adapter?.selectModelList?.get(0)?.file?.name ?: ""
        OperationIntentService.startMoveFileDir(context, actionType, fileDir, list)
    }

    /**
     * One extra goes through sendStatisticWithExtra, and several go through
     * sendStatisticWithExpands. An empty call sends nothing.
     */
    private fun sendClickStatistics(vararg extra: String) {
        if (extra.size == 1) {
            StatisticsReporter.getInstance().sendStatisticWithExtra(
                "space_tools",
                "tools_move_click",
                extra[0],
                false
            )
        } else if (extra.size > 1) {
            StatisticsReporter.getInstance().sendStatisticWithExpands(
                "space_tools",
                "tools_move_click",
                extra,
                false
            )
        }
    }

    /**
     * The context is cast to ComponentActivity to act as lifecycle owner, so any other context
     * type throws here.
     */
    private fun updateList(
        context: Context,
        actionType: String,
        moveToAdapter: MoveToAdapter?,
        excludeName: String
    ) {

        val fileType = SpaceStorage.toHideFileType(actionType)
        observeList(
            HidePathUtils.getFileLiveData(
                fileType
            ),
            context as ComponentActivity,
            Observer { dataList ->
                dataList?.let {
                    // Drops the source folder and reserved names. For example, if the files sit in
                    // "Trip", the "Trip" row is not offered.
                    val filter = it.filter { info ->
                        info.folderName != excludeName
                                && !SpaceStorage.reservedNames.contains(info.folderName)
                    }
                    val modelList = mutableListOf<BaseAdapterItem>()
                    modelList.addAll(
                        filter.map { fileEntry ->
                            val filePath = HideFilePaths.getTargetFolderPath(
                                context,
                                false,
                                fileEntry.folderName,
                                fileType
                            )
                            val file = File(filePath)
                            val moveFileModel = MoveFileModel(file)
                            // A match replaces the whole selection with this row's model, so a
                            // newly created folder wins over any earlier choice.
                            if (file.name == preSelectDir) {
                                moveToAdapter?.selectModelList?.clear()
                                moveToAdapter?.selectModelList?.add(moveFileModel)
                            }
                            moveFileModel
                        }
                    )
                    // The cast holds because only MoveFileModel rows have been added at this
                    // point. The add row is appended after this log.
                    AdLogUtils.debug(
                        TAG,
                        modelList.map { item ->
                            (item as MoveFileModel).checked
                        })
                    // The add row always comes last, after every folder row.
                    if (SpaceStorage.isPhotoOrVideoAction(actionType)) {
                        modelList.add(AddFolderModel(context.getString(R.string.new_album)))
                    } else {
                        modelList.add(AddFolderModel(context.getString(R.string.add_folder)))
                    }
                    // With no pending created folder, the last folder row is selected. For folders
                    // A, B and C, C is preselected. If there are no folder rows, the existing
                    // selection is left as it was.
                    if (preSelectDir.isEmpty()) {
                        val lastFolder = modelList.lastOrNull { item -> item is MoveFileModel }
                        if (lastFolder is MoveFileModel) {
                            moveToAdapter?.selectModelList?.clear()
                            moveToAdapter?.selectModelList?.add(lastFolder)
                        }
                    }
                    // setData runs before updateConfirm, so the button reflects the selection
                    // chosen above.
                    moveToAdapter?.setData(modelList)
                    updateConfirm()
                }
            }
        )
        // Sets the button state at once, before any LiveData emission has arrived.
        updateConfirm()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        sendClickStatistics("cancel")
    }

    /**
     * Reattaches the current observer whenever the dialog becomes visible again, for example on
     * show() after folder creation.
     */
    override fun onStart() {
        super.onStart()
        startObserving?.invoke()
    }

    override fun onStop() {
        // Detaches before super.onStop, so no rebuild runs while the dialog is hidden.
        stopObserving?.invoke()
        super.onStop()
    }

    /**
     * This init block sits after all property declarations, so the fields above are initialized
     * before init() uses them.
     */
    init {
        init(context, fileHideInfoList)
    }
}
