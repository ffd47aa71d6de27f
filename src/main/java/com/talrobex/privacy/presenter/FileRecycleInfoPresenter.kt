/*
 * Binds one hidden or recycled file to a list row, showing a thumbnail or type icon, name, time,
 * size, a selection mark and a backup status icon. Each bind reads the adapter's single-choice
 * flag and the shared selection list, so a tap either toggles the file in that list and reports it
 * through clickItemListener, or opens the file. A long press switches the adapter into
 * single-choice mode and selects the row. Opening checks free space, copies the file into
 * SpaceStorage.nomediaPath on a background thread, then starts a view intent on the main thread
 * only if some activity resolves it.
 */
package com.talrobex.privacy.presenter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.HideFileUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.adaptermvp.operationimage.OperationImageBasePresenter
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.operation.dialog.SpaceHideFileResultDialog
import com.talrobex.privacy.ui.adapter.operation.OperationAdapter
import com.talrobex.privacy.util.DateFormatUtil
import com.talrobex.privacy.util.ToastHelper
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.stats.SpaceStorage
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.util.storage.FileIconUtils
import com.talrobex.privacy.util.storage.StorageUtils
import com.talrobex.privacy.view.FileDirInfoView
import java.io.File

/**
 * selectItemInfoList is shared with the caller and mutated here, so each selection change in a row
 * is visible to the adapter's owner; clickItemListener receives (isLongClick, file, isAdd) after
 * each change.
 */
