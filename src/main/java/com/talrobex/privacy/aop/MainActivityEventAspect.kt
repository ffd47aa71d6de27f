/*
 * Advice that runs after MainActivity's user-interaction and configuration-change callbacks. Any
 * touch or key event closes the step-two guide and the assistant popup, and a configuration change
 * is passed with its activity to the assistant helper.
 */
package com.talrobex.privacy.aop

import android.app.Activity
import android.content.res.Configuration
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper
import com.talrobex.privacy.work.browser.PopupGuideManager
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.annotation.After
import org.aspectj.lang.annotation.Aspect

@Aspect
class MainActivityEventAspect {

    @After("execution(* com.talrobex.privacy.ui.activity.MainActivity.onUserInteraction(..))")
    fun onMainActivityUserInteraction(joinPoint: JoinPoint) {
        PopupGuideManager.dismissOnStepTwo()
        BrowserUserAssistantHelper.hidePop()
    }

    @After("execution(* com.talrobex.privacy.ui.activity.MainActivity.onConfigurationChanged(..))")
    fun onMainActivityConfigChanged(joinPoint: JoinPoint) {
        // Null or empty arguments, a target that is not an Activity, or a first argument that is
        // not a Configuration all end the advice without effect.
        val args = joinPoint.args?: return
        if (args.isEmpty()){
            return
        }
        val activity = joinPoint.target as? Activity? ?: return
        val configuration = args[0] as? Configuration? ?: return
        BrowserUserAssistantHelper.onConfigurationChanged(activity,configuration)
    }

    companion object {
        /**
         * Holds the same text as the advice annotations above, which repeat the expressions
         * literally.
         */
        const val userInteractionPointcut = "execution(* com.talrobex.privacy.ui.activity.MainActivity.onUserInteraction(..))"

        const val configChangedPointcut = "execution(* com.talrobex.privacy.ui.activity.MainActivity.onConfigurationChanged(..))"
    }
}
