/*
 * Builds website suggestions for a keyword. URLs matched through stored search keys come first,
 * followed by results from a strategy chosen by SearchSuggestionCacheFactory. Repeated names are
 * then removed, so the key-derived entry wins.
 */
package com.talrobex.privacy.ui.activity.browser.search

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchWebKeysDao
import com.talrobex.privacy.hidefile.NameRecord
import com.talrobex.privacy.hidefile.SearchWebKeys

object SearchSuggestionProvider {
    fun getSuggestions(keyword: String?): List<NameRecord>? {
        // Null or empty input returns null, but a keyword of only spaces passes this check.
        if (keyword == null || keyword.isEmpty()) return null
        val result: MutableList<NameRecord> = ArrayList()
        try {
            // This lookup uses the raw keyword with its spaces, while the strategy below gets the
            // space-stripped form.
            val websiteKeys = loadWebKeys(keyword)
            websiteKeys?.forEach { websiteKey ->
                result.add(NameRecord().apply { name = websiteKey.url })
            }
            val searchKey: String = keyword.replace(" ", "")
            val query = SearchSuggestionCacheFactory.createCache(searchKey)
            val webSites = query.search(searchKey)
            webSites?.let {
                result.addAll(it)
            }

            // Drop records with a name already seen, keeping the first one
            val acc = HashSet<String>()
            val uniqueList = ArrayList<NameRecord>()
            for (item in result) {
                // HashSet.add returns false for a name already seen, so later duplicates are
                // dropped.
                if (acc.add(item.name)) uniqueList.add(item)
            }
            return uniqueList
        } catch (throwable: Throwable) {
        }
        // Reached only after an exception: it returns whatever was added before the exception,
        // without removing duplicates.
        return result
    }

    private fun loadWebKeys(keyword: String): List<SearchWebKeys>? {
        val daoManager = DaoManager.getInstance()
        val daoSession = daoManager.daoSession
        val searchWebKeysDao = daoSession.searchWebKeysDao
        // No wildcards are added, so unless the keyword itself holds % or _, this matches the
        // whole stored key, not a part of it.
        return searchWebKeysDao.queryBuilder().where(SearchWebKeysDao.Properties.Key.like(keyword)).build()
            .list()
    }

}
