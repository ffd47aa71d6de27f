/*
 * Replaces stored search data with fresh response data: URL lists rewrite the website table, and
 * key/URL entities rewrite the key table. Each public entry point drops null input and then hands
 * a Runnable to ThreadUtils.execute. Each task deletes its whole table and inserts the new rows
 * while holding its own lock, so two saves of the same kind never interleave their delete and
 * insert. Errors inside a task are swallowed, so a table can end up cleared but not refilled.
 */
package com.talrobex.privacy.ui.activity.browser.search

import com.talrobex.framework.utils.ThreadUtils
import com.talrobex.privacy.bean.SearchKeyListResponse
import com.talrobex.privacy.bean.SearchMatchUrlListResponse
import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.hidefile.NameRecord
import com.talrobex.privacy.hidefile.SearchWebKeys

object SearchSaver {
    /**
     * Held by SaveUrlsTask, so overlapping website saves run one after another.
     */
    private val urlLock = Any()
    /**
     * A separate lock for key saves, so a key save and a website save may run at the same time.
     */
    private val keyLock = Any()
    private fun saveWebSites(urls: List<String>?) {
        if (urls == null) {
            return
        }
        ThreadUtils.execute(SaveUrlsTask(urls))
    }

    fun saveKeysAndWebsites(list: List<SearchKeyListResponse.SearchKeyEntity>?) {
        if (list == null) {
            return
        }
        ThreadUtils.execute(SaveKeysAndWebsitesTask(list))
    }

    fun saveWebsites(response: SearchMatchUrlListResponse.SearchUrlListEntity?) {
        if (null == response) {
            return
        }
        saveWebSites(response.urls)
    }

    private class SaveUrlsTask(private val list: List<String>) : Runnable {
        override fun run() {
            synchronized(urlLock) {
                try {
                    val daoSession = DaoManager.getInstance().daoSession
                    val historyDao = daoSession.searchWebSitesDao
                    // Clearing first makes the table hold only the latest list rather than a union
                    // with older saves.
                    historyDao.deleteAll()
                    val arrayList: MutableList<NameRecord> = ArrayList()
                    for (name in list) {
                        val record = NameRecord()
                        record.name = name
                        arrayList.add(record)
                    }
                    // All rows go in one transaction, and duplicate names in the input become
                    // duplicate rows.
                    historyDao.insertInTx(arrayList)
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    private class SaveKeysAndWebsitesTask(private val list: List<SearchKeyListResponse.SearchKeyEntity>) :
        Runnable {
        override fun run() {
            synchronized(keyLock) {
                try {
                    val daoSession = DaoManager.getInstance().daoSession
                    val historyDao = daoSession.searchWebKeysDao
                    historyDao.deleteAll()
                    // Stored records grouped by key, one record per key and url pair
                    val map: MutableMap<String, MutableList<SearchWebKeys>> = HashMap()

                    val filteredList = mutableListOf<SearchKeyListResponse.SearchKeyEntity>()
                    for (entity in list) {
                        val keys = entity.keys
                        // Entities lacking keys or urls are skipped, since they would add no
                        // key/url pair and would leave empty groups in the map.
                        if (!keys.isNullOrEmpty()) {
                            val urls = entity.urls
                            if (!urls.isNullOrEmpty()) {
                                filteredList.add(entity)
                            }
                        }
                    }

                    for (item in filteredList) {
                        val keys = item.keys
                        for (key in keys.orEmpty()) {
                            // Example: entities {keys [a, b], urls [u1]} and {keys [a], urls [u2]}
                            // give a -> [a/u1, a/u2] and b -> [b/u1].
                            var list = map[key]
                            if (list == null) {
                                list = ArrayList()
                                map[key] = list
                            }
                            for (url in item.urls.orEmpty()) {
                                val keyRecord = SearchWebKeys()
                                keyRecord.key = key
                                keyRecord.url = url
                                list.add(keyRecord)
                            }
                        }
                    }
                    // Each key's rows are inserted in their own transaction, so a failure partway
                    // leaves earlier keys stored and later ones missing.
                    for (value in map.values) {
                        historyDao.insertInTx(value)
                    }
                } catch (ignore: Throwable) {
                }
            }
        }

    }
}
