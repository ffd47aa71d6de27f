/*
 * Lets the user pick a destination folder for an action type, then either reports the chosen path
 * or moves the selected files into it. The folder list comes from a LiveData query that is
 * re-observed between onStart and onStop. The list preselects the folder held in currentFileDir,
 * and the adapter's selection list drives the confirm button. On confirm, the code asks for free
 * space, then registers a ListenerManager listener and starts OperationIntentService. The
 * listener's progress and completion events update a HideProgressDialog and end in a
 * MoveProgressDialog. A create-folder dialog can stand in for this dialog and hands control back
 * to it.
 */
package com.talrobex.privacy.ui.activity.operation.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrobex.framework.utils.DirNameCache
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.AppContextHolder
import com.talrobex.hide.HideFilePaths
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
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
import com.talrobex.privacy.util.storage.StorageUtils
import com.talrobex.privacy.work.appconfig.PrivacySettings
import java.io.File

/**
 * A folder picker bound to one action type. selectItemInfoList, when non-empty, is the set of
 * files to move; otherwise the selections in AlbumDataManager are turned into HideFile entries.
 * clickItemListener receives the chosen folder's absolute path once the final reminder dialog is
 * confirmed.
 */
class SelectHideFileDialog(
    context: Context,
    isTakePhoto: Boolean = false,
    val actionType: String,
    currentSelectDirName: String? = null,
    val selectItemInfoList: MutableList<HideFile>? = null,
    private val clickItemListener: ((String) -> Unit)?
) : BaseCommonDialog(context) {
    /**
     * Absolute path of the folder that should appear checked. updateList compares it with each
     * row's absolute path, so it must be built the same way as those row paths to match.
     */
    private var currentFileDir = ""
    /**
     * Its selectModelList holds the checked folder at index 0, and confirm, the callbacks and the
     * service start all read that element.
     */
    private var moveToAdapter: MoveToAdapter? = null
    /**
     * Created only on the non-photo path. The transfer listener, the space-shortage dialog and the
     * completion handler dismiss it or update it through this field.
     */
    private var hideProgressDialog: HideProgressDialog? = null
    private var hiderFolderDialog: HiderAddFolderDialog? = null
    /**
     * Closures for the current folder LiveData and observer, so that onStart and onStop can attach
     * and detach whichever query was started last.
     */
    private var folderObserverRemover: (() -> Unit)? = null
    private var folderObserverAdder: (() -> Unit)? = null

    init {
        this.currentFileDir = ""
        // Runs after the property initializers, so init can assign currentFileDir and
        // moveToAdapter.
        init(context, actionType, isTakePhoto, currentSelectDirName)
    }

    /**
     * When a callback is set, confirm hands over the folder path and no files are moved.
     */
    interface OnChooseFolderCallback {
        fun onFolderChosen(selectedPath: String)
    }

    private var chooseFolderCallback: OnChooseFolderCallback? = null
    fun setFolderChooseCallback(callback: OnChooseFolderCallback) {
        chooseFolderCallback = callback
    }

    /**
     * Sizes the window to full width with wrapped height, and turns off cancel on touching outside
     * while keeping back-press cancel. It then picks the folder to preselect: with an action dir
     * of /root/photo and currentSelectDirName "Trip" this gives /root/photo/Trip; with no name it
     * uses the name cached for the action type, or "Default".
     */
    private fun init(
        context: Context,
        actionType: String,
        isTakePhoto: Boolean,
        currentSelectDirName: String?
    ) {
        Logger.log(TAG, "currentSelectDirName---$currentSelectDirName")
        setContentView(R.layout.item_center_move)
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val path = SpaceStorage.getActionDir(actionType)
        currentFileDir = if (!currentSelectDirName.isNullOrEmpty()) {
            "${path}${File.separator}${currentSelectDirName}"
        } else {
            "${path}${File.separator}${DirNameCache.getDirName(actionType, "Default")}"
        }
        // The first lambda runs on a selection change. It greys out and disables confirm when
        // nothing is selected; otherwise it enables confirm and caches the first selected folder's
        // name. The second lambda handles the add-folder row: it closes this dialog and opens the
        // create-folder dialog.
        moveToAdapter = MoveToAdapter(true, actionType, {
            moveToAdapter?.notifyDataSetChanged()
            if (moveToAdapter?.selectModelList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.textConfirm)
                    .setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                findViewById<TextView>(R.id.textConfirm).isEnabled = false
            } else {
                moveToAdapter?.selectModelList?.get(0)?.file?.name?.let {
                    DirNameCache.saveDirName(actionType, it)
                }
                findViewById<TextView>(R.id.textConfirm)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<TextView>(R.id.textConfirm).isEnabled = true
            }
            val expandMap = arrayOf(actionType, "select_folder")
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands(
                    "space_import",
                    "import_select_files_click", expandMap, false
                )
        }, {
            val expandMap = arrayOf(actionType, "new_folder")
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands(
                    "space_import",
                    "import_select_files_click", expandMap, false
                )
            DialogManager.safetyDismissDialog(windowContext, this)
            showCreateFolder(actionType, context)
        })
        // Confirm starts enabled whatever the selection is. The click handler therefore checks for
        // an empty selection itself and shows a toast.
        findViewById<TextView>(R.id.textConfirm)
            .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        findViewById<TextView>(R.id.textConfirm).isEnabled = true
        findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            Logger.log(TAG, "select dir")
            if (moveToAdapter?.selectModelList.isNullOrEmpty()) {
                ToastHelper.showToastAsync(context.resources.getString(R.string.select_album))
                return@setOnClickListener
            }

            val expandMap = arrayOf(actionType, "OK")
            StatisticsReporter.getInstance()
                .sendStatisticWithExpands(
                    "space_import",
                    "import_select_files_click", expandMap, false
                )

            // Caches the chosen name per action type so it can be preselected next time. The empty
            // fallback is not reached here because of the empty check above.
            DirNameCache.saveDirName(actionType, moveToAdapter?.selectModelList?.get(0)?.file?.name ?: "")

            Logger.log(TAG, "缓存文件夹名字" + DirNameCache.getSavedDirName(actionType))
            Logger.log(TAG, SpaceStorage.externalRoot)
            selectItemInfoList?.forEach { hideFile ->
                Logger.log(TAG, hideFile.path)
                Logger.log(TAG, hideFile.path.contains(SpaceStorage.externalRoot))
            }
            // Only the first file found in hidden storage is looked up, and the result is only
            // logged.
            val boolean =
                selectItemInfoList?.firstOrNull { SpaceStorage.isHidden(File(it.path)) }
            Logger.log(TAG, "boolean  $boolean")
            // A registered folder callback takes priority: no transfer starts, and this dialog is
            // closed either way.
            if (!(chooseFolderCallback == null)) {
                moveToAdapter?.selectModelList?.get(0)?.file?.absolutePath?.let {
                    chooseFolderCallback?.onFolderChosen(it)
                }
            } else {
                confirmAction(isTakePhoto, actionType, selectItemInfoList, context, false)
            }
            DialogManager.safetyDismissDialog(windowContext, this)
        }
        findViewById<MaxHeightRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = moveToAdapter
        updateList(context, actionType, moveToAdapter)
    }

    /**
     * The photo path shows no progress dialog. It starts the service at once, building HideFile
     * entries from the album selections on the current thread when no list was passed. The other
     * path shows a HideProgressDialog sized to the file count and waits for its start click, which
     * passes on isSelect.
     */
    private fun confirmAction(
        isTakePhoto: Boolean,
        actionType: String,
        selectItemInfoList: MutableList<HideFile>?,
        context: Context,
        isExtrSd: Boolean
    ) {
        Logger.log(TAG, "isExtrSd$isExtrSd")
        if (isTakePhoto) {
            val path = moveToAdapter?.selectModelList?.get(0)?.file?.absolutePath
            if (path == null) {
                return
            }
            when {
                !selectItemInfoList.isNullOrEmpty() -> {
                    startIntentService(context, path, actionType, true, selectItemInfoList)
                }
                else -> {
                    val fileSelectModels = AlbumDataManager.listSelectItem
                        .map { fileSelectModel ->
                            val uri = fileSelectModel.file.path
                            HideFile.create(
                                context, uri, path, SpaceStorage.toHideFileType(actionType)
                            )
                        }.toMutableList()
                    startIntentService(context, path, actionType, true, fileSelectModels)
                }
            }
        } else {
            // Used only to give the progress dialog a total count.
            val listModel =
                if (selectItemInfoList.isNullOrEmpty()) AlbumDataManager.listSelectItem else selectItemInfoList
            hideProgressDialog = HideProgressDialog(
                context, isTakePhoto, actionType, listModel.size, isExtrSd
            ) { isSelect ->
                val expandMap = arrayOf(actionType, "start")
                StatisticsReporter.getInstance()
                    .sendStatisticWithExpands(
                        "space_import",
                        "import_move_start_click", expandMap, false
                    )
                Logger.log(TAG, "Start---click")
                // The selection is read again at click time, so a change made while the progress
                // dialog was open is honoured; a null path starts nothing.
                val path = moveToAdapter?.selectModelList?.get(0)?.file?.absolutePath
                Logger.log(TAG, "Start---click---value$path")
                val dirPathName = moveToAdapter?.selectModelList?.get(0)?.file?.absolutePath
                dirPathName?.run {
                    if (!selectItemInfoList.isNullOrEmpty()) {
                        StatisticsReporter.getInstance()
                            .sendStatisticWithExtra(
                                "space_import",
                                "import_moving_show", actionType, false
                            )
                        startIntentService(context, this, actionType, isSelect, selectItemInfoList)
                    } else {
                        // Turning album selections into HideFile entries is done off the main
                        // thread, and the service is then started back on the UI thread.
                        ThreadUtils.runInBackground {
                            val fileSelectModels = AlbumDataManager.listSelectItem
                                .map { fileSelectModel ->
                                    val uri = fileSelectModel.file.path
                                    HideFile.create(
                                        context, uri, this, SpaceStorage.toHideFileType(actionType)
                                    )
                                }.toMutableList()
                            ThreadUtils.runOnUiThread {
                                startIntentService(
                                    context,
                                    this,
                                    actionType,
                                    isSelect,
                                    fileSelectModels
                                )
                            }
                        }
                    }
                }
            }

            DialogManager.safetyShowDialog(windowContext, hideProgressDialog)
            StatisticsReporter.getInstance()
                .sendStatisticWithExtra(
                    "space_import",
                    "import_move_start_show", actionType, false
                )
            // A dismissal without isClickConfirm counts as abandoning the import: it records a
            // cancel and shows a toast.
            hideProgressDialog?.setOnDismissListener {
                if (hideProgressDialog?.isClickConfirm == false) {
                    val expandMap = arrayOf(actionType, "cancel")
                    StatisticsReporter.getInstance()
                        .sendStatisticWithExpands(
                            "space_import",
                            "import_move_start_click", expandMap, false
                        )
                    // 未点击弹窗确认 && dialog dismiss
                    ToastHelper.showToastAsync(context.resources.getString(R.string.abandoned_import))
                }
            }
        }
    }

    /**
     * Splits the files by SpaceStorage.isHidden and totals their lengths. Hidden files are checked
     * against free space at spaceRoot, others against externalRoot. For example, 500 MB not hidden
     * with 200 MB free gives isExtrSd, extLack 300 MB and the tip "300 MB"; if hidden files also
     * lack 100 MB the tip is "300 MB/100 MB". On a shortage it shows SpaceHideFileResultDialog;
     * otherwise it starts the transfer.
     */
    private fun startIntentService(
        context: Context, path: String, actionType: String, isSelect: Boolean,
        selectItemInfoList: MutableList<HideFile>,
    ) {
        val hideFileSize = selectItemInfoList
            .filter { SpaceStorage.isHidden(File(it.path)) }
            .map { File(it.path).length() }
            .sum()
        Logger.log(TAG, SpaceStorage.formatSize(hideFileSize))
        val notHideFileSize = selectItemInfoList
            .filter { !SpaceStorage.isHidden(File(it.path)) }
            .map { File(it.path).length() }
            .sum()
        Logger.log(TAG, SpaceStorage.formatSize(notHideFileSize))
        // When hidden files exist but spaceRoot is empty, the free space stays 0, so the whole
        // hidden total is reported as lacking.
        val spaceOfTags = if (hideFileSize > 0 && SpaceStorage.spaceRoot.isNotEmpty()) {
            StorageUtils.getAvailableSize(SpaceStorage.spaceRoot)
        } else {
            0L
        }
        Logger.log(TAG, SpaceStorage.formatSize(spaceOfTags))
        val spaceOfExt = StorageUtils.getAvailableSize(SpaceStorage.externalRoot)
        Logger.log(TAG, SpaceStorage.formatSize(spaceOfExt))
        val isExtrSd =
            notHideFileSize > 0 && notHideFileSize > spaceOfExt
        val tagsNotEnoughSpace =
            hideFileSize > 0 && hideFileSize > spaceOfTags
        val extLack = if (isExtrSd) notHideFileSize - spaceOfExt else 0L
        val lack = if (tagsNotEnoughSpace) hideFileSize - spaceOfTags else 0L
        // 存储空间拼接
        val spaceTip = StringBuilder()
        if (extLack > 0) {
            spaceTip.append(SpaceStorage.formatSize(extLack))
            if (lack > 0) spaceTip.append("/")
        }
        if (lack > 0) {
            spaceTip.append(SpaceStorage.formatSize(lack))
        }
        if (isExtrSd || tagsNotEnoughSpace) {
            ThreadUtils.runOnUiThread {
                DialogManager.cancelDialogForLoading()
                ToastHelper.showToastAsync(context.resources.getString(R.string.space_deficiency))
                // Shown with the combined shortfall. Its callback closes the progress dialog,
                // which is still open on the non-photo path.
                SpaceHideFileResultDialog(
                    context,
                    spaceTip.toString(),
                    actionType,
                    SpaceStorage.formatSize(extLack + lack) ?: ""
                ) { DialogManager.safetyDismissDialog(context, hideProgressDialog) }.show()
            }
        } else {
            // 回调里需要用到监听自身，以便注销
            var listener: ListenerManager.MoveFileListener? = null
            // All events are filtered to the "hide_file_tag" task, so updates from other
            // operations sharing ListenerManager are ignored.
            listener = object : ListenerManager.MoveFileListener {
                override fun onTaskStarted(tag: String) {
                }

                override fun onProgress(tag: String, count: Int, totalCount: Int) {
                    if (tag != "hide_file_tag") return
                    hideProgressDialog?.updateUI(count, totalCount)
                }

                override fun onMoveFile(tag: String, count: Int, isSelect: Boolean) {
                    if (tag != "hide_file_tag") return
                    val expandMap = arrayOf(actionType, count.toString())
                    StatisticsReporter.getInstance()
                        .sendStatisticWithExpands(
                            "space_import",
                            "import_move_suc", expandMap, false
                        )
                    // The listener removes itself before any UI work, so one transfer ends at most
                    // once, and the album selection is cleared for the next import.
                    listener?.let {
                        ListenerManager.unRegisterListener(it)
                        DialogManager.safetyDismissDialog(windowContext, hideProgressDialog)
                        AlbumDataManager.listSelectItem.clear()
                        Logger.log(TAG, "interface actionSucceed")
                        // True when fewer or more files were moved than were requested; for
                        // example, 8 moved out of 10 gives true.
                        val isCopyAllSelect: Boolean = count != selectItemInfoList.size
                        val isVisible = SpaceStorage.isInitialized
                        // The five-star flag is set when the move was partial or when no
                        // interstitial was shown. Because of short-circuiting, the ad is tried
                        // only after a full move.
                        PrivacySettings.setCanShowFiveStarInImportFile(
                            isCopyAllSelect || !AdManager.getInstance().showInsertAd(
                                context,
                                AdConstants.AdScene.sceneOperateFileInsert
                            ))
                        PrivacySettings.setImportFileCount(PrivacySettings.getImportFileCount() + 1)
                        showReminderDialog(
                            count,
                            File(path).name,
                            isSelect,
                            isCopyAllSelect,
                            selectItemInfoList.size,
                            isVisible
                        ) {
                            // Reports the selected folder's path once the reminder is confirmed,
                            // or "" if the selection has since been cleared.
                            clickItemListener?.invoke(
                                moveToAdapter?.selectModelList?.get(0)?.file?.absolutePath ?: ""
                            )
                        }
                    }
                }
            }
            // Registered before the service starts, so progress events sent early in the task are
            // not lost.
            ListenerManager.registerListener(listener)
            OperationIntentService.startHideFile(context, actionType, path, isSelect, selectItemInfoList)
        }
    }

    /**
     * Passes the move outcome to MoveProgressDialog; confirmCallback runs from that dialog's
     * confirm action.
     */
    private fun showReminderDialog(
        moveToSize: Int,
        moveToName: String,
        isSelect: Boolean,
        isCopyAllSelect: Boolean,
        totalSize: Int,
        isVisible: Boolean,
        confirmCallback: () -> Unit
    ) {
        val dialog = MoveProgressDialog(
            context, actionType, moveToName, isSelect, isCopyAllSelect,
            isVisible, moveToSize, totalSize,
        ) { confirmCallback.invoke() }
        DialogManager.safetyShowDialog(windowContext, dialog)
    }

    /**
     * Replaces this dialog with HiderAddFolderDialog, worded for albums on photo or video actions
     * and for folders otherwise. Cancel brings this dialog back unchanged. On success the new
     * folder becomes currentFileDir, the list is queried again so that folder is checked, and this
     * dialog is shown again.
     */
    private fun showCreateFolder(dirName: String, context: Context) {
        val title = context.getString(
            if (SpaceStorage.isPhotoOrVideoAction(dirName)) R.string.popup_add_new else R.string.popup_add_new_folder
        )
        val message = context.getString(
            if (SpaceStorage.isPhotoOrVideoAction(dirName)) R.string.new_album_info else R.string.new_folder_info
        )
        hiderFolderDialog = HiderAddFolderDialog.Builder(context)
            .setFolderKey(dirName)
            .setTitle(title)
            .setMessage(message)
            .setCancelListener { _, _ ->
                DialogManager.safetyDismissDialog(windowContext, hiderFolderDialog)
                DialogManager.safetyShowDialog(windowContext, this)
            }
            .setCreateCallback(object : HiderAddFolderDialog.FolderOperateCallback {
                override fun OnFolderOperateSuccess(currDir: String) {
                    // Cleared first so the rebuilt list leaves only the new folder selected.
                    moveToAdapter?.selectModelList?.clear()
                    currentFileDir =
                        "${SpaceStorage.getActionDir(dirName)}${File.separator}${currDir}"
                    DialogManager.safetyDismissDialog(windowContext, hiderFolderDialog)

                    updateList(context, dirName, moveToAdapter)
                    DialogManager.safetyShowDialog(windowContext, this@SelectHideFileDialog)
                }
            }).build()
        DialogManager.safetyShowDialog(windowContext, hiderFolderDialog)
    }

    companion object {
        const val TAG = "SelectHideFileDialog"
    }

    /**
     * Observes with the context cast to BaseActivity, so the context must be one or the cast
     * throws. Each call replaces the previous observer; observers are tied to that activity's lifecycle.
     */
    private fun updateList(context: Context, dirName: String, adapter: MoveToAdapter?) {
        // Reserved names are dropped from the results. If the preselected folder's name is not
        // among the rest, the first folder in query order becomes the preselection before sorting;
        // for example, with a missing "Default" and results [A, B], A is checked. The last row is
        // an add-album or add-folder entry.
        val key = SpaceStorage.toHideFileType(dirName)
        observeFolders(
            AppContextHolder.queryFolders(key), context as BaseActivity<*>, Observer {
                it?.let {
                    val filterLockFile =
                        it.filter { entry -> entry.name !in SpaceStorage.reservedNames }
                    val currentFile = File(currentFileDir)
                    // Matches on the folder name alone, so any parent path in currentFileDir is
                    // ignored here.
                    val currentEntry = filterLockFile.find { file -> file.name == currentFile.name }
                    if (currentEntry == null && filterLockFile.isNotEmpty()) {
                        currentFileDir = HideFilePaths.getTargetFolderPath(
                            this@SelectHideFileDialog.context, false, filterLockFile.first().name, key
                        )
                    }
                    // Cleared on every emission, so a refreshed query never leaves a duplicate or
                    // stale selection.
                    adapter?.selectModelList?.clear()
                    val data = mutableListOf<Any>()
                    // Rows are newest modified first. The adapter's selection is rebuilt from the
                    // checked rows, and confirm is enabled for them.
                    data.addAll(filterLockFile.sortedByDescending { file -> file.modifiedTime }
                        .map { file ->
                            val filePath =
                                HideFilePaths.getTargetFolderPath(this@SelectHideFileDialog.context, false, file.name, key)
                            val itemFile = File(filePath)
                            val isChecked = currentFileDir == itemFile.absolutePath
                            val fileSelectModel =
                                MoveFileModel(itemFile, isChecked)
                            if (isChecked) {
                                adapter?.selectModelList?.add(fileSelectModel)
                                findViewById<TextView>(R.id.textConfirm).isEnabled = true
                                findViewById<TextView>(R.id.textConfirm)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.colorPrimary
                                        )
                                    )
                            }
                            fileSelectModel
                        })
                    // Always the final row, after the folder rows, worded by whether the action is
                    // photo or video.
                    if (SpaceStorage.isPhotoOrVideoAction(dirName)) {
                        data.add(AddFolderModel(context.getString(R.string.new_album)))
                    } else {
                        data.add(AddFolderModel(context.getString(R.string.add_folder)))
                    }
                    adapter?.setData(data)
                }
            })
    }

    /**
     * Detaches the previous query's observer first, so at most one folder observer from this
     * dialog stays registered. It then stores closures for this pair and attaches right away.
     */
    private fun <T> observeFolders(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        folderObserverRemover?.invoke()
        folderObserverAdder = { liveData.observe(owner, observer) }
        folderObserverRemover = { liveData.removeObserver(observer) }
        folderObserverAdder?.invoke()
    }

    /**
     * Attaches the stored observer again when the dialog returns; LiveData then delivers its
     * latest value, which refreshes the list.
     */
    override fun onStart() {
        super.onStart()
        folderObserverAdder?.invoke()
    }

    /**
     * Detached before the base stop runs, so emissions stop reaching the list while the dialog is
     * stopped.
     */
    override fun onStop() {
        folderObserverRemover?.invoke()
        super.onStop()
    }
}
