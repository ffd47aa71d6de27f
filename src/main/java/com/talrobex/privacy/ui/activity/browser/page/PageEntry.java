/*
 * Pairs a string key with the NestedScrollAgentWebView that WebViewPool caches for it.
 */
package com.talrobex.privacy.ui.activity.browser.page;

import com.talrobex.webview.NestedScrollAgentWebView;

public class PageEntry {
    public String key;
    public NestedScrollAgentWebView webView;
}
