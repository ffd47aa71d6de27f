package com.talrobex.webview;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * Download listener of a WebView; the permission interceptor may stop a download before
 * onStartDownload.
 */
public abstract class DownloadHandler implements DownloadListener {
    private final WebView mWebView;
    private final PermissionInterceptor mPermissionInterceptor;

    public DownloadHandler(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        mWebView = webView;
        mPermissionInterceptor = permissionInterceptor;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (mPermissionInterceptor != null
                && mPermissionInterceptor.intercept(mWebView.getUrl(), WebPermissions.STORAGE, "download")) {
            return;
        }
        onStartDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    public abstract void onStartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
