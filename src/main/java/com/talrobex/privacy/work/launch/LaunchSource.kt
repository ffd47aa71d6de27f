/*
 * Holds string constants naming where a screen was launched from, plus two key names.
 * stripFromPrefix removes the shared from_ prefix to give a shorter label.
 */
package com.talrobex.privacy.work.launch

import android.content.Intent

object LaunchSource {
    /**
     * Every fromPrefix-built key starts with "from_".
     */
    const val fromPrefix = "from_"
    /**
     * Written as a literal, but it equals fromPrefix + "main", so stripping it also gives main.
     */
    const val fromMain = "from_main"
    const val fromUnlockIcon = fromPrefix + "unlock_icon"
    const val fromTrashClean = fromPrefix + "trash_clean"
    const val fromBoost = fromPrefix + "boost"
    const val fromBatterySaver = fromPrefix + "battery_saver"
    const val fromCool = fromPrefix + "cool"
    const val fromWhatsappClean = fromPrefix + "whatsapp_clean"
    const val fromBigFile = fromPrefix + "big_file"
    const val fromDuplicateFile = fromPrefix + "duplicate_file"
    const val fromVideoClean = fromPrefix + "video_clean"
    const val fromResidual = fromPrefix + "residual"
    const val fromWifiSecurity = fromPrefix + "wifi_security"
    const val fromPrivateMsg = fromPrefix + "private_msg"
    const val fromLockerPage = fromPrefix + "locker_page"
    /**
     * These literals are not built from fromPrefix, yet each starts with from_, so stripping works
     * on them too.
     */
    const val fromPrivateMsgNotification = "from_private_msg_notification"
    const val fromSpecialReminder = "from_special_reminder"
    const val fromBatteryLowPush = "from_battery_low_push"
    const val fromBatteryChargePush = "from_battery_charge_push"

    const val fromKey = "from"
    const val batteryFromKey = "battery_from"

    /**
     * 移除前缀 例如from_main 变成 main
     */
    fun stripFromPrefix(pageFrom: String): String {
        // replace removes every occurrence, not only a leading one: from_main gives main, while
        // from_x_from_y gives x_y, and a string without the prefix comes back unchanged.
        return pageFrom.replace(fromPrefix, "")
    }

    private fun convertFrom(from: String): String {
        return ""
    }

    fun handleFrom(
        from: String, intent: Intent?,
        appOpenFrom: String,
    ) {
    }

}
