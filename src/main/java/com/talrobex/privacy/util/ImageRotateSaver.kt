/*
 * Rotates an image file in place by decoding it to a bitmap, turning it with a matrix and writing
 * the result back over the same path as JPEG at quality 100. rotateImageFile runs the chain and
 * returns false if the file cannot be decoded or the save fails.
 */
package com.talrobex.privacy.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object ImageRotateSaver {


    fun rotateImageFile(path: String?, degrees: Int): Boolean {
        val picture = BitmapFactory.decodeFile(path) ?: return false
        val rotatedBitmap = rotateBitmap(picture, degrees)
        return saveBitmapAsJpeg(rotatedBitmap, path)
    }

    private fun saveBitmapAsJpeg(bitmap: Bitmap?, path: String?): Boolean {
        if (bitmap == null || path == null) return false
        val file = File(path)
        var fos: OutputStream? = null
        var compressed = false
        try {
            fos = FileOutputStream(file)
            // compress returns whether the write succeeded; if opening the stream throws, the
            // exception is only printed and the result stays false.
            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return compressed
    }


    fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix()
        // createBitmap sizes the output to the rotated bounds, so a 400x300 image turned 90
        // degrees comes back as 300x400.
        matrix.postRotate(angle.toFloat())
        val bitmap = Bitmap.createBitmap(
            source,
            0,
            0,
            source.width,
            source.height,
            matrix,
            true
        )
        return bitmap
    }
}
