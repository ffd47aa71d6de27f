package com.talrobex.webview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talrobex.privacy.ui.activity.browser.WebViewHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One browser page: puts a WebView (the cached one or a new one) into a container and wires its
 * settings, clients, script interfaces and error page.
 */
public class AgentWeb {

    private final WebViewHolder mWebViewHolder = new WebViewHolder();
    private final WebLifecycle mWebLifecycle = new WebLifecycle();
    private final PermissionInterceptor mPermissionInterceptor;
    private final FrameLayout mParent;
    private final int mErrorLayout;
    private final int mErrorClickId;
    private View mErrorView;

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    private AgentWeb(AgentBuilder builder) {
        mPermissionInterceptor = builder.permissionInterceptor;
        mErrorLayout = builder.errorLayout;
        mErrorClickId = builder.errorClickId;
        WebView webView = builder.cacheWebView != null ? builder.cacheWebView : new NestedScrollAgentWebView(builder.activity);
        // The page sits in its own frame at the given index, so the error page can cover it and
        // the frame can be removed from the container in one piece.
        mParent = new FrameLayout(builder.activity);
        mParent.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.container.addView(mParent, builder.index, builder.layoutParams);
        if (builder.webSettings != null) {
            builder.webSettings.toSetting(webView);
            if (builder.webSettings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) builder.webSettings).bindAgentWebSupport(this);
                ((AbsAgentWebSettings) builder.webSettings).setDownloader(webView, null);
            }
        }
        for (Map.Entry<String, Object> entry : builder.javascriptInterfaces.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        if (builder.webChromeClient != null) {
            webView.setWebChromeClient(builder.webChromeClient);
        }
        webView.setWebViewClient(new DefaultWebClient(builder.webViewClient, builder.securityType, this));
        mWebViewHolder.setWebView(webView);
    }

    public WebViewHolder getWebViewHolder() {
        return mWebViewHolder;
    }

    public WebLifecycle getWebLifecycle() {
        return mWebLifecycle;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return mPermissionInterceptor;
    }

    /**
     * Goes one page back in the history; false when there is none.
     */
    public boolean back() {
        WebView webView = mWebViewHolder.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /**
     * Unhooks the WebView from this page so a cached one can be put into the next page.
     */
    public void release() {
        mWebViewHolder.detach();
    }

    public void destroy() {
        WebView webView = mWebViewHolder.getWebView();
        mWebViewHolder.detach();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    void showErrorPage() {
        if (mErrorLayout == 0) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mParent.getContext()).inflate(mErrorLayout, mParent, false);
            View retry = mErrorView.findViewById(mErrorClickId);
            (retry != null ? retry : mErrorView).setOnClickListener(v -> {
                hideErrorPage();
                WebView webView = mWebViewHolder.getWebView();
                if (webView != null) {
                    webView.reload();
                }
            });
            mParent.addView(mErrorView);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    void hideErrorPage() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public class WebLifecycle {
        public void onPause() {
            WebView webView = mWebViewHolder.getWebView();
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        }

        public void onResume() {
            WebView webView = mWebViewHolder.getWebView();
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup container;
        private int index;
        private ViewGroup.LayoutParams layoutParams;
        private WebView cacheWebView;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private IAgentWebSettings<?> webSettings;
        private PermissionInterceptor permissionInterceptor;
        private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
        private int errorLayout;
        private int errorClickId;
        private DefaultWebClient.SecurityType securityType = DefaultWebClient.SecurityType.DEFAULT_CHECK;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setup(ViewGroup container, int index, ViewGroup.LayoutParams layoutParams) {
            this.container = container;
            this.index = index;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder builder() {
            return this;
        }

        public AgentBuilder setJavascriptInterface(String name, Object object) {
            javascriptInterfaces.put(name, object);
            return this;
        }

        public AgentBuilder setWebSettings(IAgentWebSettings<?> webSettings) {
            this.webSettings = webSettings;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setCacheWebView(WebView cacheWebView) {
            this.cacheWebView = cacheWebView;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setErrorPage(int layout, int clickId) {
            this.errorLayout = layout;
            this.errorClickId = clickId;
            return this;
        }

        public AgentBuilder setSecurityType(DefaultWebClient.SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public PreAgentWeb ready() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final AgentBuilder mBuilder;
        private AgentWeb mAgentWeb;
        private PreAgentWebListener mListener;

        PreAgentWeb(AgentBuilder builder) {
            mBuilder = builder;
        }

        public PreAgentWeb setListener(PreAgentWebListener listener) {
            mListener = listener;
            return this;
        }

        public PreAgentWeb start() {
            if (mAgentWeb == null) {
                mAgentWeb = new AgentWeb(mBuilder);
            }
            return this;
        }

        public AgentWeb getAgentWeb() {
            return mAgentWeb;
        }

        /**
         * The listener may stop the load by returning true from onIntercept.
         */
        public PreAgentWeb loadUrl(String url) {
            if (mListener != null && mListener.onIntercept()) {
                return this;
            }
            start();
            mAgentWeb.getWebViewHolder().getWebView().loadUrl(url);
            return this;
        }

        public interface PreAgentWebListener {
            boolean onIntercept();
        }
    }
}
