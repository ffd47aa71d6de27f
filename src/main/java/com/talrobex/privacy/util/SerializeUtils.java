package com.talrobex.privacy.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a list the way AppListStore.readObject reads it back.
 */
public class SerializeUtils {

    public static <T> boolean writeList(Context context, String fileName, List<T> list) {
        return AppListStore.writeObject(context, fileName, new ArrayList<>(list));
    }
}
