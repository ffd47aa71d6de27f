/*
 * Keeps the saved SD card tree URI as a string in the default shared preferences, read by
 * getSdcardRoot and written by setSdcardRoot.
 */
package com.talrobex.hide

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils

object SdcardRootPrefs {

    private const val PREF_SDCARD_ROOT_KEY = "check_sdcard_root_key"



    fun getSdcardRoot(context: Context): String? {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        var sdcardRoot = pref.getString(PREF_SDCARD_ROOT_KEY, "")
        if (TextUtils.isEmpty(sdcardRoot)) {
            // When the main key holds nothing, the value under key "e" is read instead and copied
            // into the main key, so later reads find it there directly.
            sdcardRoot = pref.getString("e", "")

            if (!TextUtils.isEmpty(sdcardRoot)) {
                pref.edit().putString(PREF_SDCARD_ROOT_KEY, sdcardRoot).apply()
            }
        }
        return sdcardRoot
    }

    fun setSdcardRoot(context: Context?, sdcardRoot: String?) {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        val editor = pref.edit()
        editor.putString(PREF_SDCARD_ROOT_KEY, sdcardRoot)
        editor.apply()
    }
}
