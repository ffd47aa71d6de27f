/*
 * Supplies the hide-record DAO from the shared DAO session on each invocation.
 */
package com.talrobex.privacy.util.album

import com.talrobex.privacy.database.DaoManager
import com.talrobex.privacy.gen.FileHideInfoDao

internal val hideDaoProvider: () -> FileHideInfoDao = { DaoManager.getInstance().daoSession.fileHideInfoDao }
