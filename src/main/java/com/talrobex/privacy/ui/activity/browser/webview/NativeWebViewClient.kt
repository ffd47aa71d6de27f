package com.talrobex.privacy.ui.activity.browser.webview

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands page start, finish and main-frame errors to the browser page.
 */
class NativeWebViewClient(var callback: OnWebViewCallback?) : WebViewClient(), WebClientLifeCircle {
    interface OnWebViewCallback {
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun onPageFinished(view: WebView?, url: String?)
        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        callback?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        callback?.onPageFinished(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        callback?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun destroy() {
        callback = null
    }

    override fun onCreate(activity: Activity) {
    }
}
