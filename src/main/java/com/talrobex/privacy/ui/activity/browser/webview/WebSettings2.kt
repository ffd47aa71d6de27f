/*
 * Configures AgentWeb settings to honour the page viewport and fit content when zoomed out. It
 * replaces the download handling so that any download url is opened in an external app through an
 * ACTION_VIEW intent. The handler captures the activity from onCreate and the permission
 * interceptor from the bound AgentWeb when it is built, so both must be set before setDownloader
 * runs. destroy clears only the AgentWeb reference.
 */
package com.talrobex.privacy.ui.activity.browser.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.Toast
import com.talrobex.webview.AbsAgentWebSettings
import com.talrobex.webview.AgentWeb
import com.talrobex.webview.DownloadHandler
import com.talrobex.webview.IAgentWebSettings
import com.talrobex.webview.WebListenerManager

class WebSettings2 : AbsAgentWebSettings(),
    WebClientLifeCircle {
    /**
     * Set in onCreate and not cleared by destroy; it is used both to build the download handler
     * and to start the external viewer.
     */
    private var mActivity: Activity? = null
    private var agentWeb: AgentWeb? = null
    override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
        this.agentWeb = agentWeb
    }

    override fun destroy() {
        agentWeb = null
    }

    override fun onCreate(activity: Activity) {
        mActivity = activity;
    }

    override fun toSetting(view: WebView?): IAgentWebSettings<*> {
        return super.toSetting(view).apply {
            webSettings.setUseWideViewPort(true)
            webSettings.setLoadWithOverviewMode(true)
        }
    }

    override fun setDownloader(webView: WebView, downloadListener: DownloadListener?): WebListenerManager {
        // Downloads are not handled in-app; the link is handed to an external browser instead
        return super.setDownloader(webView, object : DownloadHandler(mActivity, webView, agentWeb?.getPermissionInterceptor()) {
            override fun onStartDownload(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimeType: String?,
                contentLength: Long
            ) {
                // Null urls are ignored, and userAgent, contentDisposition, mimeType and
                // contentLength are not used.
                if (null != url) openBrowser(url)
            }
        })
    }


    private fun openBrowser(targetUrl: String) {
        // Nothing happens if no activity was supplied through onCreate.
        mActivity?.apply {
            if (TextUtils.isEmpty(targetUrl) || targetUrl.startsWith("file://")) {
                Toast.makeText(this, "$targetUrl 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show()
                return
            }
            // An implicit view intent lets the system choose an app that can handle the url.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.action = Intent.ACTION_VIEW;
            intent.data = Uri.parse(targetUrl);
            startActivity(intent);
        }
    }
}
