/*
 * Loads search history records for a keyword. A blank keyword returns the newest rows straight
 * from the history table. Any other keyword is passed to a strategy from
 * SearchHistoryCacheFactory, and the result is cut to the limit.
 */
package com.talrobex.privacy.ui.activity.browser.search

import android.text.TextUtils
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchHistoryDao
import com.talrobex.privacy.hidefile.TimeStampRecord
import com.talrobex.privacy.ui.activity.search.SearchStrategy

object SearchHistoryLoader {
    fun loadSearchHistory(keyword: String?, limit: Int): List<TimeStampRecord>? {
        // A null keyword yields null, while every other outcome, including failure, yields a list.
        if (keyword == null) return null
        val result: MutableList<TimeStampRecord> = ArrayList()
        try {
            // Spaces are stripped first, so a keyword made only of spaces takes the empty-key
            // branch.
            var key: String = keyword.replace(" ", "")
            val daoManager = DaoManager.getInstance()
            val daoSession = daoManager.daoSession
            val historyDao = daoSession.searchHistoryDao
            if (TextUtils.isEmpty(key)) {
                val builder =
                    historyDao.queryBuilder()
                        .orderDesc(SearchHistoryDao.Properties.TimeStamp)
                // A limit of zero or below leaves this query uncapped.
                if (limit > 0) {
                    builder.limit(limit)
                }
                result.addAll(builder.build().list())
            } else {
                val query: SearchStrategy<TimeStampRecord> = SearchHistoryCacheFactory.createCache(key)
                val records: List<TimeStampRecord>? = query.search(key)
                records?.let {
                    val duplicateList: List<TimeStampRecord> = ArrayList(it)
                    val filterHistory: List<TimeStampRecord> =
                        duplicateList.subList(
                            0, if (limit < 0) duplicateList.size else duplicateList.size.coerceAtMost(limit)
                        )
                    result.addAll(filterHistory)
                }
            }
        } catch (throwable: Throwable) {
        }
        // Any exception is swallowed, so this returns whatever was collected before it, possibly
        // nothing.
        return result
    }
}
