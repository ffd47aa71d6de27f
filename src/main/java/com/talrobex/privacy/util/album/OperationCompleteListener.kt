/*
 * Handles the end of a greenDAO async operation. On success it clears away leftover source and
 * target files. It then closes the loading dialog and passes the success flag to the caller's
 * lambda.
 */
package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.hide.DocumentsUtils
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import kotlin.jvm.internal.Ref
import java.io.File
import org.greenrobot.greendao.async.AsyncOperationListener
import org.greenrobot.greendao.async.AsyncOperation

/**
 * When isCompletedSucessfully is true, deletes the source and, without SD-card permission, the target. The loading
 * dialog is dismissed in every case.
 */
class OperationCompleteListener(
    private val sourceRef: Ref.ObjectRef<File>,
    private val targetRef: Ref.ObjectRef<File?>,
    private val context: Context,
    private val callback: (Boolean) -> Unit
) :
    AsyncOperationListener {
    override fun onAsyncOperationCompleted(operation: AsyncOperation) {
        Logger.log("OperationImageUtils", "isCompletedSucessfully---${operation.isCompletedSucessfully}")
        if (operation.isCompletedSucessfully) {
            if (sourceRef.element.exists()) {
                FileExtensionUtils.deleteFile(sourceRef.element)
            }
            // The target is removed only if it exists and SD-card permission is needed, both as a
            // plain file and through DocumentsUtils.
            if(targetRef.element?.exists() == true && DocumentsUtils.needsSdcardPermission(context)){
                FileExtensionUtils.deleteFile(targetRef.element!!)
                DocumentsUtils.deleteFile(context,targetRef.element!!)
            }
        }
        // Dismissed before the callback, whatever isCompletedSucessfully returned.
        DialogManager.cancelDialogForLoading()
        // On failure nothing is deleted and the lambda receives false.
        callback(operation.isCompletedSucessfully)
        Logger.log("OperationImageUtils", "setListenerMainThread---${operation.isCompletedSucessfully}")

    }
}
