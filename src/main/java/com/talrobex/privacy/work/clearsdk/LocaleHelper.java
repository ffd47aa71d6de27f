/*
 * Passes the device language to the clear SDK module as option strings. initLocale sets the static
 * cloud-query flag and maps the default Locale to a code with currentLocaleCode. It then writes
 * that code through applyLocaleOptions, with en_WW as the default locale option.
 * applyLocaleOptions reads the shared flag, so initLocale sets it before applying.
 */
package com.talrobex.privacy.work.clearsdk;

import android.content.Context;

import com.qihoo.cleandroid.sdk.ClearSDKException;
import com.qihoo.cleandroid.sdk.i.IClearModule;
import com.qihoo.cleandroid.sdk.utils.ClearSDKUtils;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Static and shared by all callers; false until initLocale runs. applyLocaleOptions writes it
     * as "1" or "0".
     */
    public static boolean useI18nCloudQuery;

    public static void initLocale(Context context) {
        useI18nCloudQuery = true;
        applyLocaleOptions(context, currentLocaleCode(), "en_WW");
    }

    public static void applyLocaleOptions(Context context, String lang_locale, String lang_locale_default) {
        IClearModule softModule;
        try {
            // If the module lookup fails, the stack trace is printed and no option is written.
            softModule = ClearSDKUtils.getClearModulel(context);
        } catch (ClearSDKException e) {
            e.printStackTrace();
            return;
        }
        softModule.setOption("use_i18i_cloud_query_server", useI18nCloudQuery ? "1" : "0");
        softModule.setOption("lang_locale", lang_locale);
        softModule.setOption("lang_locale_default", lang_locale_default);
    }

    // Maps the default locale to the locale code passed to the clear SDK.
    public static String currentLocaleCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // For Chinese, both TW and HK give zh_TW. Any other or empty country gives zh_CN; for
        // example, zh with SG gives zh_CN.
        if ("zh".equals(language)) {
            if ("TW".equals(country)) {
                return "zh_TW";
            }
            if ("HK".equals(country)) {
                return "zh_TW";
            }
            return "zh_CN";
        } else if ("en".equals(language)) {
            return "en_WW";
        } else {
            if ("es".equals(language)) {
                return "es_ES";
            }
            if ("fr".equals(language)) {
                return "fr_FR";
            }
            if ("de".equals(language)) {
                return "de_DE";
            }
            if ("ru".equals(language)) {
                return "ru_RU";
            }
            if ("ko".equals(language)) {
                return "ko_KR";
            }
            if ("ja".equals(language)) {
                return "ja_JP";
            }
            if ("pt".equals(language)) {
                // Locale.getCountry returns an empty string when no country is set, so equals is
                // not called on null here. pt with BR gives pt_BR; pt with PT, with no country or
                // with any other country gives pt_PT.
                if (country.equals("BR")) {
                    return "pt_BR";
                }
                return "pt_PT";
            } else if ("it".equals(language)) {
                return "it_IT";
            } else {
                if ("sv".equals(language)) {
                    return "sv_SE";
                }
                if ("cs".equals(language)) {
                    return "cs_CZ";
                }
                if ("da".equals(language)) {
                    return "da_DK";
                }
                if ("nl".equals(language)) {
                    return "nl_NL";
                }
                if ("el".equals(language)) {
                    return "el_GR";
                }
                if ("hu".equals(language)) {
                    return "hu_HU";
                }
                if ("pl".equals(language)) {
                    return "pl_PL";
                }
                if ("fi".equals(language)) {
                    return "fi_FI";
                }
                // Only the language code no is matched. A locale reporting nb falls through to
                // en_WW.
                if ("no".equals(language)) {
                    return "no_NO";
                }
                if ("tr".equals(language)) {
                    return "tr_TR";
                }
                if ("vi".equals(language)) {
                    return "vi_VN";
                }
                // uk here is the language code for Ukrainian, which maps to uk_UA.
                if ("uk".equals(language)) {
                    return "uk_UA";
                }
                if ("th".equals(language)) {
                    return "th_TH";
                }
                if ("ms".equals(language)) {
                    return "ms_MY";
                }
                if ("lt".equals(language)) {
                    return "lt_LT";
                }
                if ("hi".equals(language)) {
                    return "hi_IN";
                }
                if ("fa".equals(language)) {
                    return "fa_IR";
                }
                if ("bg".equals(language)) {
                    return "bg_BG";
                }
                if ("ro".equals(language)) {
                    return "ro_RO";
                }
                if ("ur".equals(language)) {
                    return "ur";
                }
                if ("id".equals(language)) {
                    return "id_ID";
                }
                // Java's Locale reports Indonesian as the legacy code in on many JDKs. Checking
                // both id and in sends either one to id_ID.
                if ("in".equals(language)) {
                    return "id_ID";
                }
                if ("ar".equals(language)) {
                    return "ar_ww";
                }
                // A language not listed above gets en_WW, the same value initLocale passes as the
                // default.
                return "en_WW";
            }
        }
    }
}
