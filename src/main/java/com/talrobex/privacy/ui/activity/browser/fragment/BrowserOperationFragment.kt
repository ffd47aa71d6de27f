/*
 * Runs one browser tab inside a fragment. It borrows a pooled WebView and root view from
 * WebViewPool and wraps them in an AgentWeb with its own chrome client, web client and a
 * JavaScript bridge exposed to pages as "native". The web view's callbacks drive an address bar, a
 * search-history and hot-label panel, and a video-download tip. Each page start and finish runs
 * the host analyzer. Any script returned in onComplete is loaded into the page, and detector
 * results arriving in onDetectorComplete are stored per URL and check the tip. Order matters:
 * onCreateView takes the pooled view, initView wires the UI and defers initWebView, and
 * onDestroyView unhooks listeners, then releases or destroys the web view and unregisters the
 * broadcast receiver.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdConstants
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.base.BaseFragment
import com.talrobex.privacy.bean.BrowserHotLabelResponse
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher
import com.talrobex.privacy.ui.activity.browser.WebViewPool
import com.talrobex.privacy.ui.activity.browser.dialog.AnalysisDialog
import com.talrobex.privacy.ui.activity.browser.dialog.VideoFoundContentDialog
import com.talrobex.privacy.ui.activity.browser.dialog.VideoNoFoundDialog
import com.talrobex.privacy.ui.activity.browser.page.WebBottomState
import com.talrobex.privacy.ui.activity.browser.presenter.WebViewBottomPresenter
import com.talrobex.privacy.ui.activity.browser.view.BrowserSearchHistoryView
import com.talrobex.privacy.ui.activity.browser.view.DownloadVideoTips
import com.talrobex.privacy.ui.activity.browser.view.WebViewBottomView
import com.talrobex.privacy.ui.activity.browser.webview.NativeWebChromeClient
import com.talrobex.privacy.ui.activity.browser.webview.NativeWebViewClient
import com.talrobex.privacy.ui.activity.browser.webview.WebSettings2
import com.talrobex.privacy.ui.dialog.BrowserSniffGuideDialog
import com.talrobex.privacy.util.DoubleClickCheck
import com.talrobex.privacy.util.FileNameHelper
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.view.CustomEditText
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.talrobex.privacy.work.browser.EventBusUtils
import com.talrobex.privacy.work.browser.FragmentNavigator
import com.talrobex.privacy.work.browser.PopupGuideManager
import com.talrobex.privacy.work.helper.event.FunctionCallback
import com.talrobex.privacy.work.function.FunctionRegistry
import com.talrobex.webview.AgentWeb
import com.talrobex.webview.DefaultWebClient
import com.talrobex.webview.NestedScrollAgentWebView
import com.talrobex.webview.PermissionInterceptor
import com.video.cap.analyzer.AnalyzeListener
import com.video.cap.analyzer.HostAnalyzerManager
import com.video.cap.bridge.DetectorBridge
import com.video.cap.model.CheckResult
import com.video.cap.download.DownloadManager
import com.video.cap.hunter.entity.keep.Video
import kotlinx.android.synthetic.main.activity_browser_oper.*
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * 浏览器UI框架Fragment
 */
