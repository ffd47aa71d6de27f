package com.talrobex.privacy.ui.activity.browser.data.bean

/**
 * One row of the server's hottest-websites list, read by Gson.
 */
class HotWebsiteInfo(
    val url: String?,
    val imgUrl: String?
)
