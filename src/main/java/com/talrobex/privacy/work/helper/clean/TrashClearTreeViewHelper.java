package com.talrobex.privacy.work.helper.clean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;

/**
 * Icon and text of a trash item row: the owning app's icon when the item has one, else the icon of
 * its category.
 */
public class TrashClearTreeViewHelper {
    private final Context mContext;

    public TrashClearTreeViewHelper(Context context) {
        mContext = context;
    }

    public static Drawable getTrashIcon(Context context, PackageManager pm, int categoryType, TrashInfo info) {
        if (!TextUtils.isEmpty(info.packageName)) {
            try {
                return pm.getApplicationIcon(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the category icon
            }
        }
        Integer icon = TrashIconMapper.iconMap.get(categoryType);
        return icon == null ? null : ContextCompat.getDrawable(context, icon);
    }

    public String getTrashDesc(int displayMode, TrashCategory category, TrashInfo info) {
        return TextUtils.isEmpty(info.desc) ? info.path : info.desc;
    }
}
