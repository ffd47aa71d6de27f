/*
 * Loads application icons as bitmaps for notification and app lists, scaling package icons to 50
 * dp and keeping them in a byte-limited LRU cache keyed by package name. A lazily created
 * singleton owns the cache, a background executor and a map from view hash codes to tags. Lookups
 * go through getCachedBitmap first and fall back to the package manager, and a shared placeholder
 * icon is returned when no icon can be produced. Adaptive icons on Android 8.0 and later are
 * flattened by drawing their background and foreground layers onto a new bitmap.
 */
package com.talrobex.privacy.notification.builder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationIconLoader {
    public static final String TAG = "b";

    private static final int DEFAULT_POOL_SIZE = 1;
    private static Bitmap placeholderIcon;
    private static NotificationIconLoader instance;
    private static LoaderConfig config = new LoaderConfig();

    static {
        // The cache budget is in bytes: with a 256 MB heap limit it is 268,435,456 / 20 =
        // 13,421,772 bytes.
        config.threadCount = DEFAULT_POOL_SIZE;
        //最大占用空间为 1/20 最大内存空间
        config.cacheSize = (int) (Runtime.getRuntime().maxMemory() / 20);
    }

    Context context;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Object viewLock = new Object();
    private Cache<String, Bitmap> cache;

    /**
     * Keys are ImageView hash codes and values are the tag last bound to that view; reads and
     * writes are guarded by viewLock.
     */
    private final SparseArray<String> viewTags = new SparseArray<>();

    private NotificationIconLoader(LoaderConfig config) {
        executor = Executors.newFixedThreadPool(config.threadCount);
        cache = new BitmapLruCache(config.cacheSize);
        context = AppContext.get();

        getPlaceholderIcon();
    }

    /**
     * Synchronized so concurrent first calls create only one loader and one cache.
     */
    public synchronized static NotificationIconLoader getInstance() {
        if (instance == null) {
            instance = new NotificationIconLoader(config);
        }
        return instance;
    }

    public Bitmap getPlaceholderIcon() {
        // Decoded again when missing or recycled, so a bitmap freed elsewhere is not handed out.
        if (placeholderIcon == null || placeholderIcon.isRecycled()) {
            placeholderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nc_private_msg);
        }
        return placeholderIcon;
    }

    //在后台线程池中执行任务
    void execute(final Runnable r) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                r.run();
            }
        });
    }

    /**
     * Checks the cache first; on a miss the icon is read, scaled to 50 dp square and copied, and
     * only the copy is cached. Empty names, null icons, failed copies and any caught exception or
     * OutOfMemoryError all end in the placeholder, which this method does not cache.
     */
    public Bitmap loadPackageIcon(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return getPlaceholderIcon();
        }
        Bitmap bitmap = getCachedBitmap(packageName);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            Bitmap bMap = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bMap = getApplicationBitmap(context.getPackageManager(), packageName);
            } else {
                // Before 8.0 the icon is cast to BitmapDrawable; any other type throws
                // ClassCastException, which the catch below turns into the placeholder.
                bMap = ((BitmapDrawable) (context.getPackageManager().getApplicationIcon(packageName))).getBitmap();
            }
            if (bMap == null) {
                return getPlaceholderIcon();
            } else {
                // At density 2.0 this is 100 pixels, so the cached icon is 100x100.
                int size = dpToPx(context, 50);
                //使用matrix缩放图片
                bMap = scaleBitmap(bMap, size, size);
                // The copy is immutable and keeps the scaled bitmap's config.
                bitmap = bMap == null || bMap.isRecycled() ? null : bMap.copy(bMap.getConfig(), false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    cache.put(packageName, bitmap);
                    return bitmap;
                } else {
                    return getPlaceholderIcon();
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return getPlaceholderIcon();
    }

    /**
     * 获取ImageView的依附标记
     * <p>
     *
     * @param imageView
     * @return View依附标记
     */
    String getViewTag(ImageView imageView) {
        synchronized (viewLock) {
            int viewHashcode = Integer.valueOf(imageView.hashCode());
            return viewTags.get(viewHashcode);
        }
    }

    /**
     * 将ImageView绑定到标记
     * <p>
     *
     * @param imageView
     * @param url
     */
    void setViewTag(ImageView imageView, String url) {
        synchronized (viewLock) {
            viewTags.put(Integer.valueOf(imageView.hashCode()), url);
        }
    }

    /**
     * 获取通知所属应用的图标
     *
     * @param notificationData
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Bitmap getNotificationIcon(NotificationWrapper notificationData) {
        if (notificationData == null) {
            return null;
        }
        return loadPackageIcon(notificationData.packageName);
    }

    public Bitmap getAppIcon(ApplicationInfo applicationInfo) {
        // Unlike loadPackageIcon, this path caches the icon at its original size, without scaling
        // or copying.
        if (applicationInfo == null || TextUtils.isEmpty(applicationInfo.packageName)) {
            return getPlaceholderIcon();
        }
        Bitmap bm = getCachedBitmap(applicationInfo.packageName);
        if (bm == null) {
            return loadAppIcon(context, applicationInfo);
        }
        return bm;
    }

    /**
     * android 8.0以上获取icon
     *
     * @param packageManager
     * @param packagename
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Bitmap getApplicationBitmap(PackageManager packageManager, String packagename) {
        try {
            Drawable drawable = packageManager.getApplicationIcon(packagename);
            // Plain bitmap icons are returned as they are; a drawable that is neither bitmap nor
            // adaptive yields null, and loadPackageIcon then uses the placeholder.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof AdaptiveIconDrawable) {
                Drawable backgroundDr = ((AdaptiveIconDrawable) drawable).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) drawable).getForeground();

                Drawable[] drr = new Drawable[2];
                drr[0] = backgroundDr;
                drr[1] = foregroundDr;

                LayerDrawable layerDrawable = new LayerDrawable(drr);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                // The bitmap takes the layer drawable's intrinsic size, and the layers are
                // stretched to fill it.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int dpToPx(Context context, float dp) {
        // The float result is truncated, so 50 dp at density 1.5 gives exactly 75 while 33 dp at
        // 1.5 gives 49 from 49.5.
        return (int) applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("SameParameterValue")
    private static float applyDimension(Context context, int unit, float size, DisplayMetrics metrics) {
        // 只支持dp单位，其余单位返回0
        if (unit != TypedValue.COMPLEX_UNIT_DIP) {
            return 0;
        }
        return TypedValue.applyDimension(unit, size, metrics);
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Width and height scale independently, so a 200x100 source sized to 100x100 uses factors
        // 0.5 and 1.0 and loses its aspect ratio.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The source bitmap is not recycled here.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
    }

    public Bitmap getCachedBitmap(String url) {
        // Locks on the cache object, which BitmapLruCache's synchronized methods also lock on, so
        // the lookup and any removal happen as one step.
        synchronized (cache) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Bitmap bitmap = cache.get(url);
            if (bitmap != null) {
                if (bitmap.isRecycled()) {
                    cache.remove(url);
                } else {
                    return bitmap;
                }
            }
            return null;
        }
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        synchronized (cache) {
            cache.put(url, bitmap);
        }
    }

    /**
     * 加载应用图标
     * <p>
     *
     * @param context
     * @param appInfo
     */
    private Bitmap loadAppIcon(Context context, ApplicationInfo appInfo) {
        try {
            // Casts the icon to BitmapDrawable; any other icon type is caught and gives the
            // placeholder.
            Bitmap bitmap = ((BitmapDrawable) appInfo.loadIcon(context.getPackageManager())).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                cache.put(appInfo.packageName, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPlaceholderIcon();
    }


    /**
     * Holds the thread count and cache byte budget that the singleton's constructor reads; both
     * are set in the static block.
     */
    public static class LoaderConfig {
        /**
         * 线程池线程数
         */
        private int threadCount;
        /**
         * 图片Lru缓存空间
         */
        private int cacheSize;

    }
}
