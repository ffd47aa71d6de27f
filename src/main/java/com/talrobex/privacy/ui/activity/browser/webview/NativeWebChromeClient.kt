/*
 * Web chrome client that logs console messages, forwards page titles to an optional callback and
 * feeds load progress into a BrowserErrorDialogHelper. The helper is created lazily from the
 * activity that onCreate supplies, so onCreate should run before progress events arrive. For
 * geolocation prompts it silently denies the request once every missing location permission looks
 * refused after an earlier prompt. destroy releases the helper and drops the activity and
 * callback, and it sets a flag that stops later progress events from recreating the helper.
 */
package com.talrobex.privacy.ui.activity.browser.webview

import android.app.Activity
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.work.browser.BrowserErrorDialogHelper
import com.talrobex.webview.PermissionUtils
import com.talrobex.webview.WebChromeClient
import com.talrobex.webview.WebPermissions

class NativeWebChromeClient(var callback: OnChromeCallback?) : WebChromeClient(),
    WebClientLifeCircle {
    interface OnChromeCallback {
        fun onReceivedTitle(view: WebView?, title: String?)
    }

    /**
     * Created on the first progress update and released and nulled in destroy.
     */
    private var progressHandler: BrowserErrorDialogHelper? = null
    private var context: Activity? = null
    /**
     * Stays true until a prompt reaches super, so the first request always takes the default
     * prompt path.
     */
    private var firstGeolocationRequest: Boolean = true
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Logger.debug(
            "WebPage",
            "Js console: ${consoleMessage?.sourceId()} ${consoleMessage?.message()}," +
                    " lineNumber:${consoleMessage?.lineNumber()}"
        )
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        callback?.onReceivedTitle(view, title)
    }

    override fun destroy() {
        progressHandler?.release()
        progressHandler = null
        context = null
        destroyed = true
        callback = null
    }

    override fun onCreate(activity: Activity) {
        context = activity
    }

    /*
    * 主要拿申请过一次权限、点击永久拒绝的情况下，不弹窗，做一个假上报。
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?,
    ) {
        Logger.info("Browser", "onGeolocationPermissionsShowPrompt: $origin")
        val refusalPermission: MutableList<String> = ArrayList()
        val neededPermission: MutableList<String> =
            PermissionUtils.getDeniedPermissions(context, WebPermissions.LOCATION)
        if (neededPermission.isNotEmpty() && context != null && !firstGeolocationRequest) {
            for (permission in neededPermission) {
                // After an earlier request, a false rationale means the permission is treated as
                // refused.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context!!, permission)) {
                    refusalPermission.add(permission)
                }
            }
        }
        // 用户要手动授权，否则直接显示
        if (neededPermission.size == refusalPermission.size && refusalPermission.size > 0) {
            // Denies the origin without a prompt and without retaining the choice. For example, if
            // only one location permission is missing and its rationale is false on a later
            // request, both sizes are 1, so this branch runs.
            callback?.invoke(origin, false, false)
        } else {
            firstGeolocationRequest = false
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }

    /**
     * Set by destroy so that progress events arriving afterwards neither create a helper nor
     * update one.
     */
    private var destroyed = false
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (destroyed) return
        if (progressHandler == null) {
            // Uses the activity from onCreate; before onCreate the helper gets a null context.
            progressHandler = BrowserErrorDialogHelper(context, null)
        }
        progressHandler?.setProgress(newProgress)
    }
}
