package com.talrobex.privacy.util.storage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 存储相关工具
 * Storage roots and their free and total space, in bytes.
 */
public class StorageUtils {

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of every mounted volume, the primary one first.
     */
    public static ArrayList<File> getStorageDirectories(Context context) {
        ArrayList<File> roots = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) {
                continue;
            }
            // <root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator + "data");
            roots.add(index > 0 ? new File(path.substring(0, index)) : dir);
        }
        return roots;
    }

    /**
     * Free bytes on the volume holding path (its nearest existing parent); 0 if none.
     */
    public static long getAvailableSize(String path) {
        File file = path == null ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            return new StatFs(file.getAbsolutePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableSize() {
        return getAvailableSize(getStorageRoot());
    }

    public static long getAvailableSpace(String path) {
        return getAvailableSize(path);
    }

    public static long getFreeSpace(String path) {
        return getAvailableSize(path);
    }

    public static long getInternalAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getTotalSize() {
        try {
            return new StatFs(getStorageRoot()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getTotalStorage() {
        return getTotalSize();
    }

    private static final String SEMICOLON = ";";
    private static final String PIPE = "\\|";
    private static final String AND = "&&";
    private static final String ELLIPSIS = "\\.\\.\\.";

    private static final String DATE_TIME_FORMAT = "%s | %s";

    /**
     * Formats a timestamp into a localized date and time.
     *
     * @param context application context.
     * @param timestamp timestamp in milliseconds
     * @return String in "<DATE> | <TIME>" format.
     */
    public static String formatDateAndTime(@NonNull Context context, long timestamp) {
        return String.format(DATE_TIME_FORMAT,
                DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE),
                DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME));
    }
    public static int getCompatColor(Context context, @ColorRes int res) {
        // Context.getColor exists from API 23; older releases fall back to the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(res);
        } else {
            return context.getResources().getColor(res);
        }
    }


    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the screen's horizontal physical dpi over 160: with xdpi 320, 10 dp gives
        // round(10 * 2.0) = 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static String stripDelimiters(String text) {
        // The patterns are regexes, so the pipe and dots are escaped. One pass can leave new
        // delimiters behind; see stripDelimitersFully.
        return text.replaceAll(PIPE, "").replaceAll(AND, "").replaceAll(ELLIPSIS, "").replaceAll(SEMICOLON, "");
    }

    public static boolean isLandscape(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Strips all pipe (|), triple-dot (...), double-ampersand (&&) and semicolon (;) delimiters
     * This will be called in a loop until no more replacements are made.
     *
     * @param folder file / folder name
     * @return cleaned up folder name
     */
    public static String stripDelimitersFully(String folder) {
        // Repeats because removing one delimiter can join others: "&;&" becomes "&&" after one
        // pass and "" after the second. It ends because each pass can only shorten the string.
        while (true) {
            String cleaned = stripDelimiters(folder);
            if (cleaned.equals(folder))
                break;
            else
                folder = cleaned;
        }
        return folder;

    }


    /**
     * 格式化时长（秒） 格式为00:00
     */
    public static String formatDuration(long value) {
        // Minutes are not capped at 60, so 3725 seconds gives "62:05".
        long minutes = TimeUnit.SECONDS.toMinutes(value);
        value -= TimeUnit.MINUTES.toSeconds(minutes);
        long seconds = TimeUnit.SECONDS.toSeconds(value);
        return String.format("%02d:%02d", minutes, seconds);
    }


    @TargetApi(Build.VERSION_CODES.N)
    public static File getVolumePath(StorageVolume volume) {
        try {
            // Reads the hidden mPath field by reflection. Any failure, such as the field being
            // absent, surfaces as an unchecked RuntimeException.
            Field mPath = StorageVolume.class.getDeclaredField("mPath");
            mPath.setAccessible(true);
            return (File)mPath.get(volume);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
