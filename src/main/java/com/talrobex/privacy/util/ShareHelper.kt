/*
 * Builds and starts intents for sharing files through a chooser, opening a URL with a VIEW intent
 * and launching another app by package name. shareFiles also stores the day of year of a
 * successful share under share_day. openUrl and launchApp catch launch failures instead of
 * throwing.
 */
package com.talrobex.privacy.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.talrobex.framework.utils.DirNameCache
import com.talrobex.framework.utils.log.Logger
import com.talrobex.hide.media.MimeTypeUtils
import com.talrobex.privacy.util.stats.getMimeType
import java.io.File
import java.util.Calendar

object ShareHelper {

    const val VIDEO_MIME = "video/*"
    const val IMAGE_MIME = "image/*"
    const val AUDIO_MIME = "audio/*"
    const val ALL_MIME = "*/*"
    const val ANY_MIME = "*/*"
    const val PROVIDER_SUFFIX = ".provider"
    private const val SHARE_DAY_KEY = "share_day"

    // 已知的百度系包名
    val browserPackages: Array<String> = arrayOf("baiduboxlite", "baiduboxapp")

    /**
     * Returns without doing anything for an empty list.
     */
    fun shareFiles(context: Context, actionType: String, fileList: List<File>, title: String?) {
        if (fileList.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        val uris = ArrayList<Uri>()
        for (file in fileList) {
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus .provider, for example
                // com.example.app.provider, and must match the app's declared FileProvider or
                // getUriForFile throws.
                uri = FileProvider.getUriForFile(context, context.packageName + PROVIDER_SUFFIX, file)
                context.grantUriPermission(
                    context.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(file)
            }
            if (uri != null) {
                uris.add(uri)
            }
        }
        val paths: List<String?> = fileList.map {
            it.absolutePath
        }
        Logger.log(SHARE_DAY_KEY, paths)
        // Only the last file's URI is attached, and its path also picks the MIME type;
        // getMimeType(actionType) is the fallback when that yields null.
        intent.putExtra(Intent.EXTRA_STREAM, uris.last())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setAction(Intent.ACTION_SEND)
        val mimeType =
            MimeTypeUtils.getMimeType(fileList[fileList.size - 1].absolutePath, false)
        intent.type = mimeType ?: getMimeType(actionType)
        val shareIntent = Intent.createChooser(intent, title)
        // The check is on the inner send intent; the day of year is stored only when some activity
        // can handle it.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
            val calendar = Calendar.getInstance()
            val day = calendar.get(Calendar.DAY_OF_YEAR)
            // For example, a share on 1 February stores 32.
            DirNameCache.putInt(SHARE_DAY_KEY, day)
        }
    }

    fun openUrl(context: Context?, url: String, errorMessage: String) {
        if (null == context) return;
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val contentUrl = Uri.parse(url) // 网页地址。应自行检验是否合法
        intent.data = contentUrl
        // Any exception from startActivity, such as no app handling the URL, is caught and only
        // shown as a toast when errorMessage is non-empty.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastHelper.showToastAsync(errorMessage)
            }
        }
    }

    fun launchApp(context: Context?, packageName: String): Boolean {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return false
        }

        val intent = context.getPackageManager().getLaunchIntentForPackage(packageName)
        if (null != intent) {
            try {
                // NEW_TASK is needed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                return false
            }
            // True only when a launch intent exists and starting it did not throw.
            return true
        } else {
            return false
        }
    }
}
