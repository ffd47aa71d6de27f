/*
 * Shows a paged list of hot websites in a dialog, fetched page by page through a
 * GuideUrlListRequest and parsed with Gson. The init block wires the views and an inner adapter,
 * then requests the first page. The adapter asks for the next page when a row near the end is
 * bound during a scroll, and getData appends that page. The page counter, hasNextPage and the
 * adapter's isPreloading flag are shared between the two, so a preload starts only when no other
 * is running and more pages remain. Tapping a row dismisses the dialog and opens its URL in the
 * browser.
 */
package com.talrobex.privacy.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.talrobex.framework.utils.NetworkUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setBrowserDialogCommonConfig as applyBrowserDialogConfig
import com.talrobex.privacy.network.ApiClient
import com.talrobex.privacy.presenter.GlideRoundTransform
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher
import com.talrobex.privacy.ui.activity.browser.guide.GuideUrlListRequest
import com.talrobex.privacy.ui.activity.browser.data.bean.HotWebsiteInfo
import com.talrobex.privacy.ui.widget.LoadingStateView
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.function.FunctionRegistry
import org.json.JSONObject

class BrowserHotWebsiteDialog(activity: Activity) : Dialog(activity) {
    /**
     * Page number sent with the next request; starts at 1 and advances only after a full page
     * arrives.
     */
    private var page = 1
    /**
     * Page size; a response shorter than this marks the final page.
     */
    private var size = 10
    /**
     * Cleared once a short page arrives, after which getData and preloading stop requesting.
     */
    private var hasNextPage = true
    /**
     * Backing list for the adapter; replaced on the first page and appended to on later ones.
     */
    private var hotWebsites: ArrayList<HotWebsiteInfo> = ArrayList()

    private var ivCancel: AppCompatImageView? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var netErrView: LoadingStateView? = null
    private var adapter: WebsiteAdapter? = null

    init {
        setContentView(R.layout.dialog_browser_special_hot_website)
        setCanceledOnTouchOutside(false)
        applyBrowserDialogConfig()
        ivCancel = findViewById(R.id.iv_special_hot_website_cancel)
        recyclerView = findViewById(R.id.recycler_special_hot_website)
        progressBar = findViewById(R.id.progress_special_hot_website)
        netErrView = findViewById(R.id.loading_net_error)
        // Retry hides the error view and shows the spinner again before requesting the current
        // page once more.
        netErrView?.setRetryListener {
            progressBar?.visibility = View.VISIBLE
            netErrView?.visibility = View.GONE
            getData()
        }
        ivCancel?.setOnClickListener {
            dismiss()
            StatisticsReporter.getInstance().sendStatistic("private_brower", " hottest_web_off", false)
        }
        // Dismissal by any route, cancel button or row tap, restores the drag area through this
        // listener.
        setOnDismissListener(ActivityDismissListener(activity))
        adapter = WebsiteAdapter().apply {
            preloadItemCount = 2
            onPreload = { // 预加载
                getData()
            }
        }
        recyclerView?.adapter = adapter
        // The request for page 1 starts as soon as the dialog is constructed, before it is shown.
        getData()
    }

    /**
     * Clears the preload flag so a later scroll can try again, and shows the error view only when
     * nothing is listed yet, so a list that already has rows stays visible after a failed next
     * page.
     */
    private fun onGetDataFailed() {
        adapter?.isPreloading = false
        progressBar?.visibility = View.GONE
        if ((adapter?.itemCount ?: 0) == 0) {
            netErrView?.visibility = View.VISIBLE
        }
    }

