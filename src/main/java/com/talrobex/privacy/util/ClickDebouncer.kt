/*
 * Flags a click as frequent when it lands within 500 ms of the previous call from any caller.
 */
package com.talrobex.privacy.util

/**
 * 点击防抖器，在两次点击间隔小于等于 INTERVAL_MS, 认为是一次连续点击
 */
object ClickDebouncer {

    private const val INTERVAL_MS = 500

    // 上次点击时间
    private var lastClickTime: Long = 0L

    /**
     * 是否当前是一次频繁点击
     */
    fun isFrequentClick(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val lessThanIntervalMs = currentTimeMillis - lastClickTime <= INTERVAL_MS
        // Updated even for frequent clicks, so steady taps every 400 ms stay frequent.
        lastClickTime = currentTimeMillis
        return lessThanIntervalMs
    }
}
