/*
 * Supplies the bookmarks DAO from the shared DAO session on each invocation.
 */
package com.talrobex.privacy.util.album

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.BookMarksInfoDao

internal val bookDaoProvider: () -> BookMarksInfoDao = { DaoManager.getInstance().daoSession.bookMarksInfoDao }