    fun getData() {
        // Without a network the request is skipped and handled as a failure.
        if (!NetworkUtils.isNetworkAvailable()) {
            onGetDataFailed()
            return
        }
        // After the last page no further request is made.
        if (!hasNextPage) {
            return
        }
        ApiClient.getInstance().reportModuleAsync(GuideUrlListRequest(object : GuideUrlListRequest.ResultListener {
            override fun onSuccess(result: JSONObject?) {
                val gson = Gson();
                // Gson returns null when the response has no "list" array, so that case and an
                // empty array both go to onGetDataFailed.
                val data = gson.fromJson<ArrayList<HotWebsiteInfo>>(
                    result?.optJSONArray("list")?.toString(), HotWebsiteListTypeToken().type
                )
                if (data.isNullOrEmpty()) {
                    onGetDataFailed()
                    return
                }
                // Later pages are appended with a range insert at the old size; 10 rows plus 10
                // new ones inserts 10 items starting at 10.
                if (page > 1) { // 加载下一页
                    val oldSize = hotWebsites.size
                    hotWebsites.addAll(data)
                    recyclerView?.adapter?.notifyItemRangeInserted(oldSize, data.size)
                } else {
                    // The first page replaces the list outright and refreshes the whole adapter.
                    hotWebsites = data
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
                // A full page of 10 keeps paging and moves on to the next page number; a page of,
                // say, 7 ends paging and leaves page unchanged.
                if (data.size < size) {
                    hasNextPage = false
                } else {
                    page += 1
                }
                progressBar?.visibility = View.GONE
                // Clearing the flag here lets the next near-end bind request the following page.
                adapter?.isPreloading = false
            }

            override fun onError(code: Int, msg: String?) {
                adapter?.isPreloading = false
                onGetDataFailed()
            }
        }, page, size))
    }

    /**
     * Adapter over hotWebsites that also drives paging: binding a row near the end while the list
     * is scrolling calls onPreload.
     */
    inner class WebsiteAdapter : RecyclerView.Adapter<WebSiteHolder>() {
        var onPreload: (() -> Unit)? = null
        var preloadItemCount = 2
        /**
         * Last state reported by the scroll listener; rows bound while it is idle never trigger a
         * preload.
         */
        private var scrollState = RecyclerView.SCROLL_STATE_IDLE
        /**
         * Set before onPreload runs and cleared by the dialog when the request ends, so the
         * adapter starts one page request at a time.
         */
        var isPreloading = false

        private fun preloadIfNeed(position: Int) {
            if (onPreload == null || !hasNextPage || isPreloading) return
            // Only the single position preloadItemCount rows before the last one triggers. With 10
            // rows and preloadItemCount 2 that is position 7; with 2 rows the result is clamped to
            // 0.
            if (position == (itemCount - 1 - preloadItemCount).coerceAtLeast(0) && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                isPreloading = true
                onPreload?.invoke()
            }
        }

        override fun getItemCount(): Int {
            return hotWebsites.size
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // The listener is added when the adapter is attached, so preloadIfNeed can tell a bind
            // caused by scrolling from one caused by layout.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    scrollState = newState
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: WebSiteHolder, position: Int) {
            // The preload check runs before binding, so a request may start while this row is
            // still being filled.
            preloadIfNeed(position)
            val item = hotWebsites[position]
            // The top three positions get their own rank badge drawable and background color;
            // every later row uses a transparent badge and a shared color.
            val backgroundRes = when (position) {
                0 -> {
                    R.drawable.icon_item_special_hot_website_rank1 to Color.parseColor("#312B26")
                }

                1 -> {
                    R.drawable.icon_item_special_hot_website_rank2 to Color.parseColor("#313131")
                }

                2 -> {
                    R.drawable.icon_item_special_hot_website_rank3 to Color.parseColor("#2C2725")
                }

                else -> {
                    R.color.transparent to Color.parseColor("#171717")
                }
            }
            // The top three rows show the site image instead of a number; other rows show the
            // 1-based rank, so position 3 shows "4".
            if (position == 0 || position == 1 || position == 2) {
                holder.ivExtraImage.visibility = View.VISIBLE
                Glide.with(context).load(item.imgUrl).override(DensityUtils.dpToPx(96f), DensityUtils.dpToPx(48f))
                    .transform(GlideRoundTransform(context, 4)).into(holder.ivExtraImage)
                // The text is reset because holders are reused between ranked rows and numbered
                // rows.
                holder.tvRank.text = ""
            } else {
                holder.ivExtraImage.visibility = View.GONE
                holder.tvRank.text = (position + 1).toString()
            }

            holder.tvWebsite.text = item.url
            holder.tvRank.setBackgroundResource(backgroundRes.first)
            holder.ivBackground.setBackgroundColor(backgroundRes.second)

            // Dismissing first restores the drag area; then the URL is handed to the browser
            // fragment, saved as a search key and reported.
            holder.itemView.setOnClickListener {
                dismiss()
                FunctionRegistry.getInstance().call(
                    "replace_browser_operation_fragment", item.url
                )
                // 存储url
                GoogleSearcher.saveSearchKeyAsync(item.url)
                StatisticsReporter.getInstance()
                    .sendStatisticWithExtra("private_brower", " hottest_web_click", item.url, false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebSiteHolder {
            return WebSiteHolder(
                layoutInflater.inflate(
                    R.layout.item_browser_special_hot_website, parent, false
                )
            )
        }
    }

    /**
     * Looks up the four row views once per holder, so binding only has to set their contents.
     */
    inner class WebSiteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBackground: ShapeableImageView = view.findViewById(R.id.item_special_hot_website_background)
        val ivExtraImage: AppCompatImageView = view.findViewById(R.id.item_special_hot_website_image)
        val tvRank: AppCompatTextView = view.findViewById(R.id.item_special_hot_website_rank)
        val tvWebsite: AppCompatTextView = view.findViewById(R.id.item_special_hot_website_url)
    }
}
