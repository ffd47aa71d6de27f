/*
 * Wraps checks of Build.VERSION.SDK_INT against version codes; each is inclusive, so a device
 * running exactly that release returns true.
 */
package com.talrobex.privacy.util

import android.os.Build
import kotlin.jvm.JvmStatic

object SdkVersion {

    /**
     * 是否 Lollipop 以上版本
     */
    @JvmStatic
    fun isAtLeastLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * 是否是 Marshmallow 以上版本
     */
    @JvmStatic
    fun isAtLeastMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * 判断当前手机系统版本是否为 Android 11(R)及以上
     */
    @JvmStatic
    fun isAtLeastR(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * 判断当前手机系统版本是否为 Android 10(Q)及以上
     */
    @JvmStatic
    fun isAtLeastQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
