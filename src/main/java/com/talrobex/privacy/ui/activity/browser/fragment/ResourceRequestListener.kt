/*
 * Logs every permission request with its url, first permission and action, then always returns
 * false from intercept.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.util.Log
import com.talrobex.webview.PermissionInterceptor

object ResourceRequestListener : PermissionInterceptor {
    override fun intercept(url: String?, permissions: Array<out String>, action: String?): Boolean {
        Log.i("Browser", "mUrl:$url  permission:${permissions[0]} action:$action")
        return false
    }

}
