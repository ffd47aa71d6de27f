/*
 * Holds the nullable AgentWeb that a browser bottom toolbar reads from.
 */
package com.talrobex.privacy.ui.activity.browser.page

import com.talrobex.privacy.baseadapter.BaseAdapterItem
import com.talrobex.webview.AgentWeb

class WebBottomState(agentWeb: AgentWeb?) : BaseAdapterItem() {
    var agentWeb :AgentWeb? = agentWeb
}
