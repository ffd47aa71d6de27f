/*
 * Binds one bookmark row: icon, title and URL are shown, a tap either returns the URL to the
 * calling activity or hands it to a registered browser function, and a long press opens an
 * operation dialog. When the bookmark has no icon URL yet, bind fetches the page in the
 * background, extracts a title and logo, saves them into the bookmark, reports the outcome and
 * then rebinds on the main thread.
 */
package com.talrobex.privacy.presenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.framework.utils.AdLogUtils
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseActivity
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.BookMarksModel
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher
import com.talrobex.privacy.ui.activity.browser.dialog.BookMarksOperationDialog
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.view.BrowserBookMarksView
import com.talrobex.privacy.work.function.FunctionRegistry
import org.jsoup.Jsoup
import java.net.URL
import java.util.regex.Pattern

class BrowserBookMarksModelPresenter(from: Int, view: BrowserBookMarksView, private val clickItemListener: () -> Unit) : BaseDataPresenter<BrowserBookMarksView, BookMarksModel>(view) {

    /**
     * Mode taken from the constructor; 1 selects the result-returning tap and the main_ statistics
     * events, and any other value selects the home_ ones.
     */
    private var mFrom: Int = from

    /**
     * Model most recently passed to bind; after the background fetch it is compared by identity,
     * so a row already rebound to another bookmark is not overwritten.
     */
    private var mBoundModel: BookMarksModel? = null

    companion object {
        const val TAG = "BrowserBookMarksModelPresenter"

        const val PNG_SUFFIX = ".png"
        const val JPG_SUFFIX = ".jpg"
    }

