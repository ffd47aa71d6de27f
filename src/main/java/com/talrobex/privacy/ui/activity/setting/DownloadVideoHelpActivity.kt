/*
 * Shows a help screen made of a toolbar whose navigation icon acts like Back, above a RecyclerView
 * of the guide images listed in imageResIds. Each row is an image view built in code with a fixed
 * height and margins, and Glide loads the drawable into it without caching. Callers open the
 * screen through start.
 */
package com.talrobex.privacy.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talrobex.privacy.R
import com.talrobex.privacy.util.DensityUtils

class DownloadVideoHelpActivity : AppCompatActivity() {
    private var mToolbar: androidx.appcompat.widget.Toolbar? = null
    private var rvImages: RecyclerView? = null
    /**
     * Array order is display order, and the array size sets the item count, so adding an id here
     * adds a row.
     */
    private var imageResIds = intArrayOf(R.drawable.image_browser_banner_guide1, R.drawable.image_browser_banner_guide2, R.drawable.image_browser_banner_guide3, R.drawable.image_browser_banner_guide4)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_download_video_help)
        mToolbar = findViewById(R.id.toolbar_download_video_help)
        setSupportActionBar(mToolbar)
        mToolbar?.setNavigationOnClickListener { onBackPressed() }
        rvImages = findViewById(R.id.rv_download_video_help)
        rvImages?.adapter = ImageAdapter()

    }

    inner class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ImageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val imageview = AppCompatImageView(this@DownloadVideoHelpActivity)
            // Width fills the list while height is fixed at 400 dp converted to pixels. FIT_CENTER
            // then scales each image to fit inside that box without cropping.
            val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(400f))
            imageview.scaleType = ImageView.ScaleType.FIT_CENTER
            lp.leftMargin = DensityUtils.dpToPx(36f)
            lp.rightMargin = DensityUtils.dpToPx(36f)
            lp.bottomMargin = DensityUtils.dpToPx(30f)
            imageview.layoutParams = lp
            return ImageHolder(imageview)
        }

        override fun getItemCount(): Int {
            return imageResIds.size
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            // Both Glide caches are skipped, so every bind decodes the drawable again, and a
            // bitmap is not kept in memory after its row scrolls away.
            Glide.with(this@DownloadVideoHelpActivity)
                    .load(imageResIds[position])
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(holder.imageview)
        }

        inner class ImageHolder(view: AppCompatImageView) : RecyclerView.ViewHolder(view) {
            val imageview: AppCompatImageView = view
        }

    }

    companion object {
        /**
         * Opens the screen with a plain Intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, DownloadVideoHelpActivity::class.java)
            context.startActivity(intent)
        }
    }
}
