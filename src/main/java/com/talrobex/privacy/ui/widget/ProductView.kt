/*
 * Shows one purchasable product row by inflating purchase_product_item_view into itself, then
 * updating child views by id on each call. The selected state is kept on the inner root layout,
 * which isSelectedItem reads and selectItem writes. hot_label is shown by showFreeLabel but hidden
 * by selectItem and showUserPayed, so the order of calls decides whether it stays visible.
 */
package com.talrobex.privacy.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.subscription.ProductItem

/**
 * 商品实体View
 */
class ProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    init {
        inflateItemView(context)
    }

    private fun inflateItemView(context: Context) {
        // attachToRoot is true, so the inflated children sit inside this view and the later
        // findViewById lookups find them.
        LayoutInflater.from(context).inflate(R.layout.purchase_product_item_view, this, true)
    }

    fun setData(model: ProductItem) {
        findViewById<TextView>(R.id.product_name).text = model.title
        findViewById<TextView>(R.id.product_price).text = model.price
    }

    fun setTitleTextColor(color: Int) = findViewById<TextView>(R.id.product_name).setTextColor(color)

    fun setPriceColor(color: Int) = findViewById<TextView>(R.id.product_price).setTextColor(color)

    fun isSelectedItem(): Boolean = findViewById<LinearLayout>(R.id.root).isSelected

    fun selectItem(selected: Boolean) {
        findViewById<LinearLayout>(R.id.root).isSelected = selected
        // Both selecting and deselecting hide hot_label.
        findViewById<TextView>(R.id.hot_label).setGone()
    }

    fun setBackground(drawable: Int) {
        // drawable is a resource id, and the background is set on the inner root rather than on
        // this view.
        findViewById<LinearLayout>(R.id.root).background = ResourcesCompat.getDrawable(context.resources, drawable, null)
    }

    fun showFreeLabel() {
        findViewById<TextView>(R.id.hot_label).setVisible()
        findViewById<TextView>(R.id.hot_label).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.hot_label).text = context.getString(R.string.vip_free_trail_price)
        findViewById<TextView>(R.id.hot_label).background =
            ResourcesCompat.getDrawable(context.resources, R.drawable.bg_free_title_shape, null)
    }

    /**
     * 用户已经为该商品付费
     */
    fun showUserPayed() {
        findViewById<TextView>(R.id.hot_label).setGone()
        // This disables only this outer layout, because setEnabled does not pass down to its
        // children.
        isEnabled = false
        setPriceColor(context.resources.getColor(R.color.color_B6A186))
        // The size is in sp, and the price text is then replaced by the subscribed label with a
        // check icon on its left.
        findViewById<TextView>(R.id.product_price).textSize = 12f
        findViewById<TextView>(R.id.product_price).text = context.getString(R.string.label_subscribe)
        findViewById<TextView>(R.id.product_price).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_checked, 0, 0, 0)
    }
}
