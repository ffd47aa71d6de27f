/*
 * Captures the generic list type so Gson can build HotWebsiteInfo elements.
 */
package com.talrobex.privacy.ui.dialog

import com.google.gson.reflect.TypeToken
import com.talrobex.privacy.ui.activity.browser.data.bean.HotWebsiteInfo

class HotWebsiteListTypeToken: TypeToken<ArrayList<HotWebsiteInfo>>()
