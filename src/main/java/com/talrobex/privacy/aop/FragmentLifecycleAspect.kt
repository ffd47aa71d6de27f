/*
 * AspectJ advice that tracks live BaseFragment subclasses by simple class name and drives the
 * intro, guide, assistant and keyboard helpers from those changes. After an annotated create
 * function runs, the name is appended to the companion list, which is shared by every activity.
 * The browser pops action then runs at once, or is posted to the decor view when the host is a new
 * instance of an activity class already seen. Before an annotated destroy function runs, the name
 * is removed. A finishing host then tears the helpers down, and any other host has its guides
 * re-evaluated against the new last entry.
 */
package com.talrobex.privacy.aop

import android.app.Activity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.talrobex.privacy.base.BaseFragment
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserFragment
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserMainFragment
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment
import com.talrobex.privacy.util.KeyBoardStatusHelper
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper
import com.talrobex.privacy.work.browser.FunctionIntroManager
import com.talrobex.privacy.work.browser.PopupGuideManager
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.annotation.After
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Before
import java.lang.ref.WeakReference
import java.util.WeakHashMap

@Aspect
class FragmentLifecycleAspect {
    /**
     * Latest deferred pops task, kept so it can be removed before a newer one is posted.
     */
    private var recreateOperationRunnable: RecreateOperationRunnable? =
        null
    /**
     * Null until a browser fragment is on top. It is reset to null whenever it is unregistered, so
     * initKeyboardDetectorIfNull builds a fresh one for the next host.
     */
    private var keyBoardDetector: KeyBoardStatusHelper? = null
    /**
     * Maps activities seen by the create advice to their class simple name. Weak keys let
     * destroyed activities drop out, so a name without a matching live key marks a new instance of
     * a known class.
     */
    private var weakContextMap: WeakHashMap<Activity, String> = WeakHashMap()

    @Before("execution(@com.talrobex.privacy.aop.FragmentDestroyAspect * *(..))")
    fun onFragmentDestroy(point: JoinPoint) {
        // Targets that are not BaseFragment are ignored entirely.
        val fragment = point.target as? BaseFragment ?: return
        // ArrayList.remove drops only the first equal name, so two live fragments of one class
        // leave one entry.
        activeFragmentNames.remove(point.target::class.java.simpleName)
        val ctx = fragment.activity ?: return
        // A host that is going away keeps no guides. The detector is unregistered and nulled so a
        // later activity gets its own.
        if (ctx.isFinishing || ctx.isDestroyed) {
            FunctionIntroManager.dismiss()
            PopupGuideManager.dismissGuide()
            BrowserUserAssistantHelper.reset()
            keyBoardDetector?.unregister(ctx)
            this.keyBoardDetector = null
            return
        }
        // Checked after the removal, so it reflects the fragment now on top. For example, closing
        // a non-browser fragment above BrowserMainFragment makes it true again.
        if (isBrowserFragmentActive()) {
            FunctionIntroManager.dismissIfEmpty(activeFragmentNames)
        } else {
            if (null != keyBoardDetector) {
                keyBoardDetector?.unregister(ctx)
                this.keyBoardDetector = null
            }
        }
        // Runs on every destroy in a live host, so guides follow the new last entry.
        PopupGuideManager.showGuide(ctx, activeFragmentNames)
        BrowserUserAssistantHelper.handleUserAssistantVisibility(ctx, activeFragmentNames)
    }

    @After("execution(@com.talrobex.privacy.aop.FragmentCreateAspect * *(..))")
    fun onFragmentCreated(point: JoinPoint) {
        val fragment = point.target as? BaseFragment ?: return
        val name = fragment.javaClass.simpleName
        // Added before the activity check, so an unattached fragment is still listed.
        activeFragmentNames.add(name)
        val ctx = fragment.activity ?: return
        // A new instance of an already seen activity class: defer the pops action to its decor view
        if (weakContextMap.containsValue(ctx.javaClass.simpleName) && !weakContextMap.keys
                .contains(ctx)
        ) {
            // Removing the previous task means a burst of creations in a recreated activity
            // triggers only the newest pending action.
            val decorView =
                ctx.window?.decorView
            if (null != recreateOperationRunnable && null != decorView) {
                decorView.removeCallbacks(recreateOperationRunnable)
            }
            recreateOperationRunnable =
                RecreateOperationRunnable(
                    WeakReference(
                        ctx
                    )
                )
            // Defers the action to a later pass of the main thread queue. The runnable then
            // records the activity so later creations take the immediate path.
            ctx.window?.decorView?.post(recreateOperationRunnable)
        } else {
            // Covers both the first sighting of a class and an already recorded instance. For
            // example, the first fragment in MainActivity finds the map empty and runs here
            // immediately.
            weakContextMap[ctx] = ctx.javaClass.simpleName
            doBrowserPopsAction(ctx)
        }
    }

