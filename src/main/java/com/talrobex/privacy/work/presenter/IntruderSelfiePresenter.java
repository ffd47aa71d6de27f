/*
 * Loads saved photo records from PhotoHistoryManager on a background thread and hands the usable
 * ones to the view. Each record uses appName as an image file path and packageName as a
 * millisecond timestamp. Records whose file is missing or that end up with no icon are dropped,
 * and each kept record gets its formatted time in category. The filtered list replaces photos on
 * the main thread before onLoadPhotoData is called, and the getters return that same list.
 */
package com.talrobex.privacy.work.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.PhotoContract;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;
import com.talrobex.privacy.work.model.AppIconInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntruderSelfiePresenter extends BasePresenter<PhotoContract.View> implements PhotoContract.Presenter {

    private Context context;

    public IntruderSelfiePresenter(Context context) {
        this.context = context;
    }

    private ArrayList<AppIconInfo> photos = new ArrayList<>();


    @Override
    public void reloadPhotos() {
        ThreadUtils.runOnBackground(new Runnable() {
            public void run() {
                List<AppIconInfo> infos = PhotoHistoryManager.getInstance().getPhotos();
                final ArrayList<AppIconInfo> loaded = new ArrayList<>();
                // i counts every record, skipped ones included, so lastBitmap can only be used for
                // the first record in the list.
                int i = 0;
                for (AppIconInfo info : infos) {
                    i++;
                    if (info.icon == null) {
                        try {
                            // A record whose file no longer exists is skipped.
                            if (!new File(info.appName).exists()) {
                                continue;
                            }
                            // The first record reuses the bitmap PhotoHistoryManager keeps in
                            // memory instead of decoding the file again.
                            if (i == 1 && PhotoHistoryManager.getInstance().lastBitmap != null) {
                                info.icon = new BitmapDrawable(PhotoHistoryManager.getInstance().lastBitmap);
                            } else {
                                FileInputStream fis = new FileInputStream(info.appName);
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                    info.icon = new BitmapDrawable(bitmap);
                                } finally {
                                    // Closing in finally releases the file even if decoding
                                    // throws.
                                    fis.close();
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure, including OutOfMemoryError, leaves icon null, so the
                            // check below drops the record.
                            e.printStackTrace();
                        }
                    }
                    if (info.icon == null) {
                        continue;
                    }
                    // Passing "" selects the default pattern in formatTime.
                    info.category = formatTime(Long.parseLong(info.packageName), "");
                    loaded.add(info);
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    public void run() {
                        // photos is replaced on the main thread, so the view reads a complete
                        // list.
                        photos.clear();
                        photos.addAll(loaded);
                        if (getView() != null) {
                            getView().onLoadPhotoData();
                        }
                    }
                });
            }
        });
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public List<AppIconInfo> getPhotos() {
        return photos;
    }

    public void clearPhotos() {
        // Clears the stored history as well as the in-memory list; the view is not notified.
        PhotoHistoryManager.getInstance().clearAll();
        photos.clear();
    }

    public AppIconInfo getPhoto(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getPhotoCount() - 1.
        return photos.get(position);
    }

    public String formatTime(long ts, String format) {
        // A null or empty pattern falls back to month-day and 24-hour time, with no year.
        if (format == null || format.isEmpty()) {
            format = "MM-dd HH:mm:ss";
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this runs on a background thread; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(ts);
        return sdf.format(date);
    }
}
