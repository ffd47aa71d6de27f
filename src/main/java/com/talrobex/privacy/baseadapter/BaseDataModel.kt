package com.talrobex.privacy.baseadapter

/**
 * The Kotlin models' name for the adapter item.
 */
typealias BaseDataModel = BaseAdapterItem
