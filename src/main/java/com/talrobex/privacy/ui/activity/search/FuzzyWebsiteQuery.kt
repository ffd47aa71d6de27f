/*
 * Finds stored website records whose address holds the typed characters in order, with anything
 * between them. It also logs the pattern and how long the query took. Unlike the history lookup,
 * results come back in whatever order the database returns them.
 */
package com.talrobex.privacy.ui.activity.search

import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchWebSitesDao
import com.talrobex.privacy.hidefile.NameRecord

class FuzzyWebsiteQuery : SearchStrategy<NameRecord> {
    override fun search(content: String?): List<NameRecord>? {
        if (content == null || content.isEmpty())
            // Null or empty input yields null, not an empty list.
            return null
        // Put a wildcard around every character so they match in order with anything in between
        var query = "%"
        for (it in content) {
            query += it
            query += "%"
        }
        // For "gm" the pattern is "%g%m%", so "github.com" matches because a g comes before an m.
        val website = SearchWebSitesDao.Properties.Website.like(query);
        Logger.log("Query", "query statement $query")
        // The timer covers only building and running the query, so the logged figure is the lookup
        // time in milliseconds.
        val before = System.currentTimeMillis()
        val result = DaoManager.getInstance().daoSession.searchWebSitesDao
                .queryBuilder()
                .where(website)
                .build()
                .list()
        Logger.log("Query", "FuzzyMatchQuery time is ${System.currentTimeMillis() - before}")
        return result
    }
}
