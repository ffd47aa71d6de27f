/*
 * Caches WebViews wrapped in PageEntry objects under string keys, plus one inflated browser
 * layout, inside a lazily created singleton, so pages and the browser screen can be built before
 * they are shown. preparePage inflates the layout once and makes sure an entry exists for the key.
 * obtainPage returns a cached or new entry whose view has been taken out of any parent, ready to
 * be added to a new container. The map is a plain HashMap with no synchronization of its own.
 */
package com.talrobex.privacy.ui.activity.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.browser.page.PageEntry;
import com.talrobex.webview.NestedScrollAgentWebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewPool {

    private static volatile WebViewPool pool;
    /**
     * Entries stay until removePage or clearPages is called; the map has no size limit.
     */
    private Map<String, PageEntry> mCachedPages = new HashMap<>();
    private View browserView;

    public static WebViewPool getInstance() {
        if (pool == null) {
            synchronized (WebViewPool.class) {
                if (pool == null) {
                    pool = new WebViewPool();
                }
            }
        }
        return pool;
    }

    private WebViewPool() {

    }
    /**
     * Returns the existing entry for the key, or creates and stores one on first use, so repeated
     * calls with the same key share one WebView.
     */
    public PageEntry obtainPage(Context context, @NonNull String key) {
        PageEntry entry = mCachedPages.get(key);
        if (null == entry) {
            entry = new PageEntry();
            // Uses the application context so the cached view does not keep the calling Activity
            // alive after that screen is gone.
            entry.webView = new NestedScrollAgentWebView(context.getApplicationContext());
            mCachedPages.put(key, entry);
        }
        // A cached view may still sit in the previous screen's layout, and Android throws if a
        // view that already has a parent is added elsewhere, so it is removed here first.
        ViewParent parent = entry.webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(entry.webView);
        }
        return entry;

    }

    public void preparePage(Context context, String key) {
        if (browserView == null) {
            // Inflated with no root, so the caller must attach it; this happens only once until
            // releaseView clears the field.
            browserView = LayoutInflater.from(context).inflate(R.layout.activity_browser_oper, null);
        }

        obtainPage(context,key);
    }

    public View getBrowserView() {
        return browserView;
    }

    public PageEntry removePage(String key) {
        return mCachedPages.remove(key);
    }

    /**
     * Detaches the layout from whatever holds it and drops the reference, so the next preparePage
     * inflates a fresh one; cached pages are left alone.
     */
    public void releaseView() {
        if (null != browserView) {
            ViewParent parent = browserView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(browserView);
            }
        }
        browserView = null;
    }

    public PageEntry getPage(String key) {
        return mCachedPages.get(key);
    }

    public void clearPages() {
        mCachedPages.clear();
    }

    public boolean hasPage(String key) {
        return mCachedPages.containsKey(key);
    }
}
