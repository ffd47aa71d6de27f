/*
 * Looks up resources of the given package by name at run time: each name gets an optional suffix,
 * is turned into an id with getIdentifier, and is then loaded, so one set of base names can select
 * variant resources. Failures are caught, logged and replaced by a fallback value.
 */
package com.talrobex.privacy.lib.resource;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

/**
 * 资源获取类
 */

public class ResourceHelper {

    private Resources resources;
    private String suffix;
    private String packageName;

    public ResourceHelper(Resources resources, String packageName, String suffix) {
        this.resources = resources;
        this.packageName = packageName;
        // A null suffix is stored as empty so appendSuffix can skip it; for example, suffix "dark"
        // turns "bg_main" into "bg_main_dark", while an empty suffix leaves "bg_main".
        this.suffix = suffix == null ? "" : suffix;
    }

    private String appendSuffix(String resName) {
        StringBuilder sb = new StringBuilder(resName);
        if (!TextUtils.isEmpty(suffix)) {
            sb.append("_").append(suffix);
        }
        return sb.toString();
    }

    public int getColor(String resName) {
        resName = appendSuffix(resName);
        try {
            // An unknown name makes getIdentifier return 0, and loading id 0 throws
            // NotFoundException, so a missing color returns -1, which is the same int as opaque
            // white 0xFFFFFFFF.
            return ResourcesCompat.getColor(resources, resources.getIdentifier(resName, TYPE_COLOR, packageName), null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public ColorStateList getColorStateList(String resName) {
        try {
            resName = appendSuffix(resName);
            return ResourcesCompat.getColorStateList(resources, resources.getIdentifier(resName, TYPE_COLOR, packageName), null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getDimenPixelOffset(String resName) {
        resName = appendSuffix(resName);
        try {
            return resources.getDimensionPixelOffset(resources.getIdentifier(resName, TYPE_DIMEN, packageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Drawable getDrawable(String resName) {
        try {
            resName = appendSuffix(resName);
            return ResourcesCompat.getDrawable(resources, resources.getIdentifier(resName, TYPE_DRAWABLE, packageName), null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    public Typeface getTypeface(String fontName) {
        try {
            fontName = appendSuffix(fontName);
            // The suffixed name gets ".ttf" and is opened from the assets root; for example,
            // "title" with suffix "dark" loads "title_dark.ttf". Any failure, including a missing
            // file, returns null.
            return Typeface.createFromAsset(resources.getAssets(), fontName + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final String TYPE_COLOR = "color";
    private static final String TYPE_DIMEN = "dimen";
    private static final String TYPE_DRAWABLE = "drawable";
}
