/*
 * Looks up saved search-history records whose search key holds the typed characters in order, with
 * anything allowed between them, newest first. It turns the input into a SQL LIKE pattern and runs
 * it through the shared DAO session.
 */
package com.talrobex.privacy.ui.activity.search

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchHistoryDao
import com.talrobex.privacy.hidefile.TimeStampRecord

class FuzzySearchHistoryQuery : SearchStrategy<TimeStampRecord> {

    override fun search(content: String?): List<TimeStampRecord>? {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (content == null || content.isEmpty())
            return null
        // Put a wildcard around every character so they match in order with anything in between
        var query = "%"
        for (it in content) {
            query += it
            query += "%"
        }
        // For "ab" the pattern is "%a%b%", which matches "xaYb" but not "ba".
        return DaoManager.getInstance().daoSession.searchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.SearchKey.like(query))
                .orderDesc(SearchHistoryDao.Properties.TimeStamp)
                .build()
                .list()

    }

}
