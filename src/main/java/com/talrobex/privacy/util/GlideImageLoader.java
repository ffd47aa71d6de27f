/*
 * Wraps Glide so callers can load images into an ImageView in one call, and warm Glide's cache
 * ahead of time. The bitmap loaders take a URL or a drawable resource, center-crop it and cache
 * only the source data on disk; one variant adds placeholder and error drawables. The GIF loaders
 * return the Glide Request they start, or null when given no URL or resource. preloadImage fetches
 * a URL on a background thread so later loads can hit the cache. The class holds no state, so each
 * call builds an independent request tied to the context it is given.
 */
package com.talrobex.privacy.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.ThreadUtils;

import java.util.concurrent.ExecutionException;

public final class GlideImageLoader {

    /**
     * 加载图片
     *
     * @param imageView 图片显示控件
     * @param url       图片原始地址
     */
    public static void loadImage(final ImageView imageView, String url, boolean fade) {
        // The fade argument is passed negated to skipMemoryCache().
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(!fade)
                .into(imageView);
    }

    /**
     * Same pipeline as loadImage, but the model is a drawable resource id rather than a URL, and
     * fade again only controls memory caching.
     */
    public static void loadImageRes(final ImageView imageView, int resId, boolean fade) {
        Glide.with(imageView.getContext())
                .load(resId)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(!fade)
                .into(imageView);
    }


    /**
     * 加载图片
     *
     * @param imageView       图片显示控件
     * @param url             图片原始地址
     * @param placeholder     占位控件资源Id
     * @param errorResourceId 加载失败控件显示Id
     */
    public static void loadImageWithPlaceholder(final ImageView imageView, String url, int placeholder, int errorResourceId, boolean fade) {
        // The placeholder resource shows while the request is pending and the error resource
        // replaces it if the load fails; decoding and caching match loadImage.
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .error(errorResourceId)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(!fade)
                .into(imageView);
    }

    /**
     * 加载图片并拿到Request
     *
     * @param imageView       图片显示控件
     * @param url             图片原始地址
     */
    public static com.bumptech.glide.request.Request loadImageRequest(final ImageView imageView, String url) {
        // A null or empty URL starts no request and returns null, so callers must null-check the
        // returned Request.
        if(!TextUtils.isEmpty(url)) {
            // Decodes as a GIF and always bypasses the memory cache; getRequest hands back the
            // request that into() attached to the view, so the caller can pause or clear it later.
            return Glide.with(imageView.getContext())
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(true)
                    .into(imageView)
                    .getRequest();
        }
        return null;
    }

    /**
     * 预热图片资源
     *
     * @param url             图片原始地址
     */
    public static void preloadImage(final Context context, String url) {
        // The work goes to a background thread because get() below blocks until the download
        // finishes.
        ThreadUtils.runInBackground(() -> {
            if(!TextUtils.isEmpty(url)) {
                try {
                    // The application context keeps the request from being bound to an activity's
                    // lifecycle, and Integer.MIN_VALUE for both sizes is Glide's original-size
                    // value, so the image is fetched without resizing.
                    Glide.with(context.getApplicationContext())
                            .load(url)
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (ExecutionException e) {
                    // Failures are only printed, and the caller gets no result either way.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 加载资源图片并监听加载结果
     */
    @Nullable
    public static com.bumptech.glide.request.Request loadImageWithListener(Activity activity, ImageView imageView, @DrawableRes int resId) {
        // Resource ids are positive, so zero or a negative id is treated as "no image" and returns
        // null with no request started.
        if (resId > 0) {
            // Loads the resource as a GIF, and dontAnimate turns off Glide's transition so the
            // first frame appears at once; the listener only logs failures.
            return Glide.with(activity).load(Integer.valueOf(resId)).asGif().dontAnimate().listener(new RequestListener<Integer, GifDrawable>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<GifDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its default failure handling on the
                    // target.
                    AdLogUtils.Logger.log("GlideUtils", "handle load exception: " + (e != null ? e.getMessage() : "unknown") + "model: " + model);
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Integer model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide set the GIF on the ImageView itself.
                    return false;
                }
            }).into(imageView).getRequest();
        } else {
            return null;
        }
    }

}
