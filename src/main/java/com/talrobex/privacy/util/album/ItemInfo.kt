package com.talrobex.privacy.util.album

import com.talrobex.privacy.baseadapter.BaseDataModel

/**
 * 相册中的一张图片或一段视频
 */
open class ItemInfo(val path: String, val isVideo: Boolean, val duration: Long) : BaseDataModel()
