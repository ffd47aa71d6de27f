package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.util.storage.LayoutElementParcelable

/**
 * 文件夹 或者 文件
 */
class LayoutElementModel(
    val element: LayoutElementParcelable? = null,
    val enabled:Boolean = true,
    val actionType: String
) : BaseDataModel()
