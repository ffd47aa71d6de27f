package com.talrobex.hide

/**
 * 应用启动时用来初始化引擎：HideCore.HidePathUtils.init(storageVolume)
 */
object HideCore {
    @JvmField
    val HidePathUtils = com.talrobex.hide.HidePathUtils
}
