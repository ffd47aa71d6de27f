package com.talrobex.privacy.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.Locale;

/**
 * The device's language and country, read once, and the app's install time (stored by the
 * Application on the first run).
 */
public class AppConstants {
    public static final String LANGUAGE = Locale.getDefault().getLanguage();
    public static String language = LANGUAGE;
    public static String country = Locale.getDefault().getCountry();
    public static final String REGION = country;
    /**
     * The SIM's country, else the locale's.
     */
    public static String userCountry = readUserCountry();

    private static String readUserCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
            String sim = tm == null ? null : tm.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                return sim.toUpperCase(Locale.ENGLISH);
            }
        } catch (Exception ignored) {
        }
        return country;
    }

    public static long getInstallTime() {
        return PrefHelper.getLong("sp_app_install_time", 0L, "sp_app_file");
    }
}
