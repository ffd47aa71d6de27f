/*
 * Reads the sniff feedback timeout from PrivacySettings anew on every invoke.
 */
package com.talrobex.privacy.ui.activity.browser.fragment

import com.talrobex.privacy.work.appconfig.PrivacySettings

object TimeSupplier : () -> Long {
    override fun invoke(): Long {
        return PrivacySettings.getSniffFeedbackTimeOutTime()
    }
}
