/*
 * Returns history records whose search key contains the input as one unbroken substring. Null or
 * empty input yields null, and no ordering is applied.
 */
package com.talrobex.privacy.ui.activity.search

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchHistoryDao
import com.talrobex.privacy.hidefile.TimeStampRecord

class SearchHistoryQuery : SearchStrategy<TimeStampRecord> {
    override fun search(content: String?): List<TimeStampRecord>? {
        if (content == null || content.isEmpty())
            return null
        // For "ab" the pattern is "%ab%", matching "cab" but not "a-b".
        val searchKeyProperty = SearchHistoryDao.Properties.SearchKey.like("%$content%")
        return DaoManager.getInstance().daoSession.searchHistoryDao.queryBuilder()
                .where(searchKeyProperty)
                .build()
                .list()
    }
}
