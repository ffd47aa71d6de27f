/*
 * Shows a small floating browser download guide with two modes that share one content view: the
 * guide tip (normal) and a cancel tip. Tapping the close icon, or cancelling the
 * BrowserBannerGuideDialog that a tap on the guide opens, switches to cancel mode and turns off
 * the local download-guide setting. Cancel mode also schedules an auto-dismiss runnable on
 * cancelTipContainer. dismiss removes that runnable and showAtLocation posts it again, so each
 * showing in cancel mode gets its own 5000 ms timeout.
 */
package com.talrobex.privacy.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talrobex.privacy.R
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.talrobex.privacy.work.browser.PopupGuideManager

/**
 * 浏览器下载引导浮窗
 */

@SuppressLint("InflateParams")
class BrowserDownloadGuideDialog(activity: Activity) : PopupWindow() {


    companion object {
        const val TAG = "DownloadGuideDialog"
        const val AUTO_DISMISS_DELAY_MS = 5000L

        const val MODE_NORMAL = 1
        const val MODE_CANCEL = 2
    }

    private var ivCancel: AppCompatImageView? = null
    private var cancelTipContainer: LinearLayout? = null
    private var tipContainer: ConstraintLayout? = null
    /** 当前模式 */
    @DownloadGuideMode
    private var curMode = MODE_NORMAL
    /** 自动消失 */
    private val cancelTipsDismissRunnable = Runnable {
        // The runnable may fire up to 5 s after it was posted, so it dismisses only while the
        // popup is still showing and the activity is not finishing.
        if (!activity.isFinishing && isShowing) {
            dismiss()
        }
    }

    init {
        // The popup is neither focusable nor outside-touchable, so it takes no input focus and a
        // touch outside it does not close it.
        isFocusable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_browser_download_guide, null)

        initView(contentView, activity)
    }

    override fun dismiss() {
        // Removes every pending copy of the auto-dismiss runnable before closing, so a timeout
        // from an earlier showing cannot close a later one.
        cancelTipContainer?.removeCallbacks(cancelTipsDismissRunnable)
        super.dismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Covers a popup shown again after it was already switched to cancel mode, for example
        // from the banner dialog's cancel path; the 5000 ms count starts at this showing.
        if (curMode == MODE_CANCEL) {
            cancelTipContainer?.postDelayed(cancelTipsDismissRunnable, AUTO_DISMISS_DELAY_MS)
        }
    }

    /**
     * Hides the guide tip, shows the cancel tip and starts the timeout. The runnable checks
     * isShowing itself, so posting it while the popup is hidden is harmless.
     */
    private fun changeToCancelMode() {
        curMode = MODE_CANCEL
        cancelTipContainer?.visibility = View.VISIBLE
        tipContainer?.visibility = View.GONE
        cancelTipContainer?.postDelayed(cancelTipsDismissRunnable, AUTO_DISMISS_DELAY_MS)
    }

    fun initView(view: View?, activity: Activity) {
        ivCancel = view?.findViewById(R.id.iv_guide_cancel)
        cancelTipContainer = view?.findViewById(R.id.ll_cancel_tips)
        tipContainer = view?.findViewById(R.id.cl_guide_tips)

        // The close icon does not dismiss the popup. It swaps to the cancel tip in place and
        // records the guide as switched off.
        ivCancel?.setOnClickListener {
            changeToCancelMode()
            PrivacySettings.setShowDownloadGuideLocal(false)
            StatisticsReporter.getInstance().sendStatistic("private_brower", "guide_label_off", false)
        }
        // A tap anywhere else on the content view reaches GuideClickListener; the close icon
        // handles its own clicks.
        view?.setOnClickListener(GuideClickListener(activity))
    }

    private inner class GuideClickListener(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View?) {
            val mode = getMode()
            if (mode == MODE_CANCEL) {
                // 目前该布局展示的是取消文案：点击该布局直接取消该布局的展示
                dismiss()
            } else {
                // 点击直接弹出选择弹窗：同时收起该布局，收起按钮，收起该布局的展示
                StatisticsReporter.getInstance().sendStatistic("private_brower", "guide_label_click", false)
                // This popup is dismissed below before the banner dialog can be cancelled. The
                // cancel listener therefore sets cancel mode first, and only if the popup is not
                // showing does it call PopupGuideManager.showPopup for the activity.
                BrowserBannerGuideDialog(activity).setOnCancelListener {
                    changeToCancelMode()
                    if (!isShowing) {
                        PopupGuideManager.showPopup(activity)
                    }
                    PrivacySettings.setShowDownloadGuideLocal(false)
                }.show()
                dismiss()
            }
        }

    }

    fun getMode(): Int {
        return curMode
    }

    /** MODE_NORMAL：展示下载引导文案
     * MODE_CANCEL：隐藏下载引导文案，展示取消提示；
     *          点击该布局本身即消失，5s后自动隐藏
     **/

    @IntDef(MODE_NORMAL, MODE_CANCEL)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class DownloadGuideMode

}
