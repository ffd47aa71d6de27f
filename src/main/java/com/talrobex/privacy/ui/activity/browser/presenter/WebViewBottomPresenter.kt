/*
 * Drives a browser's bottom toolbar: back, forward, bookmark toggle, bookmark list and home
 * buttons. bind reads the bound AgentWeb's WebView to enable or disable the arrows. It looks the
 * current page up in the bookmark store to pick the collect icon, then wires each button's click
 * handler. Tapping collect calls toggleCollect, which deletes a matching bookmark or inserts a new
 * one, and then calls bind again so icons and listeners match the new state. release clears every
 * listener that bind sets and drops the AgentWeb from the bound model, so it belongs after the
 * last bind.
 */
package com.talrobex.privacy.ui.activity.browser.presenter

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.talrobex.framework.utils.log.LogUtil
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.gen.BookMarksInfoDao
import com.talrobex.privacy.hidefile.BookMarkInfo
import com.talrobex.privacy.ui.activity.CommonFragmentActivity
import com.talrobex.privacy.ui.activity.MainActivity
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher
import com.talrobex.privacy.ui.activity.browser.WebViewPool
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserFragmentForActivity
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserMainFragment
import com.talrobex.privacy.ui.activity.browser.page.WebBottomState
import com.talrobex.privacy.ui.activity.browser.view.WebViewBottomView
import com.talrobex.privacy.util.FileNameHelper
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.function.FunctionRegistry
import com.talrobex.privacy.work.model.FragmentArgument
import com.talrobex.webview.AgentWeb
import java.io.File

