/*
 * Chooses the history search strategy by key length: keys longer than three characters get
 * SearchHistoryQuery, all others FuzzySearchHistoryQuery.
 */
package com.talrobex.privacy.ui.activity.browser.search

import com.talrobex.privacy.hidefile.TimeStampRecord
import com.talrobex.privacy.ui.activity.search.FuzzySearchHistoryQuery
import com.talrobex.privacy.ui.activity.search.SearchHistoryQuery
import com.talrobex.privacy.ui.activity.search.SearchStrategy

object SearchHistoryCacheFactory {
    fun createCache(key: String): SearchStrategy<TimeStampRecord> {
        // Example: "abcd" (length 4) takes the first branch and "abc" the fuzzy one.
        return if (key.length > 3) {
            SearchHistoryQuery()
        } else {
            FuzzySearchHistoryQuery()
        }
    }
}
