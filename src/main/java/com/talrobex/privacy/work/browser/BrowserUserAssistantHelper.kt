package com.talrobex.privacy.work.browser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.talrobex.framework.utils.ContextHolder
import com.talrobex.privacy.R
import com.talrobex.privacy.aop.FragmentLifecycleAspect
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserFragment
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserMainFragment
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment
import com.talrobex.privacy.ui.dialog.BrowserUserAssistantPop
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.work.appconfig.PrivacySettings

/**
 * Helper class for managing the browser's user assistant functionality.
 * Handles displaying, hiding, and dragging the assistant popup in the browser.
 */
object BrowserUserAssistantHelper {
    // Screen dimensions
    private var screenWidth =
        ContextHolder.getApplicationContext().resources.displayMetrics.widthPixels
    /**
     * Read once when the object is first used. The drag rects below are built from these values
     * and are not recomputed.
     */
    private var screenHeight =
        ContextHolder.getApplicationContext().resources.displayMetrics.heightPixels

    // Height of the area where assistant cannot drag to
    private var limitAreaHeight = DensityUtils.dpToPx(180f)

    // Last saved location of the assistant popup window
    var lastPopWindowLocation: Point? = null

    // Main assistant popup instance
    @SuppressLint("StaticFieldLeak")
    private var assistantPop: BrowserUserAssistantPop? = null

    // Popup window to show the limited area (area where assistant cannot be dragged)
    private var limitAreaPop: PopupWindow? = null

    // Rectangle areas for different fragments
    private var rectForOperation =
        Rect(0, DensityUtils.dpToPx(90f), screenWidth, screenHeight - limitAreaHeight) // For BrowserOperationFragment
    /**
     * The bottom edge is the full screen height, so main pages keep no bottom strip. This single
     * Rect instance backs two map entries.
     */
    private var rectForMain = Rect(0, DensityUtils.dpToPx(160f), screenWidth, screenHeight) // For BrowserFragment and BrowserMainFragment
    /**
     * Set from the top of the fragment stack. A name not in dragAreaMap falls back to
     * rectForOperation.
     */
    private var curFragment = "" // Current active fragment

    // Map of fragment names to their corresponding drag areas
    private val dragAreaMap = hashMapOf(
        BrowserOperationFragment::class.java.simpleName to rectForOperation,
        BrowserFragment::class.java.simpleName to rectForMain,
        BrowserMainFragment::class.java.simpleName to rectForMain
    )

    @SuppressLint("InflateParams")
    private fun showBottomLimitDragArea(activity: Activity) {
        // Created once and reused; later drags only show it again.
        if (limitAreaPop == null) {
            limitAreaPop = PopupWindow(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = false
                contentView =
                    LayoutInflater.from(activity).inflate(R.layout.dialog_browser_user_assistant_limit_area, null)
                width = activity.resources.displayMetrics.widthPixels
                // Matches the band that rectForOperation leaves out (screenHeight -
                // limitAreaHeight up to screenHeight).
                height = limitAreaHeight
            }
        }
        // Anchored at the bottom of the decor view, so the strip covers exactly that excluded
        // band.
        limitAreaPop?.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Dismiss the assistant popup completely
     */
    fun reset() {
        // Unlike hide(true), this leaves limitAreaPop and lastPopWindowLocation in place.
        assistantPop?.dismiss()
        assistantPop = null
    }

    /**
     * Initialize the assistant popup if it's null
     * Sets up callbacks for dragging behavior
     */
    private fun initUserAssistantIfNull(activity: Activity) {
        if (assistantPop == null) {
            assistantPop = BrowserUserAssistantPop(activity).apply {
                setDragListener(
                    onDragStart = {
                        // Show the bottom limit area when the popup's area contains the operation drag area
                        val limitArea = this.getLimitArea()
                        if (limitArea != null && limitArea.contains(rectForOperation)) {
                            // rectForMain starts at 160dp and rectForOperation at 90dp, so the
                            // main area never contains it. The strip appears only while the
                            // operation bounds apply.
                            showBottomLimitDragArea(activity)
                        }
                    },
                    onDragEnd = {
                        // Dismiss the bottom limit area
                        limitAreaPop?.dismiss()
                    }
                )
            }
        }
    }

    /**
     * Show the drag area and assistant popup for the current fragment
     */
    fun showDragArea(activity: Activity) {
        // When the setting is off, nothing is created or shown.
        if (!PrivacySettings.getShowUserAssistant(4)) {
            return
        }
        // Set the appropriate limit area based on current fragment
        val limitArea = if (dragAreaMap.containsKey(curFragment)) {
            // Non-null because containsKey was checked above and no entry holds null.
            dragAreaMap[curFragment]!!
        } else {
            rectForOperation
        }
        initUserAssistantIfNull(activity)
        // The limit area is applied before every show, so a reused popup picks up the bounds of
        // the current fragment.
        assistantPop?.setLimitArea(limitArea)?.show(activity)
    }

    /**
     * Hide only the tips of the assistant popup if needed
     */
    fun hidePop() {
        // Does nothing until the popup has been created.
        assistantPop?.hideTipsIfNeed()
    }

    /**
     * Hide both assistant and limit area popups
     * Optionally references set to null to be recreated
     *
     * @param releasePop Whether to completely release all popup references
     */
    private fun hide(releasePop: Boolean = false) {
        assistantPop?.dismiss()
        limitAreaPop?.dismiss()
        // Without release, instances are kept for a later show. Release also forgets the saved
        // popup location.
        if (releasePop) {
            lastPopWindowLocation = null
            assistantPop = null
            limitAreaPop = null
        }
    }

    /**
     * Handle assistant visibility based on the current user session state
     * Shows assistant only when the user is actively in browser sessions
     *
     * @param activity The current activity
     * @param fragmentStack The stack of tracked fragments
     */
    fun handleUserAssistantVisibility(activity: Activity, fragmentStack: ArrayList<String>) {
        // While the intro is showing, visibility and curFragment are left untouched.
        if (FunctionIntroManager.isShowing()) return
        if (fragmentStack.isEmpty()) {
            // Nothing is tracked, so both popups are dropped and built again on the next show.
            hide(releasePop = true)
            return
        }

        // Update current fragment to the last one in stack
        curFragment = fragmentStack.last()

        // Show or hide based on whether a browser page is currently active
        if (FragmentLifecycleAspect.isBrowserFragmentActive()) {
            showDragArea(activity)
        } else {
            hide()
        }
    }

    /**
     * Handle configuration changes (like orientation)
     *
     * @param activity The current activity
     * @param config The new configuration
     */
    fun onConfigurationChanged(activity: Activity, config: Configuration) {
        // Any orientation other than landscape takes the show path when a browser page is active.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide all popups when in landscape mode
            hide()
        } else if (FragmentLifecycleAspect.isBrowserFragmentActive()) {
            // Show assistant again if user is in a browser page
            showDragArea(activity)
        }
    }

    /**
     * Shows the hot website dialog for adding frequently used websites to the assistant
     * Initializes the assistant if necessary
     */
    fun showAssistantDialog(activity: Activity) {
        // Skips the settings check and the per-fragment limit area used by showDragArea.
        initUserAssistantIfNull(activity)
        assistantPop?.showHotWebsiteDialog(activity)
    }
}
