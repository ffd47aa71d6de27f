/*
 * Holds one WebView in a lazily created, process-wide singleton so it can be passed between
 * components, and can unhook that view from its parent and callbacks. The instance is built with
 * double-checked locking on the class, which relies on the field being volatile.
 */
package com.talrobex.privacy.ui.activity.browser;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewHolder {
    public static volatile WebViewHolder instance;

    private WebView webView;

    public static WebViewHolder getInstance() {
        if (instance == null) {
            synchronized (WebViewHolder.class) {
                if (instance == null) {
                    instance = new WebViewHolder();
                }
            }
        }
        return instance;
    }

    public void setWebView(WebView view) {
        webView = view;
    }

    public WebView getWebView() {
        return webView;
    }

    public void detach() {
        WebView view = this.webView;
        if (view == null) {
            return;
        }
        // Off the main thread detach does nothing at all, because view hierarchy changes must run
        // on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Clearing both clients and the tag drops the view's references to whoever set them; the
        // view itself is still held in webView.
        view.setWebChromeClient(null);
        view.setWebViewClient(null);
        view.setTag(null);
    }
}