class BrowserOperationFragment : BaseFragment(), DetectorBridge.DetectorCallback, FragmentNavigator.BringToFrontListener,
    NativeWebChromeClient.OnChromeCallback,NativeWebViewClient.OnWebViewCallback, AnalyzeListener {

    /**
     * Every factory stores its URL or keyword under URL_CODE. getUrl later passes that value
     * through GoogleSearcher.convertKeywordToUrl, so a plain keyword becomes a search URL.
     */
    companion object {
        const val TAG = "Browser"
        const val URL_CODE = "url_code"
        const val URL = "url"
        const val TITLE = "title"

        /**
         * Either flag on its own is enough to treat the activity as gone.
         */
        fun isActivityGone(activity: BaseActivity<*>): Boolean {
            return activity.isFinishing || activity.isActivityDestroyed
        }
        //是不是从下载进来的
        const val BOOLEAN_FROM_DOWNLOAD = "start_from_download"

        /**
         * Puts only URL_CODE into the arguments. BOOLEAN_FROM_DOWNLOAD is absent, so
         * showChooseVideoDialog reads it as false.
         */
        fun  newUrlFragment(keyword: String?) = BrowserOperationFragment().apply {
            arguments = Bundle().apply {
                putString(URL_CODE, keyword)
            }
        }

        /**
         * 传递url的时候一定要使用此方法构造参数
         */

        fun createArguments(url: String): Bundle {
            // Returns a bundle holding only URL_CODE; like newUrlFragment, it sets no download
            // flag.
            return Bundle().apply {
                putString(URL_CODE, url)
            }
        }

        /**
         * The only factory that stores BOOLEAN_FROM_DOWNLOAD. showChooseVideoDialog inverts that
         * flag when it calls setNeedStartDownloadPage.
         */
        fun newInstance(mContext: Context, startFromDownload: Boolean, url: String?): BrowserOperationFragment {
            val fragment = BrowserOperationFragment()
            val args = Bundle()
            args.putString(URL_CODE, url)
            args.putBoolean(BOOLEAN_FROM_DOWNLOAD, startFromDownload)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Gates showInsertAd. It starts true, and SearchKeyListener sets it false after its first
     * Enter search, so every later call returns early.
     */
    private var mShowInsertAd = true

    /**
     * URL of the last page whose loading started, set in onPageStarted. toGetPageVideoResource
     * uses it as the key for videoUrl and mLoadErrorPages.
     */
    var mCurrentUrl: String? = ""

    // 手动关闭了下载提示的页面
    private var mNotShowBrowserVideoExtractEnterByUrl: HashMap<String, Boolean> = HashMap()

    // 加载出错的页面
    private var mLoadErrorPages: HashMap<String, Boolean> = HashMap()


    /**
     * URLs collected in onPageStarted. onReceivedError unchecks the tip only when the failing URL
     * is in this list, then removes one occurrence of it.
     */
    private var mUrlList: ArrayList<String> = ArrayList()
    /**
     * Two-slot payload for the "brower_load" statistic: slot 0 holds the host or a Google query
     * label, and slot 1 holds the outcome.
     */
    private val exts = arrayOfNulls<String>(2)
    /**
     * Load start time per URL, stamped in onPageStarted. onPageFinished only checks that a stamp
     * exists before reporting.
     */
    private val timer: HashMap<String?, Long?> = HashMap()
    /**
     * Makes the "brower_load" statistic fire at most once per fragment. Whichever of
     * onPageFinished (with a stamp) or onReceivedError runs first clears this flag.
     */
    private var isLoadFirst = true


    /**
     * Created lazily by initSearchHolder and reused on later calls; onDestroyView resets it.
     */
    private var mSearchHolder: BrowserSearchHistoryView? = null

    /**
     * One instance reused across showAnalysisDialog calls.
     */
    private var mAnalysisDialog: AnalysisDialog? = null

    /**
     * Created once in showAnalysisDialog and reposted on each call; onDestroyView removes it and
     * clears the field.
     */
    private var mDelayDismissAnalysisDialog: Runnable? = null

    /**
     * Both clients report back to this fragment. initView calls onCreate on them and onDestroyView
     * calls destroy.
     */
    private var mWebChromeClient: NativeWebChromeClient = NativeWebChromeClient(this)
    private var mWebViewClient: NativeWebViewClient = NativeWebViewClient(this)
    /**
     * Created on the first call to toGetPageVideoResource and kept after that.
     */
    private var mDoubleClickCheck: DoubleClickCheck? = null
    private var webSetting = WebSettings2()

    /**
     * Kept after showing so onRequestPermissionsResult can forward results to it and onDestroyView
     * can dismiss it.
     */
    private var videoFoundDialog: VideoFoundContentDialog? = null

    /**
     * Stays null until the deferred runnable in postDelayInitHeavyView runs, which is why
     * onReceivedTitle uses safe calls on it.
     */
    var webViewBottomPresenter: WebViewBottomPresenter? = null

    /**
     * Pooled WebView taken in initView. It is handed to AgentWeb as the cache web view, and if it
     * already has a URL, initWebView reloads it instead of loading the argument.
     */
    private var mCacheWebView: WebView? = null

    /**
     * Assigned only when the download-tips guide is shown; onDestroyView removes it from
     * downloadTips.
     */
    private var mHideDownloadTipsRunnable: Runnable? = null
    /**
     * Created once, then posted again for each qualifying check result. stopSniffTiming removes
     * it.
     */
    private var mSniffRunnable: Runnable? = null
    /**
     * Timeout in seconds, read from PrivacySettings on first use and cached for the life of the
     * fragment.
     */
    private val mSniffFeedbackTime: Lazy<Long> = lazy { PrivacySettings.getSniffFeedbackTimeOutTime() }
    /**
     * Compared with currentWebUrl to decide whether a sniff timer may start, fire or be kept.
     * stopSniffTiming resets it to empty.
     */
    var mCurrentHunterUrl = ""

    fun startToCallServerWhenInjectError(checkResult: CheckResult?) {
        if (checkResult == null) return
        val downloadTips: DownloadVideoTips? = view?.findViewById(R.id.downloadTips)
        if (downloadTips?.isChecked == true) return
        if (checkResult.isValid && !TextUtils.equals(checkResult.message, "www.common.com")) {
            if (mSniffRunnable == null) {
                mSniffRunnable = Runnable {
                    val tips: DownloadVideoTips? = view?.findViewById(R.id.downloadTips)
                    if (tips?.isChecked == true) return@Runnable
                    if (mCurrentHunterUrl.isNotEmpty() && mCurrentHunterUrl == currentWebUrl) {
                        // A blank mCurrentUrl reports the host as "unknown"; otherwise the host
                        // comes from Uri.parse.
                        val host = if (mCurrentUrl.isNullOrBlank()) {
                            "unknown"
                        }else {
                            Uri.parse(mCurrentUrl).host
                        }
                        StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "sniff_failed", host, false)
                    }
                }
            }
            if (mCurrentHunterUrl == currentWebUrl) {
                // Seconds are scaled to milliseconds; for example, a setting of 10 delays the
                // report by 10000 ms.
                ThreadUtils.postDelayed(mSniffRunnable, mSniffFeedbackTime.value * 1000L)
                Logger.i("HostAnalyzerManager", "start sniff timing $mSniffFeedbackTime seconds")
            }
        }
    }

    /**
     * Clearing the hunter URL also makes an already-queued runnable fail its URL check. This is
     * called on page start, on a successful detection, on an intercepted navigation to another
     * page, and in onDestroyView.
     */
    fun stopSniffTiming() {
        mCurrentHunterUrl = ""
        ThreadUtils.removeCallbacks(mSniffRunnable)
        Logger.i("HostAnalyzerManager", "try to stop sniff timing")
    }

    /**
     * Detected video for each page URL. onDetectorComplete fills it, toGetPageVideoResource reads
     * it, and onDestroyView clears it.
     */
    private val videoUrl = HashMap<String, Video>()
    private var mPreAgentWeb: AgentWeb.PreAgentWeb? = null
    private var mAgentWeb: AgentWeb? = null
    /**
     * Title and URL of the last page that had both values non-empty, set in onReceivedTitle. The
     * address bar shows the title while unfocused and the URL while focused.
     */
    private var map = hashMapOf("title" to "", "url" to "")

    /**
     * Bridge registered under "native". Its listener is this fragment; onDestroyView removes the
     * interface and clears the listener.
     */
    private var mNativeJsHandler: DetectorBridge? = null

    override val layoutResource: Int
        get() = R.layout.activity_browser_oper


    /**
     * Answers false for every permission request passed to it.
     */
    private var mPermissionInterceptor: PermissionInterceptor = PermissionInterceptor { _, _, _ -> false }


    /**
     * The pooled page must be obtained first, because initSearchHolder and postDelayInitHeavyView
     * both read mCacheWebView's URL to choose between showing the search panel and loading at
     * once. activity!! throws if the fragment is detached.
     */
    override fun initView() {
        val pageEntry = WebViewPool.getInstance().obtainPage(context, TAG)
        mCacheWebView = pageEntry?.webView
        mWebChromeClient.onCreate(activity!!)
        mWebViewClient.onCreate(activity!!)
        webSetting.onCreate(activity!!)
        initSearchHolder(false)
        initEditTextView(this.mPreAgentWeb)
        initVideoDownload()

        postDelayInitHeavyView()
        imageViewRefresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when {
                    // The same icon either reloads the page, when the bar is showing refresh, or
                    // clears the typed text. The cast assumes the pooled WebView is a
                    // NestedScrollAgentWebView.
                    editTextView.isShowRefresh() -> mCacheWebView?.let { (it as NestedScrollAgentWebView).reload() }
                    else -> editTextView?.setText("")
                }

            }
        })
        hide_web.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyBoard()
                if (this@BrowserOperationFragment.activity?.supportFragmentManager == null) {
                    return
                }
                // 栈中有记录时，从第0个位置弹出
                val fragmentManager: FragmentManager = this@BrowserOperationFragment.activity!!.supportFragmentManager
                if (fragmentManager.backStackEntryCount > 0) {
                    val entry = this@BrowserOperationFragment.activity!!.supportFragmentManager.getBackStackEntryAt(0)
                    FunctionRegistry.getInstance().call("pop_fragment", entry.name)
                }
                StatisticsReporter.getInstance().sendStatistic("private_brower", "hide_click", false)
            }

        })
        // Recounts running downloads whenever "key_download_refresh" is posted, with this fragment
        // passed as the observer's owner.
        EventBusUtils.observe("key_download_refresh", this, object : Observer<Any>{
            override fun onChanged(t: Any) {
                refreshDownloadTaskCount()
            }

        })
        // While this function is registered, calling it sets scriptChecked, which stops onPause
        // from pausing the web view. onDestroyView unregisters it by the same name.
        FunctionRegistry.getInstance().register(object : FunctionCallback("global_main_open_ad_show") {
            override fun call(vararg args: Any?) {
                FragmentFlags.scriptChecked = true
            }

        })
    }


    /**
     * Delegates to forceLoad, which reloads only when the argument URL differs from the current
     * one.
     */
    override fun onBringToFront() {
        forceLoad()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The insert ad is attempted only when the tab was opened with a URL or keyword. The
        // receiver registered below is unregistered in onDestroyView.
        if (!getUrl().isNullOrEmpty()) {
            showInsertAd()
        }
        initReceiver()
    }

    private fun initReceiver() {
        // The receiver only reacts to "insert_ad_close_broadcast", which clears scriptChecked.
        var intentFilter =  IntentFilter().apply {
            addAction("insert_ad_close_broadcast")
        }
        mReceiver = InsertAdCloseReceiver()
        context?.registerReceiver(mReceiver,intentFilter)
    }


    /**
     * URL of the AgentWeb's web view, or an empty string if any link in the chain is null,
     * including before initWebView has run.
     */
    private val currentWebUrl: String
        get() = mAgentWeb?.webViewHolder?.webView?.url?:""


    private var mReceiver:InsertAdCloseReceiver? =null;
    /**
     * 强制加载，重置输入内容为url
     */
    private fun forceLoad() {
        // Loads only a non-empty argument that differs from mCurrentUrl, so the page already shown
        // is not loaded again, and it hides the search panel if that panel is showing.
        val url = getUrl()
        if (!TextUtils.equals(url, mCurrentUrl) && !TextUtils.isEmpty(url)) {
            mPreAgentWeb?.loadUrl(url)
            bindEditWhenLoadUrl(url)
            if (mSearchHolder != null && mSearchHolder!!.isRootVisible()) {
                mSearchHolder!!.rootView?.let { it.setGone()}
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to request code 115 with RESULT_OK. The search panel is hidden first, even
        // when the returned value is empty or matches the current URL and nothing loads.
        if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            hideSearchPopWindow()
            data?.let {
                val url = it.data?.toString()
                if (TextUtils.equals(url, mCurrentUrl) || TextUtils.isEmpty(url)) {
                    return
                }
                // The returned data URI string is treated as a keyword: it is converted to a
                // search URL and saved to search history.
                mPreAgentWeb?.loadUrl(GoogleSearcher.convertKeywordToUrl(url))
                GoogleSearcher.saveSearchKeyAsync(url)
            }
        }
    }

    /**
     * The exit animation is a plain bottom-out fade. The enter animation refreshes hot labels only
     * after it ends, and only if the panel is visible. The listener removes itself so this happens
     * once.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (!enter) {
            val animationOut = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out_alpha)
            animationOut.interpolator = AccelerateInterpolator()
            return animationOut
        }
        val mAnim = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_alpah_in)
        mAnim.interpolator = AccelerateInterpolator()
        mAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                mAnim.setAnimationListener(null)
                if (mSearchHolder?.isRootVisible() == true) {
                    mSearchHolder?.refreshHotLabels()
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        return mAnim
    }

    /**
     * The page is prepared in the pool before its root view is taken. The method returns the
     * pooled browser view rather than anything inflated from inflater.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        WebViewPool.getInstance().preparePage(context, TAG)
        rootView = WebViewPool.getInstance().getBrowserView()
        super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }


    /**
     * Shows the search panel only for an empty tab (no argument URL and no cached page URL),
     * unless forced by the address bar gaining focus. The holder and its listeners are built only
     * on the first call; later calls just show it again.
     */
    private fun initSearchHolder(isForceInit: Boolean) {
        val isEmptyTab = TextUtils.isEmpty(getUrl()) && TextUtils.isEmpty(mCacheWebView?.url)
        if (!(isEmptyTab or isForceInit)) {
            return
        }
        if (mSearchHolder == null) {
            val searchView: View? = rootView?.findViewById(R.id.history_list)
            mSearchHolder = BrowserSearchHistoryView(searchView)
            mSearchHolder!!.setItemClickListener(object : BrowserSearchHistoryView.ItemClickListener<String?> {
                override fun onItemClick(position: Int, bean: String?) {

                    // Picking a history entry hides the panel, converts the entry to a URL, saves
                    // it as a search and shows it in the bar.
                    hideSearchPopWindow()
                    val url = GoogleSearcher.convertKeywordToUrl(bean)
                    mPreAgentWeb?.loadUrl(url)
                    GoogleSearcher.saveSearchKeyAsync(bean)
                    hideKeyBoard()
                    bindEditWhenLoadUrl(url)
                    if (downloadTips.visibility != View.VISIBLE) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_show",
                            if (downloadTips.isChecked) "on" else "off",false)
                    }

                }
            })
            mSearchHolder?.setHotLabelClickListener(object : BrowserSearchHistoryView.ItemClickListener<BrowserHotLabelResponse.Label> {
                override fun onItemClick(position: Int, bean: BrowserHotLabelResponse.Label) {
                    hideSearchPopWindow()
                    // "google_search" labels use key and "open_url" labels use jumpUrl. Any other
                    // type yields an empty keyword, so nothing loads, but the keyboard still hides
                    // and the statistic is still sent.
                    val keyword = when (bean.jumpType) {
                        "google_search" -> {
                            bean.key ?: ""
                        }
                        "open_url" -> {
                            bean.jumpUrl ?: ""
                        }
                        else -> {
                            ""
                        }
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        val url = GoogleSearcher.convertKeywordToUrl(keyword)
                        mPreAgentWeb?.loadUrl(url)
                        GoogleSearcher.saveSearchKeyAsync(keyword)
                        bindEditWhenLoadUrl(url)
                    }
                    hideKeyBoard()
                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "address_click_hotsearch", keyword, false)
                }

            })
        }
        // Forced calls run at once and refresh hot labels themselves. The unforced 200 ms path
        // leaves the hot-label refresh to onCreateAnimation.
        val delayTime = if (isForceInit) 0L else 200L
        mSearchHolder?.rootView?.setVisible()
        var runnable = object : Runnable {
            override fun run() {
                // The delayed runnable may run after teardown, so it bails out once the fragment
                // is destroyed.
                if (isDestroy) {
                    return
                }
                if (isForceInit) {
                    mSearchHolder?.refreshHotLabels()
                }
                downloadTips?.setGone()
                StatisticsReporter.getInstance().sendStatistic("private_brower", "address_page_show", false)
            }
        }
        appBarLayout.postDelayed(runnable, delayTime)
    }


    /**
     * The preAgentWeb parameter is not read. Enter key searches go through SearchKeyListener, and
     * focus changes swap the bar between the URL and the title.
     */
    private fun initEditTextView(preAgentWeb: AgentWeb.PreAgentWeb?) {
        // 初始化数据
        editTextView.setText("")
        editTextView.setOnClickListener { it.requestFocus() }
        editTextView.setOnKeyListener(SearchKeyListener(this))
        editTextView.setSearchInterface(object : CustomEditText.SearchListener {
            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    imageViewRefresh.setImageResource(R.drawable.browser_close)
                    editTextView.setText(map["url"])
                    // The cursor goes to the end of the URL, or to 0 when no URL is stored.
                    editTextView.setSelection(map["url"]?.length ?: 0)
                    // If the panel is already visible, this returns without forcing another init.
                    mSearchHolder?.let { if(it.isRootVisible()){return}}

                    initSearchHolder(true)
                    return
                }
                // Losing focus puts the title back and hands focus to the bottom bar.
                editTextView.setText(map["title"])
                imageViewRefresh.setImageResource(R.drawable.browser_refresh)
                webBottomView.requestFocus()
            }

            override fun onQueryChanged(query: String?) {
                // The close icon appears only for non-empty text while the bar is focused, and
                // typing filters the history only while the bar is focused.
                if (!query.isNullOrEmpty() && editTextView.isFcuse()) {
                    imageViewRefresh.setImageResource(R.drawable.browser_close)
                }
                Log.d("basic", "inputTextListener")
                if (editTextView != null && editTextView.isFocused) {
                    mSearchHolder?.onSearchTextChanged(query)
                }
            }

        })
    }




    /**
     * 加载url内容后绑定搜索框
     *
     * @param url
     */
    private fun bindEditWhenLoadUrl(url: String?) {
        // A null URL leaves the bar untouched; otherwise the URL is shown with the cursor at the
        // end.
        if (url == null) {
            return
        }
        editTextView?.setText(url)
        editTextView?.setSelection(editTextView?.getText()?.length ?: 0)
    }

    /**
     * Hides the panel, then shows the download tip unless the user closed it for this page. A null
     * result, meaning no file name or no entry, counts as not closed.
     */
    private fun hideSearchPopWindow() {
        if (mSearchHolder != null && mSearchHolder!!.rootView != null) {
            mSearchHolder!!.rootView!!.setGone()
        }
        val url = mAgentWeb?.webViewHolder?.webView?.url
        val isCloseDownloadTips = isCloseDownloadTips(url)
        if (isCloseDownloadTips != null && isCloseDownloadTips) {
            downloadTips?.setGone()
            return
        }
        downloadTips?.setVisible()
    }

    /**
     * The key is the file name derived from the URL, not the URL itself, so pages that share a
     * file name share the closed state. It returns true only after the close button has been used
     * for that name.
     */
    private fun isCloseDownloadTips(url: String?): Boolean? {
        val fileName = FileNameHelper.getFileNameFromUrl(url)
        return if (!fileName.isNullOrEmpty()) {
            mNotShowBrowserVideoExtractEnterByUrl[fileName]
        } else null
    }

    /**
     * Each call creates a new MatchPageCallback holding the URL, tag and errorReport. The calls in
     * this file pass false on page start and true on page finish.
     */
    private fun onPageStartCheckInject(url: String, tag: String, errorReport: Boolean) {
        if (isDestroy) {
            return
        }
        HostAnalyzerManager.getInstance().getAnalyzer().analyze(url, MatchPageCallback(this, url, tag, errorReport))
    }


    private fun initVideoDownload() {
        // The tip starts unchecked. Its body and its guide view both lead to
        // toGetPageVideoResource, while the close button records the page's file name.
        downloadTips.setChecked(false)
        downloadTips.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_click",
                    if (downloadTips.isChecked) "on" else "off",false)
                toGetPageVideoResource()
            }
        })
        downloadTips.tipsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toGetPageVideoResource()
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_guide_click",
                    if (downloadTips.isChecked) "on" else "off",false)
            }
        })
        downloadTips.setOnCloseListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The close only sticks when a file name can be derived from the current URL;
                // otherwise the tip reappears on the next page start.
                val url = mAgentWeb?.webViewHolder?.webView?.url
                if (!url.isNullOrEmpty()) {
                    val fileName = FileNameHelper.getFileNameFromUrl(url)
                    if (!fileName.isNullOrEmpty()) {
                        mNotShowBrowserVideoExtractEnterByUrl[fileName] = true
                    }
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_click_close",
                    if (downloadTips.isChecked) "on" else "off",false)
            }
        })

        downloadContainer.setOnClickListener {
            StatisticsReporter.getInstance().sendStatistic("private_brower", "down_click", false)
        }
    }


    /**
     * Sets up AgentWeb at index 0 of web_view_container with a scrolling behavior tied to the app
     * bar, the "native" bridge, the pooled WebView and the error page layout.
     */
    private fun initWebView() {
        val params = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.behavior = AppBarLayout.ScrollingViewBehavior()
        mNativeJsHandler = DetectorBridge()
        mNativeJsHandler!!.setListener(this)

        mPreAgentWeb = AgentWeb.with(this)
            .setup(rootView!!.findViewById<ViewGroup>(R.id.web_view_container), 0, params)
            .builder()
            .setJavascriptInterface("native", mNativeJsHandler!!)
            .setWebSettings(webSetting)
            .setPermissionInterceptor(mPermissionInterceptor)
            .setWebChromeClient(mWebChromeClient)
            .setCacheWebView(mCacheWebView)

            .setWebViewClient(mWebViewClient)
            .setErrorPage(R.layout.browser_error_page_layout, R.id.error_refresh_id)
            .setSecurityType(DefaultWebClient.SecurityType.DISALLOW)
            .ready()
            .setListener(object : AgentWeb.PreAgentWeb.PreAgentWebListener {
                // Hides the guide popup, and stops sniff timing when the hunter URL is not the
                // current page. It returns false in every case.
                override fun onIntercept(): Boolean {
                    PopupGuideManager.hidePopup(force = true)
                    if (mCurrentHunterUrl != mCurrentUrl) {
                        stopSniffTiming()
                    }
                    return false
                }
            })
            .start()
        mAgentWeb = mPreAgentWeb?.agentWeb

        // A pooled page that already has a URL is reloaded. The argument URL is loaded only when
        // no such URL exists, so the reload wins if both are present.
        if (!mCacheWebView?.url.isNullOrEmpty()) {
            mCacheWebView?.reload()
            PopupGuideManager.hidePopup(force = true)
        }else if (!getUrl().isNullOrEmpty()) {
            val url = getUrl()
            mPreAgentWeb?.loadUrl(url)
            bindEditWhenLoadUrl(url)
            // The "sniff_show" statistic is sent only when the tip was not already visible, and
            // the tip is then made visible.
            if (downloadTips.visibility != View.VISIBLE) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_show",
                    if (downloadTips.isChecked) "on" else "off",false)
            }
            downloadTips.setVisible()

        }
    }

    /**
     * 插屏广告展示
     */
    private fun showInsertAd() {
        // Returns early once an Enter search has cleared mShowInsertAd. The show result becomes
        // scriptChecked, which keeps onPause from pausing the web view while the flag is set.
        if (!mShowInsertAd) {
            return
        }
        StatisticsReporter.getInstance().sendStatistic("private_brower", "browser_search_click", false)
        val showInsertAd = AdManager.getInstance().showInsertAd(activity, AdConstants.AdScene.scenePrivateBrowserInsert)
        FragmentFlags.scriptChecked = showInsertAd
    }

    /**
     * On the release of Back while the address bar has focus, this drops focus to the bottom bar
     * and returns true to consume the event. Every other case returns false.
     */
    fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Logger.d("Browser","event?.keyCode${event?.keyCode}-----${event?.action}")
        if(!isDestroy && event?.keyCode ==KeyEvent.KEYCODE_BACK && event?.action ==KeyEvent.ACTION_UP){
            if(editTextView.isFcuse()){
                Logger.d("Browser", "dispatchKeyEvent")
                editTextView.clearFocus()
                webBottomView.requestFocus()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        // The web view is paused only when neither FragmentFlags.scriptChecked nor
        // FragmentFlags.hunterChecked is set.
        if (!FragmentFlags.scriptChecked && !FragmentFlags.hunterChecked) {
            mAgentWeb?.webLifecycle?.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAgentWeb?.webLifecycle?.onResume()
        AdManager.getInstance().loadStartupAds(activity)
        refreshDownloadTaskCount()
    }

    /**
     * The count is read on a background thread and applied on the main thread, skipped if the
     * fragment was destroyed meanwhile. For example, 3 running tasks show a "3" badge, and 0 hides
     * the badge.
     */
    private fun refreshDownloadTaskCount() {
        ThreadUtils.runOnBackground(Runnable {
            val taskCount = DownloadManager.getInstance().getRunningCount(context)
            ThreadUtils.runOnMain {
                if (isDestroy) {
                    return@runOnMain
                }
                if (taskCount > 0) {
                    downloadCount?.setVisible()
                    downloadCount?.text= taskCount.toString()
                } else {
                    downloadCount?.setGone()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Teardown order: listeners and the registry function go first, then the flags are reset,
        // the "native" interface is removed, and the web view is released or destroyed. After that
        // the clients are destroyed, the receiver is unregistered, and pending runnables and
        // dialogs are cleared.
        recyclerListener()
        FunctionRegistry.getInstance().unregister("global_main_open_ad_show")
        removeDelayDismissAnalysisDialog()
        mSearchHolder?.reset()
        // The pooled page's key is set to the last title seen.
        WebViewPool.getInstance().getPage(TAG)?.key = map["title"]
        FragmentFlags.scriptChecked = false
        FragmentFlags.hunterChecked = false


        mAgentWeb?.webViewHolder?.webView?.removeJavascriptInterface("native");
        mNativeJsHandler?.setListener(null)
        mNativeJsHandler = null
        // 从tab中退出
        if (WebViewPool.getInstance().hasPage(TAG)) {
            mAgentWeb?.release()
        } else {
            mAgentWeb?.destroy()
        }
        val viewGroup = rootView?.findViewById<ViewGroup?>(R.id.web_view_container)
        // Removes the child at index 0, the slot AgentWeb was set up into in initWebView.
        viewGroup?.removeViewAt(0)
        videoUrl.clear()
        mAgentWeb = null
        mPreAgentWeb = null

        mWebChromeClient.destroy()
        mWebViewClient.destroy()
        webSetting.destroy()
        context?.unregisterReceiver(mReceiver)
        mUrlList.clear()
        mNotShowBrowserVideoExtractEnterByUrl.clear()
        mHideDownloadTipsRunnable?.let {
            downloadTips?.removeCallbacks(it)
        }
        videoFoundDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        stopSniffTiming()
    }

    /**
     * Focus is cleared first. Hiding the keyboard is posted so it runs after the focus change has
     * been handled.
     */
    private fun hideKeyBoard() {
        editTextView?.clearFocus()
        editTextView?.post(Runnable {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editTextView.windowToken, 0)
        })
    }




    /**
     * Focus is requested at once, and the soft keyboard is shown after the given delay in
     * milliseconds.
     */
    private fun showKeyboard(millis: Long) {
        editTextView.requestFocus()
        editTextView.postDelayed(Runnable {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editTextView, 0)
        }, millis)
    }

    /**
     * Marks the URL as not failed and cancels the previous page's sniff timer. It then starts an
     * analyzer check and records the URL, resets the tip to unchecked, and shows the tip unless it
     * was closed for this file name.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Logger.i("HostAnalyzerManager", "onPageStarted $url")
        if (!url.isNullOrEmpty()) {
            mLoadErrorPages[url] = false
        }
        stopSniffTiming()
        url?.let {
            onPageStartCheckInject(it, "OnPageStart", false)
            mCurrentUrl = url
            mUrlList.add(url)
        }
        // A null URL is stamped under the null key.
        timer[url] = System.currentTimeMillis()

        //打开url初始默认检测没有下载资源
        //如果连接没有被手动点击关闭的话就弹框继续执行
        downloadTips.setChecked(false)
        val isCloseDownloadTips = isCloseDownloadTips(url)
        if (isCloseDownloadTips != null && isCloseDownloadTips) {
            downloadTips.setGone()
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_show",
                if (downloadTips.isChecked) "on" else "off",false)
            downloadTips.setVisible()
        }

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Logger.i("HostAnalyzerManager", "onPageFinished $url")
        url?.let {
            // The analyzer runs again on finish, this time with error reporting on.
            onPageStartCheckInject(it, "onPageFinished", true)
            if (timer[url] != null && isLoadFirst) {
                isLoadFirst = false
                // 31 is the length of the Google search prefix, so the substring is the query; for
                // example, a query of "cats" yields "google_cats".
                if (url.contains("http://www.google.com/search?q=")) {
                    exts[0] = "google_" + url.substring(
                        url.indexOf("http://www.google.com/search?q=", 0, false) + 31
                    )
                } else {
                    Logger.d("Browser", (url.indexOf("//", 0, false) + 2).toString() + "---" + (url.indexOf(
                            "/",
                            url.indexOf("//", 0, false) + 2,
                            false
                        )))
                    exts[0] = url.substringAfter("//").substringBefore("/")
                }
                exts[1] = "suc"
                Logger.i(exts.toString())
                StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "brower_load", exts, false)
            }
        }

    }

    override fun onReceivedError(
        webView: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Flags the failing URL so toGetPageVideoResource shows not-found for it even when a video
        // was stored.
        if (!failingUrl.isNullOrEmpty()) {
            mLoadErrorPages[failingUrl] = true
        }
        if (mUrlList.contains(failingUrl)) {
            downloadTips.setChecked(false)
            mUrlList.remove(failingUrl)
        }
        Logger.d("HostAnalyzerManager","onPageError : $failingUrl")
        // Slot 0 comes from the web view's current URL, not failingUrl, and slot 1 becomes "fail_"
        // followed by the code, description and failing URL joined by underscores.
        if (isLoadFirst) {
            isLoadFirst = false
            var url = webView?.getUrl()
            if (url != null) {
                if (url.contains("http://www.google.com/search?q=")) {
                    exts[0] = "google_" + url.substring(
                        url.indexOf("http://www.google.com/search?q=", 0, false) + 31
                    )
                } else {
                    Logger.d("Browser", (url.indexOf("//", 0, false) + 2).toString() + "---" + (url.indexOf(
                            "/",
                            url.indexOf("//", 0, false) + 2,
                            false
                        )))
                    exts[0] = url.substringAfter("//").substringBefore("/")
                }
                exts[1] = "fail_" + errorCode + "_" + description + "_" + failingUrl
                Logger.d("Browser", exts.toString())
                StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "brower_load", exts, false)
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded only while the video dialog is added.
        videoFoundDialog?.let {
            if(it.isAdded){
                it.onPermissionResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * map and the bar text change only when both title and URL are non-empty. The bottom presenter
     * is rebound to its current model on every title.
     */
    override fun onReceivedTitle(webView: WebView?, title: String?) {
        if (isDestroy || webView == null) {
            return
        }
        Logger.d("HostAnalyzerManager", "$title-url-${webView.url}")
        if (!title.isNullOrEmpty() && !webView.url.isNullOrEmpty()) {
            map.set("title", title ?:"")
            map.set("url", webView.url!!)
            editTextView.setText(title)
            editTextView.setSelection(editTextView.getText()?.length ?: 0)
        }
        webViewBottomPresenter?.model?.let {
            this.webViewBottomPresenter?.bind(it)
        }
    }

    /**
     * When a page is loaded and the search panel is visible, Back hides the panel. Otherwise
     * AgentWeb handles the key, or false is returned when there is none.
     */
    fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        Logger.d("Browser","onKeyDown${keyEvent?.keyCode}-----${keyEvent?.action}")
        if (!TextUtils.isEmpty(mCurrentUrl)) {
            if (mSearchHolder?.isRootVisible() == true && keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                hideKeyBoard()
                hideSearchPopWindow()
                return true
            }
        }
        return mAgentWeb?.handleKeyEvent(keyCode, keyEvent) ?: false
    }


    /**
     * A non-empty script is wrapped by DetectorBridge and loaded into the current web view.
     */
    override fun onComplete(url: String?, script: String?) {
        Logger.d("HostAnalyzerManager","load script complete\uff1a ${!TextUtils.isEmpty(script)}")
        if (!TextUtils.isEmpty(script)) {
            mAgentWeb?.webViewHolder?.getWebView()?.loadUrl(DetectorBridge.wrapScript(script))
        }
    }

    private fun postDelayInitHeavyView() {
        // An empty tab waits 200 ms while the search panel shows. Otherwise the panel is hidden
        // and setup runs synchronously, inside initView.
        var delay = if (mCacheWebView?.url.isNullOrEmpty() && getUrl().isNullOrEmpty()) 200L else {
            mSearchHolder?.rootView?.let { it.setGone() }
            0L
        }
        // Builds the web view, then the bottom presenter bound to a WebBottomState of the new
        // AgentWeb, in that order.
        val runnable = Runnable {
            if(isDestroy) return@Runnable
            initWebView()
            webViewBottomPresenter = WebViewBottomPresenter(webBottomView as WebViewBottomView, View.OnClickListener {
                hideKeyBoard()
            })
            this.webViewBottomPresenter?.let { presenter ->
                mAgentWeb?.let { agentWeb ->
                    presenter.bind(WebBottomState(agentWeb))
                }
            }
        }
        if(delay >0){
            rootView?.postDelayed(runnable,delay)
        }else{
            runnable.run()
        }
    }

    /**
     * Each call converts the stored argument again, so a keyword argument yields a search URL.
     */
    private fun getUrl(): String? = GoogleSearcher.convertKeywordToUrl(arguments?.getString(URL_CODE))

    override fun onDetectorStart() {

    }

    /**
     * A success needs at least one version. The video is stored under mCurrentUrl with the page
     * cookie added to its headers, and the guide dialog appears only while its PrivacySettings
     * flag is set. On failure, the tip is unchecked only when the hunter URL differs from the page
     * shown.
     */
    override fun onDetectorComplete(success: Boolean, video: Video?, errorMessage: String?) {
        if (success && video != null && !video.versions.isNullOrEmpty()) {
            stopSniffTiming()
            val currentUrl = mCurrentUrl!!
            videoUrl[currentUrl] = video.apply {
                this.headers = dealCookieInfo(currentUrl, video.headers)
            }
            Logger.d("HostAnalyzerManager","js has detector videos: ${video.versions?.size}")
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                if (PrivacySettings.getShowSniffGuideTips()) {
                    val dialog = BrowserSniffGuideDialog()
                    dialog.setSniffClickListener(View.OnClickListener {
                        StatisticsReporter.getInstance().sendStatistic("private_brower","browser_activate_down", false)
                    })
                    dialog.show(activity.supportFragmentManager, BrowserSniffGuideDialog::class.java.simpleName)
                    PrivacySettings.setShowSniffGuideTips(false)
                }
            }
            downloadTips.setChecked(true)
        }else{
            if (!TextUtils.isEmpty(errorMessage)) {
                Logger.d("HostAnalyzerManager","js detector error: $errorMessage")
            }
            if(mCurrentHunterUrl != currentWebUrl){
                downloadTips.setChecked(false)
            }
        }

        // The tips guide shows once (its setting is cleared) and hides after 5000 ms; in every
        // other case the guide view is hidden.
        if (downloadTips.isChecked && PrivacySettings.getShowDownloadTipsGuide()) {
            PrivacySettings.setShowDownloadTipsGuide(false)
            val tipsView = downloadTips.tipsView
            tipsView.setVisible()
            StatisticsReporter.getInstance().sendStatistic("private_brower", "sniff_guide_show", false)
            mHideDownloadTipsRunnable = object : Runnable {
                override fun run() {
                    downloadTips.tipsView.setGone()

                }
            }
            downloadTips.postDelayed(mHideDownloadTipsRunnable, 5000L)
        }else{
            downloadTips.tipsView.setGone()
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_show",
            if (downloadTips.isChecked) "on" else "off",false)
    }
    /**
     * Drops every click, key and search listener set in initView and initSearchHolder, then
     * releases the presenter.
     */
    private fun recyclerListener() {
        editTextView?.setOnClickListener(null)
        editTextView?.setSearchInterface(null)
        editTextView.setOnKeyListener(null)

        mSearchHolder?.setHotLabelClickListener(null)
        mSearchHolder?.setItemClickListener(null)

        downloadTips?.setOnCloseListener(null)
        downloadTips?.setOnClickListener(null)
        downloadTips?.tipsView?.setOnClickListener(null)
        downloadContainer?.setOnClickListener(null)
        hide_web?.setOnClickListener(null)
        imageViewRefresh?.setOnClickListener(null)
        webViewBottomPresenter?.release()
    }

    /**
     * Cancels the pending dismissal and clears the field so showAnalysisDialog builds a new one.
     */
    private fun removeDelayDismissAnalysisDialog() {
        mDelayDismissAnalysisDialog?.let {
            ThreadUtils.removeCallbacks(it)
        }
        mDelayDismissAnalysisDialog = null
    }

    private fun dismissAnalysisDialog() {
        mAnalysisDialog?.dismiss()
    }

    /**
     * If the reused dialog is already added, it is dismissed before being shown again. The delayed
     * runnable dismisses it after 3000 ms and then calls showVideoNotFoundDialog.
     */
    private fun showAnalysisDialog() {
        if (mAnalysisDialog == null) {
            mAnalysisDialog = AnalysisDialog()
        }
        if (mAnalysisDialog!!.isAdded) {
            mAnalysisDialog!!.dismiss()
        }
        StatisticsReporter.getInstance().sendStatistic("private_brower", "sniff_analyzing_show", false)
        mAnalysisDialog!!.show(childFragmentManager, "AnalysisDialog")
        if (mDelayDismissAnalysisDialog == null) {
            mDelayDismissAnalysisDialog = Runnable {
                dismissAnalysisDialog()
                showVideoNotFoundDialog()
            }
        }
        ThreadUtils.postDelayed(mDelayDismissAnalysisDialog, 3000L)
    }

    private fun showVideoNotFoundDialog() {
        // Shows the not-found dialog only when none is attached under its tag; otherwise it pops
        // the back-stack entry of that name inclusively.
        if (childFragmentManager.findFragmentByTag("VideoNoFoundDialog") == null) {
            val noFoundDialog = VideoNoFoundDialog()
            noFoundDialog.show(childFragmentManager, "VideoNoFoundDialog")
            StatisticsReporter.getInstance().sendStatistic("private_brower", "sniff_null_show", false)
            return
        }
        childFragmentManager.popBackStack("VideoNoFoundDialog", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Copies the page cookie into the headers under both "Cookie" and "cookie", creating a map if
     * needed. With no cookie, the headers come back unchanged, possibly null.
     */
    private fun dealCookieInfo(currentWebUrl: String, headers: MutableMap<String, String>?): Map<String, String>? {
        val cookie = CookieManager.getInstance().getCookie(currentWebUrl)
        var request = headers
        if (!cookie.isNullOrEmpty()) {
            Logger.d("HostAnalyzerManager","dealCookieInfo($cookie)")
            if (request == null) {
                request = HashMap()
            }
            request["Cookie"] = cookie
            request["cookie"] = cookie
        }
        return request
    }

    private fun showChooseVideoDialog(video: Video) {
        // Does nothing while a chooser is attached. It reuses one instance and asks for the
        // download page unless the fragment was opened from download; arguments!! throws when no
        // arguments exist.
        if (childFragmentManager.findFragmentByTag("VideoFoundContentDialog") == null) {
            if (videoFoundDialog == null) {
                videoFoundDialog = VideoFoundContentDialog()
            }
            videoFoundDialog?.let {
                it.showVideoContent(mCurrentUrl, video)
                it.setNeedStartDownloadPage(!arguments!!.getBoolean(BOOLEAN_FROM_DOWNLOAD, false))
                it.show(childFragmentManager, "VideoFoundContentDialog")

            }
            StatisticsReporter.getInstance().sendStatistic("private_brower", "sniff_down_show", false)
        }
    }

    /**
     * Rate-limited by DoubleClickCheck. The chooser opens only when the tip is checked, a video is
     * stored for mCurrentUrl and that page is not flagged as failed; otherwise the not-found
     * dialog is shown.
     */
    private fun toGetPageVideoResource() {
        if (mDoubleClickCheck == null) {
            mDoubleClickCheck = DoubleClickCheck()
        }
        if (!mDoubleClickCheck!!.isClickAllowed()) {
            return
        }
        val video = videoUrl[mCurrentUrl]
        if (downloadTips.isChecked && video != null) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_downloader_click","on",false)
            // 如果这个url加载超时或者错误，应该显示没发现
            if (!TextUtils.isEmpty(mCurrentUrl) && mLoadErrorPages[mCurrentUrl] != null && mLoadErrorPages[mCurrentUrl]!!) {
                showVideoNotFoundDialog()
                return
            }
            showChooseVideoDialog(video)
            return
        } else {
            showVideoNotFoundDialog()
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower","sniff_downloader_click","off",false)
        }
    }

    /**
     * Holds the fragment weakly. Once the fragment is collected, every key returns false.
     */
    private class SearchKeyListener(browserOperationFragment: BrowserOperationFragment) : View.OnKeyListener {
        private var fraRef: WeakReference<BrowserOperationFragment?>

        init {
            fraRef = WeakReference(browserOperationFragment)
        }

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            fraRef.get()?.run {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val key = editTextView.text.toString()
                    // Enter with an empty bar is consumed and does nothing.
                    if (key.isEmpty()) {
                        return true
                    }
                    hideKeyBoard()
                    hideSearchPopWindow()
                    mPreAgentWeb?.loadUrl(GoogleSearcher.convertKeywordToUrl(key))
                    GoogleSearcher.saveSearchKeyAsync(key)
                    showInsertAd()
                    // Cleared after the showInsertAd call, so only the first Enter search can
                    // reach it.
                    mShowInsertAd = false
                    return true
                }
                return false

            }
            return false

        }

    }

    /**
     * Clears scriptChecked on the matching action, which lets onPause pause the web view again.
     */
    class InsertAdCloseReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if(TextUtils.equals("insert_ad_close_broadcast",intent?.action) ){
                FragmentFlags.scriptChecked = false
            }
        }

    }

}
