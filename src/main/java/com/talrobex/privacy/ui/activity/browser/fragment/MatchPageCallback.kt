/*
 * Handles the host check result for one url on behalf of a BrowserOperationFragment. A valid
 * result stores the url as the fragment's hunter url, fetches the url's script and then starts
 * analysis with the fragment as listener. Whether the server fallback runs or the hunter url is
 * cleared depends on whether the page still shows this url.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import android.text.TextUtils
import com.talrobex.framework.utils.log.Logger
import com.video.cap.common.Callback
import com.video.cap.analyzer.AnalyzeCallback
import com.video.cap.analyzer.HostAnalyzerManager
import com.video.cap.model.CheckResult

class MatchPageCallback(
    val fragment: BrowserOperationFragment,
    val url: String,
    val label: String,
    val needServerCall: Boolean,
) : AnalyzeCallback {
    override fun onResult(result: CheckResult?) {
        // A destroyed fragment must not be touched, so the result is dropped with no logging or
        // state change.
        if (fragment.isDestroy) {
            return
        }
        if (result?.isValid == true) {
            fragment.mCurrentHunterUrl = url
            HostAnalyzerManager.getInstance().getAnalyzer()
                .fetchScript(url, object : Callback<String> {
                    // The fetched script string is not read; completion alone starts analysis of
                    // the url, with results going to the fragment.
                    override fun onResult(result: String?) {
                        Logger.info(
                            "HostAnalyzerManager",
                            ("check url script is complete, the script is exit, " +
                                    "ready to handle: " + url)
                        )
                        HostAnalyzerManager.getInstance().getAnalyzer().analyzeWithListener(url, fragment)
                    }
                })
        }
        Logger.info(
            "HostAnalyzerManager",
            "$label: valid :" + result + "; url: " + url
        )
        // Server fallback runs only when the page is still on this url and the caller
        // asked for it. Otherwise the hunter url is cleared, unless it was just set above.
        if (TextUtils.equals(fragment.mCurrentUrl, url) && needServerCall) {
            fragment.startToCallServerWhenInjectError(result)
        } else if (result?.isValid != true) {
            fragment.mCurrentHunterUrl = ""
        }
    }
}
