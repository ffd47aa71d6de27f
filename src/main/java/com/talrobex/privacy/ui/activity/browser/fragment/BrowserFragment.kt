package com.talrobex.privacy.ui.activity.browser.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseFragment
import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.model.BookMarksModel
import com.talrobex.privacy.model.PlaceholderModel
import com.talrobex.privacy.model.TripleStringModel
import com.talrobex.privacy.ui.adapter.webview.BrowserAdapter
import com.talrobex.privacy.subscription.PaySettings
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.work.browser.FragmentNavigator
import org.json.JSONObject

/**
 * One page of the browser home: the recommended sites (the server's recommended list) or the bookmarks with an "add" row, as the
 * BROWSER_CODE argument says.
 */
open class BrowserFragment : BaseFragment(), FragmentNavigator.BringToFrontListener {
    private var adapter: BrowserAdapter? = null

    override val layoutResource: Int
        get() = R.layout.fragment_browser

    override fun initView() {
        val from = arguments?.getInt(BrowserMainFragment.ENTER_FROM) ?: 0
        adapter = BrowserAdapter(from, { loadData() }, { loadData() })
        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        loadData()
    }

    /** The browser home is shown again (Home on a web page pops back to it): the rows are read again. */
    override fun onBringToFront() = loadData()

    private fun loadData() {
        val code = arguments?.getString(BrowserMainFragment.BROWSER_CODE)
        ThreadUtils.runInBackground {
            val items: MutableList<BaseDataModel> = ArrayList()
            if (code == BrowserMainFragment.fragmentTag[1]) {
                AlbumHelper.getInstance().queryBookmarks().list().mapTo(items) { BookMarksModel(it) }
                items.add(PlaceholderModel())
            } else {
                // The server's recommended sites (getUrlRecommendConfig, kept by PaySettings).
                val urls = JSONObject(PaySettings.getRecommendUrlList().ifEmpty { "{}" }).optJSONArray("url_list")
                for (i in 0 until (urls?.length() ?: 0)) {
                    items.add(TripleStringModel(urls!!.getString(i), null, urls.getString(i)))
                }
            }
            ThreadUtils.runOnMainThread {
                if (!isDestroy) {
                    adapter?.setData(items)
                }
            }
        }
    }
}
