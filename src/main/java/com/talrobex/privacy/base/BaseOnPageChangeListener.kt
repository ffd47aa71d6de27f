package com.talrobex.privacy.base

import androidx.viewpager.widget.ViewPager

/**
 * Page change listener whose callbacks do nothing unless overridden.
 */
open class BaseOnPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
