/*
 * Returns stored website records whose address contains the input as one continuous substring, so
 * "tube" becomes "%tube%", in no set order. Null or empty input returns null instead of an empty
 * list.
 */
package com.talrobex.privacy.ui.activity.search

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.SearchWebSitesDao
import com.talrobex.privacy.hidefile.NameRecord

class WebsiteQuery : SearchStrategy<NameRecord> {
    override fun search(content: String?): List<NameRecord>? {
        if (content == null || content.isEmpty())
            return null
        val property = SearchWebSitesDao.Properties.Website.like("%$content%")
        return DaoManager.getInstance()
                .daoSession.searchWebSitesDao
                .queryBuilder()
                .where(property)
                .build()
                .list()
    }
}