    /**
     * Builds the detector once. Its listener shows the guide popup when the keyboard hides and
     * hides it when the keyboard shows, always against the activity it was built with.
     */
    private fun initKeyboardDetectorIfNull(it: Activity) {
        if (keyBoardDetector == null) {
            keyBoardDetector = KeyBoardStatusHelper(it)
            keyBoardDetector?.setListener(object : KeyBoardStatusHelper.KeyboardListener {
                override fun onKeyBoardHide(height: Int) {
                    PopupGuideManager.showPopup(it)
                }

                override fun onKeyBoardShow(height: Int) {
                    PopupGuideManager.hidePopup()
                }

            })
        }
    }

    /**
     * Holds the activity weakly so a pending post does not keep a destroyed activity alive. It is
     * an inner class so it can write the aspect's map.
     */
    inner class RecreateOperationRunnable(val weakReference: WeakReference<Activity>) :
        Runnable {
        override fun run() {
            val activity = weakReference.get() ?: return
            doBrowserPopsAction(activity)
            // Recorded after the action, so the next creation in this activity runs immediately
            // instead of deferring again.
            weakContextMap[activity] = activity.javaClass.simpleName
        }
    }

    private fun doBrowserPopsAction(it: Activity) {
        if (it.isFinishing || it.isDestroyed) {
            return
        }
        // 初始化布置键盘监听
        if (isBrowserFragmentActive()) {
            initKeyboardDetectorIfNull(it)
            // 浏览器相关的pop处理逻辑
            if (PrivacySettings.getShowPrivacyBrowserUpdateBadge()) {
                // Posts false on the badge visibility event only when the stored setting is on.
                LiveEventBus.get<Boolean>("key_visible_privacy_browser_update_badge").post(false)
            }
        }
        FunctionIntroManager.show(it)
        PopupGuideManager.showGuide(it, activeFragmentNames, true)
        BrowserUserAssistantHelper.handleUserAssistantVisibility(it, activeFragmentNames)
    }

    companion object {
        /**
         * Who Should Show PrivacyBrowser Badge Fragment Name List
         */
        private val browserFragmentNames = arrayListOf(
            BrowserOperationFragment::class.java.simpleName,
            BrowserMainFragment::class.java.simpleName,
            BrowserFragment::class.java.simpleName
        )

        /**
         * Holds the same text as the create advice annotation, which repeats the expression
         * literally rather than referring to this constant.
         */
        const val createPointcut = "execution(@com.talrobex.privacy.aop.FragmentCreateAspect * *(..))"

        /**
         * Annotation @FragmentDestroyAspect onDestroy point cut expression
         * execution() 主要的切面定义格式示例如下: 
         * execution(modifiers-pattern? ret-type-pattern declaring-type-pattern?name-pattern(param-pattern) throws-pattern?)
         */
        const val destroyPointcut = "execution(@com.talrobex.privacy.aop.FragmentDestroyAspect * *(..))"
        /**
         * The activity fragment stack name to be observed
         * Once the end element changes, monitoring items should be observed immediately
         */
        val activeFragmentNames = ArrayList<String>()
        /**
         * If current active fragment is browser controlled fragment
         */
        fun isBrowserFragmentActive(): Boolean {
            // Only the last entry counts. An empty list, or one ending in a non-browser name,
            // gives false even if a browser name appears earlier.
            return activeFragmentNames.isNotEmpty()
                    && browserFragmentNames.contains(activeFragmentNames.last())
        }
    }
}
