/*
 * Shows a browser feature-introduction dialog at most once and keeps it in one shared field.
 * show() returns early unless the context is a live Activity, the browser fragment is active, no
 * dialog is visible and the shown-once setting is false. It then builds the special or normal
 * dialog, reports which variant it used, shows it and saves the shown-once flag so later calls
 * stop early. dismiss() and dismissIfEmpty() close the dialog and clear the field.
 */
package com.talrobex.privacy.work.browser

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.talrobex.privacy.aop.FragmentLifecycleAspect
import com.talrobex.privacy.ui.dialog.BrowserNormalFuncInfoDialog
import com.talrobex.privacy.ui.dialog.BrowserSpecialFuncInfoDialog
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.appconfig.PrivacySettings

object FunctionIntroManager {

    /**
     * Set only in show(), and cleared by dismiss() and dismissIfEmpty(), so isShowing() reflects
     * whatever dialog show() last built.
     */
    private var dialog: Dialog? = null

    /**
     * 满足条件时展示功能介绍弹窗
     */
    fun show(context: Context) {
        // A dialog needs an Activity window, so any other Context is ignored.
        if (context !is Activity) {
            return
        }
        if (context.isFinishing || context.isDestroyed) {
            return
        }
        if (FragmentLifecycleAspect.isBrowserFragmentActive().not()) {
            return
        }

        if (dialog?.isShowing == true) {
            return
        }
        if (PrivacySettings.getHasShowGuideOnce()) {
            return
        }

        // A hidden dialog kept from earlier is shown again without a new statistics report.
        if (dialog == null) {
            dialog = if (PrivacySettings.getShowSpecialGuide()) {
                // The extra value tells the variants apart in statistics: "2" for the special
                // dialog and "1" for the normal one.
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", " function_intro_show", "2", false)

                // 特殊引导
                BrowserSpecialFuncInfoDialog(context)
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", " function_intro_show", "1", false)

                BrowserNormalFuncInfoDialog(context)
            }

        }
        dialog?.show()

        /**
         * 标记已展示过，保证只显示一次
         */
        PrivacySettings.setHasShowGuideOnce(true)
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * fragmentStack为空时关闭弹窗
     */
    fun dismissIfEmpty(fragmentStack: ArrayList<String>) {
        // A dialog that is hidden but not cleared stays in the field.
        if (dialog?.isShowing == true && fragmentStack.isEmpty()) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Returns false when no dialog has been built.
     */
    fun isShowing() = dialog?.isShowing ?: false

}
