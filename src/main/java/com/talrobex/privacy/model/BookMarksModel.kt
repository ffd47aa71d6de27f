/*
 * BaseDataModel item wrapping one BookMarkInfo, with no added behavior.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.hidefile.BookMarkInfo

class BookMarksModel(
    val bookMarksInfo: BookMarkInfo
) : BaseDataModel()
