package com.talrobex.privacy.presenter

import android.widget.ImageView
import android.widget.TextView
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.model.TripleStringModel
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.view.BrowserRecommendView
import com.talrobex.privacy.work.function.FunctionRegistry

/**
 * Binds one recommended site: first is the url, second the image; a tap opens the url.
 */
class BrowserRecommendPresenter(view: BrowserRecommendView, private val clickItemListener: () -> Unit) :
    BaseDataPresenter<BrowserRecommendView, TripleStringModel>(view) {

    override fun bind(model: TripleStringModel) {
        com.bumptech.glide.Glide.with(view.context)
            .load(model.second)
            .placeholder(R.drawable.icon_brow_normal)
            .error(R.drawable.icon_brow_normal)
            .into(view.findViewById<ImageView>(R.id.imageView))
        view.findViewById<TextView>(R.id.textViewTitle).text = model.first
        view.findViewById<TextView>(R.id.textViewDesc).text = model.third
        view.setOnClickListener {
            FunctionRegistry.getInstance().call("replace_browser_operation_fragment", model.first)
            StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", "home_recommend_click", model.first, false)
            clickItemListener()
        }
    }
}
