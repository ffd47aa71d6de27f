package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel

/**
 * 文件详情列表的一行
 */
class FileItemModel : BaseDataModel()
