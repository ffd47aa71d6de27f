package com.talrobex.webview;

/**
 * Chrome client base of the web layer; AgentWeb installs it on its WebView.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
