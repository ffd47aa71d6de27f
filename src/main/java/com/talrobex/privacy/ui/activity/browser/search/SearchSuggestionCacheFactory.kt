/*
 * Chooses the website suggestion strategy by key length: keys longer than three characters get
 * WebsiteQuery, all others FuzzyWebsiteQuery.
 */
package com.talrobex.privacy.ui.activity.browser.search

import com.talrobex.privacy.hidefile.NameRecord
import com.talrobex.privacy.ui.activity.search.FuzzyWebsiteQuery
import com.talrobex.privacy.ui.activity.search.SearchStrategy
import com.talrobex.privacy.ui.activity.search.WebsiteQuery

object SearchSuggestionCacheFactory {
    fun createCache(key: String): SearchStrategy<NameRecord> {
        return if (key.length > 3) {
            WebsiteQuery()
        } else {
            FuzzyWebsiteQuery()
        }
    }
}
