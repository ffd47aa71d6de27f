/*
 * Shows one album entry (image or video) in a square grid cell and tracks whether it is selected.
 * bind loads the thumbnail through Glide, sizes the cell and shows or hides the video duration
 * overlay. It then calls the onPreBind and onPostBind hooks, which subclasses may override.
 * toggleSelect adds the item to, or removes it from, the list the caller passed in, updates the
 * check mark and then calls the listener.
 */
package com.talrobex.privacy.presenter

import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.talrobex.privacy.R
import com.talrobex.privacy.baseadapter.BaseDataPresenter
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.album.ItemInfo
import com.talrobex.privacy.view.OperationImageView

open class AlbumItemPresenter(
    view: OperationImageView,
    private val selectItemInfoList: MutableList<ItemInfo>,
    private val clickItemListener: (isUnSelect: Boolean) -> Unit
) : BaseDataPresenter<OperationImageView, ItemInfo>(view) {

    open fun onPreBind(itemInfo: ItemInfo) {}

    open fun onPostBind(itemInfo: ItemInfo) {}

    fun bindThumbnail(itemInfo: ItemInfo) {
        // 相册加载图片
        Glide.with(view.context)
            .load(itemInfo.path)
            .into(view.findViewById<ImageView>(R.id.imageView))

        // 图片的宽高相等
        val screenWidth = DensityUtils.screenWidth(view.context)
        // The cell is a quarter of the screen width after 15dp padding on each side and three 7dp
        // gaps between four columns.
        val paddingAndMargin = DensityUtils.dpToPx(view.context, 15f) * 2
        val space = DensityUtils.dpToPx(view.context, 7f) * 3
        // All values are Int, so the division truncates; for a 1080 px screen at density 3, (1080
        // - 90 - 63) / 4 = 231 px per side.
        val imageWidthHeight = (screenWidth - paddingAndMargin - space) / 4
        view.findViewById<ImageView>(R.id.imageView).also {
            it.layoutParams.height = imageWidthHeight
            it.layoutParams.width = imageWidthHeight
        }

        // duration is in milliseconds and formatElapsedTime takes seconds. The else branch hides the
        // overlay so a reused view never keeps a stale duration.
        if (itemInfo.isVideo) {
            view.findViewById<ConstraintLayout>(R.id.layoutGroup).setVisible()
            view.findViewById<TextView>(R.id.textDuration).also { textView ->
                textView.text = DateUtils.formatElapsedTime(itemInfo.duration / 1000)
            }
        } else {
            view.findViewById<ConstraintLayout>(R.id.layoutGroup).setGone()
        }
    }

    override fun bind(itemInfo: ItemInfo) {
        itemInfo.also { info ->
            // 绑定
            bindThumbnail(info)
            // Both hooks are empty by default and run only after the thumbnail and duration
            // overlay are bound.
            onPreBind(info)
            onPostBind(info)
        }
    }

    fun toggleSelect(itemInfo: ItemInfo, isUnSelect: Boolean) {
        // Membership uses ItemInfo equality, and the list belongs to the caller, so the selection
        // outlives any single row view.
        if (selectItemInfoList.contains(itemInfo)) {
            selectItemInfoList.remove(itemInfo)
            view.findViewById<ImageView>(R.id.imageViewSelect).setInvisible()
        } else {
            selectItemInfoList.add(itemInfo)
            view.findViewById<ImageView>(R.id.imageViewSelect).setVisible()
        }
        // isUnSelect is passed through as given and is not derived from whether the item was just
        // removed.
        clickItemListener(isUnSelect)
    }
}
