/*
 * Controls one bottom-anchored download-guide popup for the browser screen. showGuide() routes by
 * state: an empty fragment stack hides and fully clears the popup, an active browser fragment
 * shows it, and any other case hides it. Whenever hidePopup() gets past its first check, it sets
 * the shared dismissed flag, which blocks showPopup() until resetDismissed() or dismissGuide()
 * clears it. dismissGuide() also drops the instance, so the next show builds a new popup.
 */
package com.talrobex.privacy.work.browser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import com.talrobex.privacy.aop.FragmentLifecycleAspect
import com.talrobex.privacy.ui.dialog.BrowserDownloadGuideDialog
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.calc.ScreenInputUtils
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.appconfig.PrivacySettings

object PopupGuideManager {
    /**
     * The popup holds an Activity, and this field keeps it until dismissGuide() sets it to null.
     */
    @SuppressLint("StaticFieldLeak")
    private var popupWindow: BrowserDownloadGuideDialog? = null


    // 用户点了第二步后，直接关闭弹窗提示
    fun dismissOnStepTwo() {
        // Only mode 2 closes the popup here, and passing true also clears the instance and resets
        // dismissed.
        if (popupWindow?.getMode() == 2) {
            hidePopup(true)
        }
    }

    /**
     * 关闭，并清理变量
     */
    fun dismissGuide() {
        popupWindow?.dismiss()
        popupWindow = null
        // Because this reset follows every full dismissal, the guide can appear again on a later
        // showPopup().
        resetDismissed()
    }

    /**
     * While this is true, showPopup() returns at once.
     */
    private var dismissed = false

    fun resetDismissed() {
        dismissed = false
    }

    /**
     *  显示工具条布局提示框
     * @param activity
     */
    fun showGuide(
        activity: Activity,
        fragmentStack: ArrayList<String>,
        reportShow: Boolean = false
    ) {
        // Hiding with cleanup here leaves dismissed false, because dismissGuide() resets it.
        if (fragmentStack.isEmpty()) {
            hidePopup(true)
            return
        }
        if (FragmentLifecycleAspect.isBrowserFragmentActive()) {
            // 提示条
            showPopup(activity, reportShow)
        } else {
            hidePopup()
        }
    }


    fun showPopup(context: Activity, reportShow: Boolean = false) {
        //下载提示
        if (context.isFinishing || context.isDestroyed) {
            //当前窗口已经销毁了。
            return
        }
        // 关闭之后就不再显示此
        if (dismissed) {
            return
        }
        // A popup that is already visible is left alone, so repeated calls do not post it twice.
        if (popupWindow == null || popupWindow?.isShowing == false) {
            // 本地与服务端开关均打开时才显示
            if (PrivacySettings.getShowDownloadGuideLocal() && PrivacySettings.getShowDownloadGuideServer()) {
                if (popupWindow == null) {
                    popupWindow = BrowserDownloadGuideDialog(context)
                }

                // The y offset from getPopupOffset() lifts the popup above the navigation bar.
                popupWindow?.showAtLocation(
                    context.window.decorView, Gravity.BOTTOM, 0,
                    getPopupOffset(context
                    )
                )
                // The show is reported only when the caller asks for it and the popup is in mode
                // 1.
                if (reportShow && popupWindow?.getMode() == 1) {
                    StatisticsReporter.getInstance().sendStatistic(
                        "private_brower",
                        "guide_label_show",
                        false
                    )
                }

            }
        }
    }

    fun hidePopup(dismissGuideToo: Boolean = false, force: Boolean = false) {
        // The early return happens only for an existing, hidden popup, so with no popup the flag
        // below is still set.
        if (popupWindow?.isShowing == false) {
            return
        }

        // Without dismissGuideToo this flag stays true and blocks later shows, and with it
        // dismissGuide() clears it straight away.
        dismissed = true

        popupWindow?.dismiss()
        if (dismissGuideToo) {
            dismissGuide()
        }

    }

    /**
     * 返回弹出界面的偏移位置
     */
    fun getPopupOffset(context: Context): Int {
        // For example, a 48 px navigation bar plus a 120 px result from dpToPx(60f) gives an
        // offset of 168.
        return ScreenInputUtils.getNavigationBarHeight(context) + DensityUtils.dpToPx(
            60f
        )
    }

}
