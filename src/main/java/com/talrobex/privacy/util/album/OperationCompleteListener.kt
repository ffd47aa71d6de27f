package com.talrobex.privacy.util.album

import android.content.Context
import com.talrobex.framework.utils.log.Logger
import com.talrobex.framework.utils.FileExtensionUtils
import com.talrobex.hide.DocumentsUtils
import com.talrobex.privacy.ui.activity.operation.dialog.DialogManager
import kotlin.jvm.internal.Ref
import java.io.File
import n.d.a.k.d_2
import n.d.a.k.b_2

/**
 * When m() is true, deletes the source and, without SD-card permission, the target. The loading
 * dialog is dismissed in every case.
 */
class OperationCompleteListener(
    private val sourceRef: Ref.ObjectRef<File>,
    private val targetRef: Ref.ObjectRef<File?>,
    private val context: Context,
    private val callback: (Boolean) -> Unit
) :
    d_2 {
    override fun a(operation: b_2) {
        Logger.log("OperationImageUtils", "isCompletedSucessfully---${operation.m()}")
        if (operation.m()) {
            if (sourceRef.element.exists()) {
                FileExtensionUtils.deleteFile(sourceRef.element)
            }
            // The target is removed only if it exists and SD-card permission is absent. Both plain
            // and document deletion are attempted.
            if(targetRef.element?.exists() == true && !DocumentsUtils.hasSdFileOperationPermission(context)){
                FileExtensionUtils.deleteFile(targetRef.element )
                DocumentsUtils.deleteFile(context,targetRef.element)
            }
        }
        // Dismissed before the callback, whatever m() returned.
        DialogManager.cancelDialogForLoading()
        callback(operation.m())
        Logger.log("OperationImageUtils", "setListenerMainThread---${operation.m()}")

    }
}
