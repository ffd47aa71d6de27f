package com.talrobex.privacy.database

/**
 * The greenDAO session holder under the name the Kotlin callers use.
 */
typealias DaoManager = AppDatabase
