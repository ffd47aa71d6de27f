package com.talrobex.privacy.work.helper.clean;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.clean.CleanCardModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon and title of each trash category type, and the scan card built from them.
 */
public class TrashIconMapper {
    public static final Map<Integer, Integer> iconMap = new HashMap<>();
    private static final Map<Integer, Integer> titleMap = new HashMap<>();

    static {
        put(31, R.drawable.icon_trash_temp_log, R.string.trash_category_temp_log);
        put(32, R.drawable.icon_trash_app_cache, R.string.trash_category_app_cache);
        put(33, R.drawable.icon_trash_residual, R.string.trash_category_residual);
        put(323, R.drawable.icon_trash_other, R.string.trash_category_other);
        put(34, R.drawable.icon_trash_apk, R.string.trash_category_apk);
        put(36, R.drawable.icon_trash_empty_folder, R.string.trash_category_empty_folder);
    }

    private static void put(int type, int icon, int title) {
        iconMap.put(type, icon);
        titleMap.put(type, title);
    }

    public static CleanCardModel getItem(int type) {
        CleanCardModel model = new CleanCardModel();
        model.type = type;
        model.iconRes = iconMap.get(type);
        model.titleRes = titleMap.get(type);
        model.enabled = true;
        return model;
    }
}
