package com.talrobex.privacy.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Han characters to pinyin (for sorting app names), through ICU's Han-Latin transliteration.
 * Before Android 10 there is no ICU transliterator in the framework and the text is returned as it is.
 */
public class PinyinHelper {
    private static volatile PinyinHelper sInstance;

    private Transliterator transliterator;

    public static PinyinHelper getInstance() {
        if (sInstance == null) {
            synchronized (PinyinHelper.class) {
                if (sInstance == null) {
                    sInstance = new PinyinHelper();
                }
            }
        }
        return sInstance;
    }

    private PinyinHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        return transliterator == null ? text : transliterator.transliterate(text);
    }
}
