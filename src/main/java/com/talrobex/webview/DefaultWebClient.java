package com.talrobex.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client AgentWeb installs in front of the page's own client: shows the error page on a failed
 * main frame and decides whether links of other schemes may open other apps.
 */
public class DefaultWebClient extends WebViewClient {

    public enum SecurityType {
        DEFAULT_CHECK, DISALLOW
    }

    private final WebViewClient mDelegate;
    private final SecurityType mSecurityType;
    private final AgentWeb mAgentWeb;

    DefaultWebClient(WebViewClient delegate, SecurityType securityType, AgentWeb agentWeb) {
        mDelegate = delegate != null ? delegate : new WebViewClient();
        mSecurityType = securityType;
        mAgentWeb = agentWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return mDelegate.shouldOverrideUrlLoading(view, request);
        }
        // Links of other schemes (intent:, market:, tel: …) never load in the page; they open
        // another app only when the security type allows it.
        if (mSecurityType != SecurityType.DISALLOW) {
            try {
                Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mAgentWeb.hideErrorPage();
        mDelegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mDelegate.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mAgentWeb.showErrorPage();
        mDelegate.onReceivedError(view, errorCode, description, failingUrl);
    }
}
