/*
 * Full-screen dialog that cannot be cancelled and walks through four guide images in a ViewPager,
 * with previous and next arrows, four indicator dots and a close icon. Arrow taps only ask the
 * pager to change page. The pager's onPageSelected then updates curPos, the arrow visibility and
 * the highlighted dot, so all page state flows from that listener. The init block must run in its
 * order: the layout is set before views are looked up, the dots are found before they are put in
 * indicators, and the image views exist before the pager adapter reads them. Show and close events
 * are reported to StatisticsReporter.
 */
package com.talrobex.privacy.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setInvisible
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.stats.StatisticsReporter

class BrowserBannerGuideDialog(context: Context) : Dialog(context) {

    private var ivPrev: AppCompatImageView? = null
    private var ivNext: AppCompatImageView? = null
    private var imageContainer: ViewPager? = null
    private var ivPoint1: View? = null
    private var ivPoint2: View? = null
    private var ivPoint3: View? = null
    private var ivPoint4: View? = null
    private var ivCancel: AppCompatImageView? = null
    private var curIndicator: View? = null

    /**
     * Index of the page shown, changed only in onPageSelected; the arrow handlers step from it.
     */
    private var curPos = 0

    private var imageResIds = intArrayOf(
        R.drawable.image_browser_banner_guide1,
        R.drawable.image_browser_banner_guide2,
        R.drawable.image_browser_banner_guide3,
        R.drawable.image_browser_banner_guide4)

    private var imageViews = arrayListOf<ImageView>()
    private var indicators = arrayListOf<View?>()
    private var onCancel: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_browser_banner_guide)
        configDialog(context)
        initView()
        fillImageAndIndicator(context)
        configViewpager()

        // The first page's dot and hidden previous arrow are set here directly rather than left to
        // the page listener.
        imageContainer?.setCurrentItem(curPos)
        changeIndicator(curPos)
        ivPrev?.setInvisible()
    }

    override fun dismiss() {
        // Clearing the callback here means it cannot fire after the dialog closes, so the close
        // icon calls it before dismiss.
        onCancel = null
        super.dismiss()
    }

    override fun show() {
        super.show()
        StatisticsReporter.getInstance().sendStatistic("private_brower", "guide_window_show", false)
    }

    /**
     * Takes a plain lambda, unlike Dialog's own cancel listener, and returns the dialog for
     * chaining; it is called only from the close icon.
     */
    fun setOnCancelListener(onCancel: () -> Unit): BrowserBannerGuideDialog {
        this.onCancel = onCancel
        return this
    }

    private fun configDialog(context: Context) {
        setCanceledOnTouchOutside(false)
        // Back and outside touches do not close it; in this class only the close icon calls
        // dismiss.
        setCancelable(false)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = attributes
            context.resources.displayMetrics.run {
                lp.width = widthPixels
                lp.height = heightPixels
            }
            attributes = lp
            setDimAmount(0.7f)
        }

    }

    private fun initView() {
        ivPrev = findViewById(R.id.iv_browser_guide_prev)
        ivNext = findViewById(R.id.iv_browser_guide_next)
        imageContainer = findViewById(R.id.vp_browser_guide_images)
        ivPoint1 = findViewById(R.id.point1)
        ivPoint2 = findViewById(R.id.point2)
        ivPoint3 = findViewById(R.id.point3)
        ivPoint4 = findViewById(R.id.point4)
        ivCancel = findViewById(R.id.iv_browser_banner_guide_cancel)

        ivCancel?.setOnClickListener {
            onCancel?.invoke()
            dismiss()
            StatisticsReporter.getInstance().sendStatistic("private_brower", "guide_window_off", false)
        }

        ivPrev?.setOnClickListener {
            val targetPos = curPos - 1
            if (targetPos >= 0) {
                imageContainer?.setCurrentItem(targetPos)
            }

        }

        ivNext?.setOnClickListener {
            // Bounds check against the image count: on the last page, index 3, the target 4 is not
            // below 4, so the tap does nothing.
            val targetPos = curPos + 1
            if (targetPos < imageResIds.size) {
                imageContainer?.setCurrentItem(targetPos)
            }
        }
    }

    private fun fillImageAndIndicator(context: Context) {
        imageResIds.forEach {
            AppCompatImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setImageResource(it)
                imageViews.add(this)
            }
        }

        indicators.add(ivPoint1)
        indicators.add(ivPoint2)
        indicators.add(ivPoint3)
        indicators.add(ivPoint4)
    }

    /**
     * Shrinks the previously selected dot to 5dp and deselects it, then widens the dot at position
     * to 30dp and selects it. On the first call curIndicator is null, so only the second half
     * runs. position must be 0 to 3, the range of indicators.
     */
    private fun changeIndicator(position: Int) {
        // layout params are set again so the width change takes effect
        curIndicator?.run {
            isSelected = false
            layoutParams = layoutParams?.apply {
                width = DensityUtils.dp(5f).toInt()
            }
        }
        curIndicator = indicators[position]
        curIndicator?.run {
            layoutParams = layoutParams?.apply {
                width = DensityUtils.dp(30f).toInt()
            }
            isSelected = true
        }

    }

    private fun changePrevNextBtnVisibility(position: Int) {
        if (position == 0) {
            ivPrev?.setInvisible()
        } else {
            ivPrev?.setVisible()
        }

        // For page 3, the last index, next is hidden and previous is shown; for page 0 the
        // reverse.
        if (position == imageResIds.lastIndex) {
            ivNext?.setInvisible()
        } else {
            ivNext?.setVisible()
        }
    }

    private fun configViewpager() {
        imageContainer?.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imageResIds.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // Pages are the prebuilt image views, reused each time. The returned view itself is
            // the key that isViewFromObject compares, and destroyItem removes it so it can be
            // added again later.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(imageViews[position])
                return imageViews[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(imageViews[position])
            }
        }

        imageContainer?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                changePrevNextBtnVisibility(position)
                curPos = position
                changeIndicator(curPos)
            }
        })
    }
}