    override fun bind(model: BookMarksModel) {
        val bookMarksInfo = model.bookMarksInfo
        mBoundModel = model

        com.bumptech.glide.Glide.with(view.context)
            .load(bookMarksInfo.iconUrl)
            .placeholder(R.drawable.icon_brow_normal)
            .error(R.drawable.icon_brow_normal)
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id.imageView))

        view.findViewById<TextView>(R.id.textViewTitle).text = bookMarksInfo.name
        view.findViewById<TextView>(R.id.textViewDesc).text = bookMarksInfo.url
        view.setOnClickListener {

            // In mode 1 the URL goes back as the result intent's data and the activity finishes;
            // otherwise the replace_browser_operation_fragment function receives the URL.
            if (mFrom == 1) {
                val intent = Intent()
                intent.data = Uri.parse(bookMarksInfo.url)
                (view.context as Activity).setResult(Activity.RESULT_OK, intent)
                (view.context as Activity).finish()
                //Analyst: private_brower 点击书签 main
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "main_mark_click", bookMarksInfo.url, false)
            } else {
                FunctionRegistry.getInstance().call("replace_browser_operation_fragment", bookMarksInfo.url)
                //Analyst: private_brower 点击书签 home
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "home_mark_click", bookMarksInfo.url, false)
            }
        }
        view.setOnLongClickListener {

            val operationDialog = BookMarksOperationDialog(view.context, mFrom, bookMarksInfo) {
                clickItemListener()
            }
            operationDialog.show()

            // Returning true consumes the long press, so the tap listener does not fire as well.
            return@setOnLongClickListener true
        }


        AdLogUtils.log(TAG, "BrowserOperationActivity.convertKeywordLoadOrSearch(model.bookMarksInfo.url)" + model.bookMarksInfo)

        AdLogUtils.log(TAG, "model.bookMarksInfo.url)" + model.bookMarksInfo.url)

        AdLogUtils.log(TAG, "bookMarksInfo----" + model.bookMarksInfo.iconUrl)

        // getUrlTilte always leaves a non-null iconUrl, which is empty when no logo was found, so
        // the rebind below does not start a second fetch.
        if (bookMarksInfo.iconUrl == null) {
            // Android does not allow network access on the main thread, so the page download runs
            // here and the UI update is posted back.
            ThreadUtils.executeAsync {
                getUrlTilte(GoogleSearcher.convertKeywordToUrl(model.bookMarksInfo.url),model)
                ThreadUtils.runOnMain {
                    if (mBoundModel === model && !BrowserOperationFragment.isActivityGone(view.context as BaseActivity<*>)) {
                        bind(model)
                    }
                }
            }
        }
    }

    /**
     * Downloads the page, takes the first title under head and a logo from the first img element,
     * stores both in the bookmark, saves it through AlbumHelper and sends a result event.
     */
    private fun getUrlTilte(url: String?, model: BookMarksModel): MutableMap<String, String> {
        var title = ""
        var logo = ""
        val map = mutableMapOf<String, String>()

        // status[0] holds the outcome (suc, err_ plus the exception message, or err_logo_null) and
        // status[1] holds the URL; both are sent as the statistics expands.
        var status = arrayOf("", url)
        try {
            //联网查询网页信息
            val doc = Jsoup.connect(url.orEmpty()).get()

            //获取标题
            val titles = doc.select("head")
            // Indexing [0] throws when the page has no head title or no img element, and control
            // then passes to the catch branch.
            val es = titles[0].select("title")
            title = es[0].text()
            AdLogUtils.log(TAG, "tilte----" + title)
            map["tilte"] = title

            //获取logo
            val photos = doc.select("img")
            val imgs = photos[0].select("img")

            var imgSrc: String = imgs[0].toString() // <img src="xxx.img" />

            //定义图片的正则
            val p = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE)
            val m = p.matcher(imgSrc)
            // Each img tag found is appended to imgSrc, and the grown string is rescanned, so logo
            // ends as the last src match; for <img src="a.png"> the string holds that tag twice
            // and logo becomes a.png.
            while (m.find()) {
                val imgTag: String = m.group()

                val src = imgSrc + "," + imgTag
                imgSrc = src

                //定义src属性的正则
                val pSrc = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
                val mSrc = pSrc.matcher(imgSrc)
                while (mSrc.find()) {
                    val finalLogo = mSrc.group(1)
                    logo = finalLogo
                }
            }

            if (logo.startsWith("//")) {
                logo = "http:" + logo
            } else if (logo.startsWith("www.")) {
                logo = "http://$logo"
            } else if (logo.isNotEmpty() && Uri.parse(logo).scheme == null) {
                logo = URL(URL(doc.location()), logo).toString()
            }
            map["logo"] = logo

            AdLogUtils.log("BrowserBookMarksModelPresenterpre", "newLogo----" + logo)

            status[0] = "suc"

            AdLogUtils.log(TAG, "logo----" + logo)
            AdLogUtils.log(TAG, "newlogo----" + logo)
            AdLogUtils.log(TAG, "map----" + map)

        } catch (e: Exception) {
            status[0] = "err_${e.message}"
            AdLogUtils.log(TAG, "通过url=${url} 网址解析title和logo 异常----${e}")
            e.printStackTrace()

            //解析失败获取不到头像 使用默认头像
            model.bookMarksInfo.apply {
                // Keeps whatever logo and title were reached before the exception.
                iconUrl = if (logo.isNotEmpty()) logo else ""
                name = if (name.isEmpty()) title else name
                AlbumHelper.getInstance().save(this)
                if (logo.isEmpty()) status[0] = "err_logo_null"
            }
        }

        // Runs after both success and failure: iconUrl becomes logo, and an existing name is kept
        // in preference to the page title.
        model.bookMarksInfo.apply {
            iconUrl = logo
            name = if (name.isNotEmpty()) name else title
            AlbumHelper.getInstance().save(this)
        }


        if (mFrom==1){
            //private_brower 添加书签 main
            StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "main_mark_add_result", status,false)
        }else{
            //private_brower 添加书签 home
            StatisticsReporter.getInstance().sendStatisticWithExpands("private_brower", "home_mark_add_result", status,false)
        }

        return map
    }
}
