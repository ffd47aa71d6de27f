package com.talrobex.privacy.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap by shrinking it by the radius and scaling it back up with filtering.
 */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int width = Math.max(1, Math.round(source.getWidth() / radius));
        int height = Math.max(1, Math.round(source.getHeight() / radius));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
