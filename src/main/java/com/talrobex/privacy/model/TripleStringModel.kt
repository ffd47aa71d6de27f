/*
 * BaseDataModel item holding three nullable strings with no rules between them.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel

class TripleStringModel(
    val first: String?,
    val second: String?,
    val third: String?
) : BaseDataModel()
