package com.talrobex.privacy.work.browser

/**
 * A new instance reports expired until lastActiveTime is set, since 0 is far more than 7,200,000
 * ms (2 hours) ago.
 */
class BrowserSessionState {
    // Timestamp of the last active moment
    var lastActiveTime: Long = 0L

    // Fragment tag tracker for managing browser fragment session state
    val tagTracker = FragmentTagTracker(
        listOf(
            "Browser",
            "BrowserMainFragment"
        )
    )

    // Determines if the current session is expired (inactive for at least 2 hours)
    val isSessionExpired: Boolean
        get() = System.currentTimeMillis() - lastActiveTime >= 2 * 60 * 60 * 1000
}
