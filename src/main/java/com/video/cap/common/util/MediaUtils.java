/*
 * String helpers for URLs and media values: they cut file names, hosts and queries out of URLs,
 * accept only http and https links, and format durations and byte sizes for display. Every method
 * is static and stateless. Empty input gives an empty string, false, or the input itself.
 */
package com.video.cap.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class MediaUtils {
    /**
     * 从url中提取出文件名称
     */
    public static String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            int pos = url.lastIndexOf("/");
            if (pos >= 0) {
                return url.substring(pos + 1);
            }
        }

        return "";
    }

    /**
     * 提取目标地址host
     */
    public static String getHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // May be null when the URL has no host part, such as a bare relative path.
            return uri.getHost();
        }

        return "";
    }

    /**
     * 获取url的query
     *
     * @param url url
     */
    public static String getQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Splits at the first question mark; a fragment after the query stays in the result.
            int pos = url.indexOf("?");
            if (pos >= 0) {
                return url.substring(pos + 1);
            }
        }

        return "";
    }

    /**
     * 获取url的path
     *
     * @param url url
     */
    public static String stripQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf("?");
            if (pos >= 0) {
                url = url.substring(0, pos);
            }
        }

        return url;
    }

    /**
     * 是否是 url
     *
     * @param url url
     */
    public static boolean isHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only the scheme is checked, so blob:, data: and file: URLs are rejected.
            return (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"));
        }

        return false;
    }

    public static String formatDuration(long duration) {
        // Duration is in seconds. With the zone fixed to GMT+0, formatting the millisecond count
        // as a time of day shows elapsed time: 75 s gives 01:15, and 3725 s gives 01:02:05.
        long mill = duration * 1000;
        String pattern = "mm:ss";
        if (mill >= 60 * 60 * 1000) {
            pattern = "HH:mm:ss";
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        return format.format(mill);
    }

    public static String formatSize(long size) {
        return formatSize((double) size);
    }

    /**
     * 文件大小格式
     */
    public static String formatSize(double size) {
        BigDecimal fileSize = new BigDecimal(size);
        // Below 1024 the double is printed as it is, so 512 gives 512.0B.
        if (size < 1024) {
            return size + "B";
        } else {
            double value = Math.pow(1024, 2);
            if (size < value) {
                // KB
                BigDecimal realSize = fileSize.divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP);
                realSize = realSize.setScale(2, RoundingMode.HALF_UP);

                return realSize.doubleValue() + "KB";
            } else {
                // MB
                BigDecimal realSize = fileSize.divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP);
                realSize = realSize.setScale(2, RoundingMode.HALF_UP);

                return realSize.doubleValue() + "MB";
            }
        }
    }

    /**
     * 获取Uri所在目录
     */
    public static String getParentPath(Uri uri) {
        if (uri != null) {
            String path;
            // Non-file URIs use their whole string as a path, so a content URI normally doesn't
            // exist as a file and gives an empty string.
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = uri.toString();
            }

            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    return file.getParent();
                }
            }
        }

        return "";
    }

}