class FileRecycleInfoPresenter(view: FileDirInfoView,
                               val actionType: String,
                               private val adapter: OperationAdapter,
                               private val selectItemInfoList: MutableList<HideFile>,
                               private val clickItemListener: (isLongClick: Boolean,
                                                               hideFile: HideFile,
                                                               isAdd: Boolean) -> Unit) : BaseDataPresenter<FileDirInfoView, HideFile>(view) {

    companion object {
        const val TAG = "FileRecycleInfoPresenter"
    }

    override fun bind(hideFile: HideFile) {


        // A result of -1 means no icon is mapped for the extension, so the file path itself is
        // handed to Glide to decode a preview; any other value is a drawable resource loaded
        // instead.
        val fileType = FileIconUtils.getIconRes(hideFile.extension)
        val requestBuilder = if (fileType == -1) {
            Glide.with(view.context)
                .load(hideFile.path)
        } else {
            Glide.with(view.context)
                .load(
                    fileType
                )
        }

        requestBuilder.into(view.findViewById<ImageView>(R.id.imageView))
        view.findViewById<TextView>(R.id.textViewTitle).text = hideFile.name
        Logger.log(TAG, hideFile.name)
        val currentTimeMillis = System.currentTimeMillis()
        view.findViewById<TextView>(R.id.textViewDesc).text = DateFormatUtil.formatTime(hideFile.time)
        // The size is read from disk on every bind rather than taken from the HideFile, and
        // File.length gives 0 for a missing file, which then prints as "0 B".
        view.findViewById<TextView>(R.id.textViewSize).text = byteToMB(File(hideFile.path).length())

        // Selection mark, listeners and backup icon all depend on adapter.isSingleChoice as it is
        // at bind time, so rows bound before a mode change keep their old behaviour until rebound.
        setSelectStatus(hideFile)

        setOnClickEvent(hideFile)

        updateCloudStateImage(hideFile)

        Logger.log(OperationImageBasePresenter.tag, "测试数据$hideFile")

        Logger.log(OperationImageBasePresenter.tag, "测试数据$actionType----${SpaceStorage.isPhotoOrVideoAction(actionType)}")

    }

    private fun setOnClickEvent(data: HideFile) {
        // In single-choice mode a tap only toggles selection and long press is cleared, so the row
        // cannot open the file or re-enter the long-press path.
        if (adapter.isSingleChoice) {
            view.setOnClickListener {
                toggleSelect(data, false)
            }
            view.setOnLongClickListener(null)
            val imageViewSelect = view.findViewById<ImageView>(R.id.imageViewSelect)
            imageViewSelect.setVisible()
        } else {

            val imageViewSelect = view.findViewById<ImageView>(R.id.imageViewSelect)
            imageViewSelect.setGone()

            view.setOnClickListener {
                // For the action type at SpaceStorage.actionTypes[5] a normal tap does nothing.
                if (actionType != SpaceStorage.actionTypes[5]) {
                    openWithIntent(data)
                }

            }

            // The long press reports a statistic, flips the adapter into single-choice mode and
            // selects this file with isLongClick true, so the listener can tell this first
            // selection apart from later taps.
            view.setOnLongClickListener {
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra(
                        "space",
                        "recycle_list_click", "long_press", false
                    )
                adapter.isSingleChoice = true
                toggleSelect(data, true)
                // The backup icon is hidden right away because updateCloudStateImage hides it in
                // single-choice mode anyway, but would only run on the next bind.
                view.findViewById<ImageView>(R.id.backup_up).setGone()
                // Returning true consumes the event so no normal click follows the long press.
                true
            }
        }
    }

    /**
     * Adds or removes the file from the shared selection and reports it to clickItemListener.
     */
    private fun toggleSelect(data: HideFile, isLongClick: Boolean) {
        // remove returns true only when the file was already selected, so isAdd is its negation: a
        // selected file is dropped (isAdd false), an unselected one is appended (isAdd true).
        val isAdd = !selectItemInfoList.remove(data)
        if (isAdd) {
            selectItemInfoList.add(data)
        }
        setSelectStatus(data)
        clickItemListener(isLongClick, data, isAdd)
    }

    private fun setSelectStatus(data: HideFile) {
        // Only in single-choice mode is the mark drawn, checked when the file is in the shared
        // list and unchecked otherwise; outside that mode it is hidden.
        if (adapter.isSingleChoice) {
            if (selectItemInfoList.contains(data)) {
                view.findViewById<ImageView>(R.id.imageViewSelect)
                    .setImageResource(R.drawable.icon_move_select)
            } else {
                view.findViewById<ImageView>(R.id.imageViewSelect)
                    .setImageResource(R.drawable.icon_move_normal)
            }
        } else {
            view.findViewById<ImageView>(R.id.imageViewSelect).setGone()
        }
    }

    private fun updateCloudStateImage(data: HideFile) {
        //该条文件是否任务队列中还是上传数据库中
        if (TextUtils.equals(actionType, "action_recycle")) {
            // Recycle-bin rows never show a backup state, and the icon's visibility is left as it
            // is.
            return
        }
        val cloudTaskInfo = AlbumHelper.AlbumFolderHelper.getMediaType(data.path)



        // The icon is shown only for a nonzero state outside single-choice mode; state 1 gets the
        // running icon, 3 and 4 the complete icon, any other nonzero value the error icon.
        if (cloudTaskInfo != 0 && !adapter.isSingleChoice) {
            view.findViewById<ImageView>(R.id.backup_up).setVisible()
            when (cloudTaskInfo) {
                1 -> {     //running

                    view.findViewById<ImageView>(R.id.backup_up)
                        .setImageResource(R.drawable.ic_backup_runing)

                }

                3 -> {

                    view.findViewById<ImageView>(R.id.backup_up)
                        .setImageResource(R.drawable.ic_backup_complete)
                }

                4 -> {

                    view.findViewById<ImageView>(R.id.backup_up)
                        .setImageResource(R.drawable.ic_backup_complete)
                }
                else -> {

                    view.findViewById<ImageView>(R.id.backup_up)
                        .setImageResource(R.drawable.ic_backup_error)
                }
            }
        } else {
            view.findViewById<ImageView>(R.id.backup_up).setGone()
        }
    }


    private fun getUri(context: Context?, intent: Intent, file: File): Uri? {
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a content URI is required, built with the authority
            // "<packageName>.provider", so a matching FileProvider must be declared; without a
            // context no URI can be built and null is returned.
            if (context == null) return null
            uri = FileProvider.getUriForFile(
                context, "${context.packageName}" + ".provider", file
            )
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            // Below N a plain file URI is used and no grant flag is added here.
            uri = Uri.fromFile(file)
        }



        return uri

    }

    private fun openWithIntent(data: HideFile) {


        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The read grant lets the chosen viewer open the content URI built later in getUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS)
        }

        val fileType = HideFileUtils.getFileType(data.extension)
        Logger.log(TAG, fileType)

        Logger.log("FileRecycleInfoPresenter", File(data.path))
        Logger.log("FileRecycleInfoPresenter", File(data.path.replace(".1","")).absolutePath)

        val filename =
            SpaceStorage.nomediaPath
        val file = File(filename)
        // The destination directory is created before its free space is measured.
        if (!file.exists()) file.mkdirs()

        val availableSize: Long = StorageUtils.getAvailableSize(SpaceStorage.nomediaPath)


        var necessarySize = File(data.path).length()
        Logger.log("FileRecycleInfoPresenter", necessarySize)
        Logger.log("FileRecycleInfoPresenter", availableSize)

        // size is the shortfall in bytes, e.g. a 120 MB file with 100 MB free gives 20 MB; it is
        // only shown when positive.
        val size = necessarySize - availableSize

        val necessaryNotStr: String = SpaceStorage.formatSize(size) ?: ""



        // When the file is larger than the free space, no copy is made and a result dialog shows
        // the shortfall instead.
        if (necessarySize > availableSize) {


            SpaceHideFileResultDialog(
                view.context, "$necessaryNotStr" + "/", actionType,
                SpaceStorage.formatSize(size) ?: "",
                true
            ) {

            }.show()

        } else {
            // The copy runs off the main thread because the file may be large; the intent is
            // filled in there and handed back to the main thread to start.
            ThreadUtils.runInBackground {

                // An empty display name falls back to the file name taken from the stored path.
                val destinationFileName =
                    if (data.name.isEmpty()) File(data.path).name else data.name
                val destinationPath = SpaceStorage.nomediaPath

                val outputFile =
                    FileExtensionUtils.copyFile(data.path, destinationPath, destinationFileName, "")
                // If copyFile returns null nothing further happens: no intent is started and no
                // message is shown.
                outputFile?.run {

                    val uri = getUri(view.context, intent, this)

                    SpaceStorage.typeSizes.forEach { value ->
                        if (value.value.contains(fileType)) {
                            when (value.key) {
                                SpaceStorage.actionTypes[2] -> {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // From Lollipop the viewer opens as its own document task;
                                        // below it the flags are replaced, dropping the read grant
                                        // added earlier.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                                    } else {
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME or Intent.FLAG_ACTIVITY_NEW_TASK
                                    }

                                    intent.setDataAndType(uri, "text/*")
                                }

                                SpaceStorage.actionTypes[3] -> {

                                    intent.setDataAndType(uri, "audio/*")
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            }
                        }
                    }

                    // Resolution and startActivity run on the main thread, and a toast asks the
                    // user to install an app when nothing matches.
                    ThreadUtils.runOnMainThread {


                        val resolveinfoList = getAppsForIntent(view.context, intent)
                        if (resolveinfoList == null || resolveinfoList.isEmpty()) {
                            ToastHelper.showToastAsync(view.context.getString(R.string.please_install_app))
                        } else {
                            view.context.startActivity(intent)
                        }
                    }


                }
            }

        }


    }


    private fun toggleSelect(data: HideFile, isLongClick: Boolean, isHide: Boolean = true) {
        if (selectItemInfoList.contains(data)) {
            selectItemInfoList.remove(data)
            view.findViewById<ImageView>(R.id.imageViewSelect)
                .setImageResource(R.drawable.icon_move_normal)
            clickItemListener.invoke(isLongClick, data, false)
        } else {
            selectItemInfoList.add(data)
            view.findViewById<ImageView>(R.id.imageViewSelect)
                .setImageResource(R.drawable.icon_move_select)
            clickItemListener.invoke(isLongClick, data, true)
        }
    }


    /**
     * Queries activities with MATCH_DEFAULT_ONLY, the same set that startActivity can launch for
     * an implicit intent, and logs each package; the list is returned as is, possibly empty.
     */
    fun getAppsForIntent(context: Context, intent: Intent): List<ResolveInfo>? {
        val packageManager: PackageManager = context.packageManager
        val apps: List<ResolveInfo> =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (item in apps) {
            Logger.print("resolve info:" + item.activityInfo.packageName)
        }
        return apps
    }

    /**
     * Uses 1024-based units, picks the largest unit reached and drops the decimal above 100 in MB
     * or KB: 1536 bytes gives "1.5 KB", 150 × 1024 × 1024 bytes gives "150 MB".
     */
    private fun byteToMB(fileSize: Long): String {
        val kb = 1024
        val mb = kb * kb
        val gb = kb * mb
        var size = ""
        // gb is 1073741824, which still fits in an Int, and is widened for the comparison with the
        // Long size.
        if (fileSize >= gb) {
            size = String.format("%.1f GB", fileSize.toFloat() / gb)
        } else if (fileSize >= mb) {
            val f = fileSize.toFloat() / mb

            size = String.format(if (f > 100) "%.0f MB" else "%.1f MB", f)
        } else if (fileSize > kb) {
            // The KB branch needs strictly more than 1024, so exactly 1024 bytes prints as "1024
            // B" while exactly 1 MB prints as "1.0 MB".
            val f = fileSize.toFloat() / kb


            size = String.format(if (f > 100) "%.0f KB" else "%.1f KB", f)
        } else size = String.format("%d B", fileSize)
        return size
    }


}
