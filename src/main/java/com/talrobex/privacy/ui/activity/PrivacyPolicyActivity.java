/*
 * Loads a fixed privacy policy URL in a WebView, with a HintView overlay for the loading, error
 * and retry states. A delayed runnable acts as the load timeout. A finished page cancels it and
 * hides the hint, while load errors, SSL errors and the timeout itself show the network error
 * state. The flags mHasError and bTimeouted are shared by the WebView client callbacks, the
 * timeout runnable and the retry listener, which resets both before loading again. The WebView is
 * paused, resumed and destroyed along with the activity.
 */
package com.talrobex.privacy.ui.activity;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.ui.widget.HintView;

public class PrivacyPolicyActivity extends BaseActivity {
    protected String title;
    /**
     * Delay in milliseconds before mTimedout fires. Ten seconds is used for the first load and for
     * retries made while the network is available.
     */
    private static final int N_TIMEDOUT = 10000;       //超时
    protected String loadUrl = "https://policy.example/privacy";
    protected WebView mWebView;
    private HintView mHintView;

    /**
     * bTimeouted is set only by the timeout and cleared only by a retry. mHasError is set by error
     * callbacks and cleared by retries and by onPageFinished.
     */
    public boolean bTimeouted = false;
    public boolean mHasError = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_policy_web;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.webview);
        // A text zoom of 100 percent keeps the page text at its own size whatever the system font
        // scale.
        mWebView.getSettings().setTextZoom(100);
        mHintView = findViewById(R.id.hint);
        title = getString(R.string.txt_privacy_policy);

        initToolbar(title);
        initConfig();
        loading();
    }

    private void initConfig() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The timer is cancelled and the hint hidden only if no error or timeout came
                // first. mHasError is then cleared but bTimeouted is not, so after a timeout a
                // late page finish leaves the error hint showing until the user retries.
                if (!mHasError && !bTimeouted) ThreadUtils.removeCallbacks(mTimedout);
                if (!mHasError && !bTimeouted) mHintView.setVisibility(View.GONE);
                mHasError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Exceptions from stopLoading and clearView are swallowed so that the error hint
                // is still shown afterwards.
                mHasError = true;
                ThreadUtils.removeCallbacks(mTimedout);
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                try {
                    view.clearView();
                } catch (Exception e) {
                }
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setStateWithMessages(HintView.HintState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() abandons the load rather than proceeding. The hint shows the SslError's
                // own text instead of the generic network message.
                handler.cancel();
                mHasError = true;
                ThreadUtils.removeCallbacks(mTimedout);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setStateWithMessages(HintView.HintState.NETWORK_ERROR, error.toString(), getString(R.string.re_load));
            }
        });
    }

    Runnable mTimedout = new Runnable() {
        public void run() {
            // The flag is set first, so a page that finishes later cannot hide the error hint. Any
            // Throwable is swallowed.
            bTimeouted = true;
            try {
                mWebView.stopLoading();
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setStateWithMessages(HintView.HintState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
            } catch (Throwable th) {
            }
        }
    };

    private void loading() {
        // A retry shows loading and resets both flags. With no network, nothing is loaded and the
        // timer is armed for 500 ms, so the error state comes back after half a second.
        mHintView.setErrorListener(v -> {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setState(HintView.HintState.LOADING);
            mHasError = false;
            bTimeouted = false;
            if (NetworkUtils.isNetworkAvailable()) {
                mWebView.loadUrl(loadUrl);
                ThreadUtils.postDelayed(mTimedout, N_TIMEDOUT);
            } else {
                ThreadUtils.postDelayed(mTimedout, 500);
            }
        });
        // The first load does not check the network. If there is no connection, the error callback
        // or the 10 s timeout ends it.
        mHintView.setState(HintView.HintState.LOADING);
        mWebView.loadUrl(loadUrl);
        ThreadUtils.postDelayed(mTimedout, N_TIMEDOUT);
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed before the views go away, so the runnable cannot touch a
        // destroyed WebView.
        ThreadUtils.removeCallbacks(mTimedout);
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
}
