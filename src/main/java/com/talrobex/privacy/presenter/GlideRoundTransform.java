/*
 * Glide transformation that redraws each loaded image with rounded corners. The constructor
 * converts the radius from dp to pixels once, and transform hands the work to roundCorners. getId
 * adds the rounded radius to the cache key, so images with different radii are cached apart.
 */
package com.talrobex.privacy.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {

    private float radius = 0f;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        return GlideRoundTransform.class.getName() + Math.round(radius);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // The system display density is used, so the default 4 dp becomes 12 px on a screen of
        // density 3.0.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Reuses a same-size ARGB_8888 bitmap from Glide's pool when one is available, otherwise
        // allocates one. The output keeps the source size and ignores outWidth and outHeight.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The CLAMP shader paints the source pixels only inside the rounded rectangle, and
        // anti-aliasing smooths the curved edges.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }
}
