/*
 * A Glide bitmap transformation that rotates the source image by a fixed angle with filtering. It
 * returns a new bitmap sized to the rotated bounds and ignores the requested output size.
 */
package com.talrobex.privacy.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class RotateTransformation(context: Context?, private var rotationDegrees : Float) : BitmapTransformation(context) {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val matrix = Matrix();
        matrix.postRotate(rotationDegrees)
        return Bitmap.createBitmap(
            toTransform,
            0,
            0,
            toTransform.width,
            toTransform.height,
            matrix,
            true
        )
    }

    override fun getId(): String {
        // Feeds Glide's cache key, so each angle caches separately; for example, 90f gives
        // rotate90.0.
        return "rotate" + rotationDegrees;
    }
}