class WebViewBottomPresenter(
    view: WebViewBottomView,
    clickListener: View.OnClickListener?
) : BaseDataPresenter<WebViewBottomView, WebBottomState>(view) {

    companion object {
        /**
         * Prefix joined to the tag of each log call in this class.
         */
        val logTag = "测试url"
    }

    /**
     * Extra listener from the constructor, run first when home is tapped; release sets it to null.
     */
    var homeClickListener = clickListener

    /**
     * Last model passed to bind; release uses it to clear the AgentWeb reference.
     */
    var model: WebBottomState? = null
        private set

    /**
     * Rebinds all toolbar state from scratch, so it can be called again after each change. With a
     * null agentWeb it still records the model but leaves icons and listeners as they were.
     */
    override fun bind(model: WebBottomState) {
        this.model = model
        val agentWeb = model.agentWeb ?: return
        val webView = agentWeb.webViewHolder?.webView
        // An empty listener makes the bar itself clickable, so taps on its blank area are consumed
        // here.
        view.setOnClickListener { }
        // A null WebView fails the == true check and counts as having no history, so the arrow is
        // disabled.
        if (webView?.canGoBack() == true) {
            view.findViewById<ImageView>(R.id.imageLeft).isEnabled = true
            view.findViewById<ImageView>(R.id.imageLeft).setImageResource(R.drawable.icon_web_left_enabnle)
            view.findViewById<ImageView>(R.id.imageLeft).setOnClickListener(BackClickListener(agentWeb))
        } else {
            view.findViewById<ImageView>(R.id.imageLeft).setImageResource(R.drawable.icon_web_left_disable)
            view.findViewById<ImageView>(R.id.imageLeft).isEnabled = false
        }
        if (webView?.canGoForward() == true) {
            view.findViewById<ImageView>(R.id.imageRight).setImageResource(R.drawable.icon_web_right_enable)
            view.findViewById<ImageView>(R.id.imageRight).isEnabled = true
            view.findViewById<ImageView>(R.id.imageRight).setOnClickListener(ForwardClickListener(agentWeb))
        } else {
            view.findViewById<ImageView>(R.id.imageRight).setImageResource(R.drawable.icon_web_right_disable)
            view.findViewById<ImageView>(R.id.imageRight).isEnabled = false
        }
        //检测是否记录过此url
        val bookMark = findBookmark(model)
        // Null means no stored bookmark matched both URL and title, or the WebView, URL or title
        // was missing.
        if (bookMark == null) {
            view.findViewById<ImageView>(R.id.imageCollect).setImageResource(R.drawable.icon_web_uncollect)
        } else {
            view.findViewById<ImageView>(R.id.imageCollect).setImageResource(R.drawable.icon_webview_collect)
            if (!bookMark.iconUrl.isNullOrEmpty()) {
            }
        }
        LogUtil.log(logTag + "setOnClickListener", bookMark.toString())
        // Does nothing until a URL is loaded; otherwise it toggles the stored bookmark and rebinds
        // so the icon flips.
        view.findViewById<ImageView>(R.id.imageCollect).setOnClickListener {
            val url = webView?.url
            if (url.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Re-reads the WebView from the model at click time for the log lines below.
            val webView = model.agentWeb?.webViewHolder?.webView
            StatisticsReporter.getInstance().sendStatistic("private_brower", "brower_tool_mark", false)
            LogUtil.log(logTag + "before", webView?.url)
            LogUtil.log(logTag + "before", webView?.title)
            //点击后切换收藏状态
            toggleCollect(model)
            //更新状态
            bind(model)

            LogUtil.log(logTag + "isCollect", bookMark)
            LogUtil.log(logTag + "after", webView?.url)
            LogUtil.log(logTag + "after", webView?.title)
        }
        view.findViewById<ImageView>(R.id.bookmark).setOnClickListener {
            // Builds the request that opens the bookmark list inside CommonFragmentActivity,
            // passing the second entry of BrowserMainFragment.fragmentTag and from_enter = 1 in
            // the bundle.
            var argument = FragmentArgument()
            argument.title = BrowserFragmentForActivity.TAG
            argument.subtitle = BrowserFragmentForActivity::class.java.name
            argument.message = view.context.getString(R.string.browser_bookmarks)
            val arg = Bundle()
            arg.putString("", BrowserMainFragment.fragmentTag[1])
            arg.putInt("from_enter", 1)
            argument.bundle = arg
            // The toolbar's context must be a MainActivity, or this cast throws; 115 is passed as
            // the third argument.
            CommonFragmentActivity.startFragment(
                view.context as MainActivity, argument, 115
            )
        }
        view.findViewById<ImageView>(R.id.imageHome).setImageResource(R.drawable.icon_web_home)
        // The caller's listener runs first. Then the pooled "Browser" page is removed and
        // FunctionRegistry is asked to pop and add the browser main fragment.
        view.findViewById<ImageView>(R.id.imageHome).setOnClickListener {
            homeClickListener?.onClick(view.findViewById<ImageView>(R.id.imageHome))
            WebViewPool.getInstance().removePage("Browser")
            FunctionRegistry.getInstance().call("pop_fragment")
            FunctionRegistry.getInstance().call("add_browser_main_fragment")
        }
    }

    private fun findBookmark(model: WebBottomState): BookMarkInfo? {
        val agentWeb = model.agentWeb ?: return null
        val url = agentWeb.webViewHolder?.webView?.url ?: return null
        val title = model.agentWeb?.webViewHolder?.webView?.title ?: return null
        val item = model.agentWeb?.webViewHolder?.webView?.findViewById<ImageView>(R.id.iv_icon)
        return AlbumHelper.getInstance().queryBookmarks().whereOr(
            BookMarksInfoDao.Properties.Url.eq(url),
            BookMarksInfoDao.Properties.Url.eq(FileNameHelper.formatUrl(url)),
            BookMarksInfoDao.Properties.Url.eq("https://" + url)
        ).where(BookMarksInfoDao.Properties.Name.eq(title))?.list()?.firstOrNull()
    }


    /**
     * Re-queries with findBookmark instead of trusting the icon, so the toggle follows what is
     * stored now. It sets the hosting BaseActivity's result to RESULT_OK before either branch
     * runs.
     */
    private fun toggleCollect(model: WebBottomState) {
        //标记发生了变化
        (view.context as? BaseActivity<*>)?.setResult(Activity.RESULT_OK)
        val bookMark = findBookmark(model)
        if (bookMark != null) {
            //已收藏，取消收藏
            AlbumHelper.getInstance().deleteBookmark(bookMark)
        } else {
            val agentWeb = model.agentWeb
            val webView = agentWeb?.webViewHolder?.webView
            // A new image file is requested on each insert; the favicon is written to it only when
            // the WebView has one.
            val file = AlbumHelper.createImageFile(view.context)
            val favicon = webView?.favicon
            if (favicon != null) {
                AlbumHelper.saveBitmap(favicon, file?.absolutePath)
            }
            LogUtil.log(logTag + "before bitmap", file?.absolutePath + "---" + file?.exists())
            //未收藏，收藏
            val newBookmark = BookMarkInfo(
                null, webView?.title, file?.absolutePath, webView?.url, System.currentTimeMillis()
            )
            // Title, URL and icon path come from the WebView at click time, so the next
            // findBookmark can match on them.
            AlbumHelper.getInstance().insertBookmark(newBookmark)
        }
    }

    /**
     * Clears the six listeners that bind set, so the views no longer reach the AgentWeb or the
     * caller's listener. It also nulls the model's AgentWeb, so a later bind on the same model
     * returns early.
     */
    fun release() {
        homeClickListener = null
        view.setOnClickListener(null)
        view.findViewById<ImageView>(R.id.imageCollect).setOnClickListener(null)
        view.findViewById<ImageView>(R.id.imageLeft).setOnClickListener(null)
        view.findViewById<ImageView>(R.id.imageRight).setOnClickListener(null)

        view.findViewById<ImageView>(R.id.bookmark).setOnClickListener(null)
        view.findViewById<ImageView>(R.id.imageHome).setOnClickListener(null)
        this.model?.agentWeb = null
    }

    private fun saveFavicon(
        webView: WebView,
        file: File?,
        bookmark: BookMarkInfo
    ) {
        webView.url ?: return
        webView.favicon?.also {
            AlbumHelper.saveBitmap(it, file?.absolutePath)
            LogUtil.log(logTag + "before bitmap", file?.absolutePath + "---" + file?.exists())
            bookmark.iconUrl = file?.absolutePath
            AlbumHelper.getInstance().updateBookmark(bookmark)
        }
    }

    /**
     * Only attached when canGoBack was true at bind time; records a back statistic and asks
     * AgentWeb to go back.
     */
    private class BackClickListener(val agentWeb: AgentWeb) : View.OnClickListener {
        override fun onClick(view: View?) {
            StatisticsReporter.getInstance()
                .sendStatistic("private_brower", "brower_tool_back", false)
            agentWeb.back()

        }
    }

    /**
     * Records a forward statistic, then calls goForward on the held WebView directly rather than
     * through AgentWeb.
     */
    private class ForwardClickListener(val agentWeb: AgentWeb) : View.OnClickListener {
        override fun onClick(view: View?) {
            StatisticsReporter.getInstance()
                .sendStatistic("private_brower", "brower_tool_forward", false)
            val webView = agentWeb.webViewHolder.webView
            webView.goForward()
        }
    }
}
