package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.video.cap.common.Callback
import com.talrobex.privacy.hidefile.FileHideBackup
import n.d.a.k.d_2
import n.d.a.k.b_2
import java.io.File

/**
 * When m() is true, hidden files are synced between sourceDir and targetDir using backupMap.
 * Otherwise restoreSource is restored to restoreTarget.
 */
class ImageOperationListener(
    private val context: Context,
    private val sourceDir: File,
    private val targetDir: File,
    private val backupMap: HashMap<String, FileHideBackup>,
    private val restoreSource: File,
    private val restoreTarget: File,
    private val callback: Callback<Boolean>
) : d_2 {
    override fun a(operation: b_2) {
        Logger.log("OperationImageUtils", "isCompletedSuccess---${operation.m()}")
        if (operation.m()) {
                albumFolderHelper.syncHiddenFiles(
                    context,
                    sourceDir,
                    targetDir,
                    backupMap
                )
        } else {
            albumFolderHelper.restoreFiles(context, restoreSource, restoreTarget)
        }
        // The callback receives m() only after the chosen branch has finished.
        callback.onResult(operation.m())
    }
}
