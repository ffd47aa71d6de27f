/*
 * Shows the browser home screen as two pages, recommend and bookmarks, in a view pager with a tab
 * strip. Each page is a BrowserFragment that learns its page from a tag in its arguments. initView
 * sends the statistic for the first page, wires the back, address and download controls to named
 * FunctionRegistry calls, and subscribes to "key_download_refresh". The download badge is
 * refreshed on every resume and on each of those events. Running downloads are counted in the
 * background and the result is posted to the main thread. When FragmentNavigator brings this
 * fragment back to the front, it passes the call on to the child pages.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.ads.AdManager
import com.talrobex.privacy.base.BaseFragment
import com.talrobex.privacy.base.BaseFragmentStateAdapter
import com.talrobex.privacy.base.BaseOnPageChangeListener
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.browser.EventBusUtils
import com.talrobex.privacy.work.browser.FragmentNavigator
import com.talrobex.privacy.work.function.FunctionRegistry
import com.video.cap.download.DownloadManager
import kotlinx.android.synthetic.main.activity_browse_main.*

class BrowserMainFragment : BaseFragment(), FragmentNavigator.BringToFrontListener {

    companion object {
        const val BROWSER_CODE = ""
        const val ENTER_FROM = "from_enter"
        const val FROM_BROWSER = 1
        /**
         * The order matters: index 0 must stay the recommend page, because the tab titles in
         * initViewPage and the position test in onPageSelected rely on it.
         */
        val fragmentTag = mutableListOf("RECOMMEND", "BOOKMARKS")
        const val TAG = "BrowserMainFragment"
    }

    // Holds the last running count shown on the badge, or 0 when none; it is sent with the
    // download click statistic.
    private var mDownloadCount = 0
    // Returns null when the fragment has no context. Otherwise it creates one new BrowserFragment
    // per tag, in fragmentTag order, with the tag stored in its arguments under BROWSER_CODE.
    private fun getFragments(): List<BrowserFragment>? {
        return context?.let {
            fragmentTag.map { tag ->
                (Fragment.instantiate(
                    context!!,
                    BrowserFragment::class.java.name
                ) as BrowserFragment).apply {
                    arguments = Bundle().apply {
                        putString(BROWSER_CODE, tag)
                    }
                }
            }
        }
    }

    private fun initViewPage() {
        val fragments = getFragments()
        viewPager.adapter = BaseFragmentStateAdapter(childFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : BaseOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Any position other than 0 is reported as bookmarks.
                val page = if (position == 0) "recommend" else "bookmarks"
                StatisticsReporter.getInstance().sendStatisticWithExtra(
                    "private_brower",
                    "home_show",
                    page,
                    false
                )
            }
        })
        // The titles are given in the same order as fragmentTag, so each tab label matches its
        // page.
        tabLayout.setViewPager(
            viewPager,
            arrayOf(
                getString(R.string.browser_recommend),
                getString(R.string.browser_bookmarks)
            )
        )
    }

    // counts running downloads off the main thread, then updates the badge on the main thread
    private fun refreshDownloadTaskCount() {
        ThreadUtils.runInBackground(Runnable {
            var count = 0
            count = DownloadManager.getInstance().getRunningCount(context)
            ThreadUtils.runOnMainThread(Runnable {
                // The fragment may have been destroyed while the background count ran, so the
                // badge views are left alone in that case.
                if (isDestroy) {
                    return@Runnable
                }
                // A count of 3 shows the badge with "3". A count of 0 hides the badge and resets
                // mDownloadCount.
                if (count > 0) {
                    mDownloadCount = count
                    downloadingCount?.setVisible()
                    downloadingCount?.text = count.toString()
                } else {
                    mDownloadCount = 0
                    downloadingCount?.setGone()
                }
            })
        })
    }

    override val layoutResource: Int
        get() = R.layout.activity_browse_main

    override fun initView() {
        // The statistic for the first page is sent here because the page change listener reports
        // only later selections.
        StatisticsReporter.getInstance().sendStatisticWithExtra(
            "private_brower",
            "home_show",
            "recommend",
            false
        )

        titleBar.setTitle(resources.getString(R.string.title_private_browser))
        titleBar.setOnBackClickListener(BackClickListener)
        initViewPage()
        viewBg.setOnClickListener(AddressClickListener)
        downloadingContainer.setOnClickListener {
            FunctionRegistry.getInstance().call("add_download_main")
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "home_download_click", mDownloadCount.toString(), false)
        }
        // The fragment is the lifecycle owner for this observer, and each refresh event triggers a
        // new count.
        EventBusUtils.observe(
            "key_download_refresh",
            this,
            Observer {
                refreshDownloadTaskCount()
            })

    }

    // These listeners hold no reference to the fragment and act only through FunctionRegistry
    // calls by name.
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            FunctionRegistry.getInstance().call("pop_fragment")
        }
    }

    private object AddressClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            StatisticsReporter.getInstance().sendStatistic("private_brower", "home_click_address", false)
            FunctionRegistry.getInstance().call("replace_browser_operation_fragment")
        }
    }

    // FragmentNavigator reuses this fragment when the browser home is opened again; its pages reload
    override fun onBringToFront() {
        // The safe cast skips child fragments that do not implement the listener.
        childFragmentManager.fragments.forEach { (it as? FragmentNavigator.BringToFrontListener)?.onBringToFront() }
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    // Loads the startup ads for the host activity and recounts the running downloads; onResume
    // calls this, and it is public so it can also be called directly.
    fun resume() {
        AdManager.getInstance().loadStartupAds(activity)
        refreshDownloadTaskCount()
    }
}
