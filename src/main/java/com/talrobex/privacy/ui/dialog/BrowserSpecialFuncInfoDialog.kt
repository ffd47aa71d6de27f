/*
 * Shows a non-cancelable dialog that explains a special browser function, with an animated guide
 * image and two exits. Cancel dismisses, reports the intro-off statistic with extra "2" and shows
 * the browser drag area directly, since this dialog sets no dismiss listener. Confirm opens the
 * assistant dialog through BrowserUserAssistantHelper, reports the intro click and a hottest-web
 * show event, then dismisses.
 */
package com.talrobex.privacy.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talrobex.privacy.R
import com.talrobex.privacy.ext.setBrowserDialogCommonConfig as applyBrowserDialogConfig
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper

/**
 * 浏览器特殊功能说明弹窗
 */

class BrowserSpecialFuncInfoDialog(activity: Activity) : Dialog(activity) {

    /**
     * Declared lateinit because it is built inside init after the views are found, which is before
     * either button can receive a click.
     */
    private lateinit var onClickListener: View.OnClickListener

    init {
        setContentView(R.layout.dialog_browser_special_func_info)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        applyBrowserDialogConfig()
        window?.setWindowAnimations(R.style.DialogScaleAnimStyle)

        val tvConfirm = findViewById<AppCompatTextView>(R.id.tv_special_func_info_confirm)
        val ivCancel = findViewById<AppCompatImageView>(R.id.iv_special_func_info_cancel)
        val ivGif = findViewById<AppCompatImageView>(R.id.iv_special_func_info_gif)

        onClickListener = View.OnClickListener {
            // The id is read through a safe call, so a click with a null view matches no branch
            // and does nothing.
            when (it?.id) {
                R.id.iv_special_func_info_cancel -> {
                    dismiss()
                    StatisticsReporter.getInstance()
                        .sendStatisticWithExtra(
                            "private_brower",
                            " function_intro_off",
                            "2",
                            false
                        )
                    BrowserUserAssistantHelper.showDragArea(activity)
                }
                R.id.tv_special_func_info_confirm -> {
                    // This path never shows the drag area. The assistant dialog opens first, and
                    // this dialog is dismissed last.
                    BrowserUserAssistantHelper.showAssistantDialog(activity)
                    StatisticsReporter.getInstance()
                        .sendStatisticWithExtra(
                            "private_brower",
                            " function_intro_click",
                            "2",
                            false
                    )

                    StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower",
                        " hottest_web_show", "1", false)
                    dismiss()
                }
            }
        }

        tvConfirm.setOnClickListener(onClickListener)
        ivCancel.setOnClickListener(onClickListener)
        // Loads the bundled GIF with the first-frame image as placeholder and no transition
        // animation. It skips both Glide caches, so each dialog decodes the resource again and
        // leaves nothing cached.
        Glide.with(context)
            .load(R.drawable.gif_browser_special_guide)
            .asGif()
            .dontAnimate()
            .placeholder(R.drawable.image_browser_special_gif_first_frame)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(ivGif)
    }
}
