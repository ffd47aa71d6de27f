package com.talrobex.privacy.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * File names and paths taken from paths and URLs, and sizes, speeds and durations as text.
 */
public class FileNameHelper {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /**
     * The path with its parent folder replaced by dirName: a/old/f.jpg with "new" gives a/new/f.jpg.
     */
    public static String buildFileName(String path, String dirName) {
        File file = new File(path);
        File parent = file.getParentFile();
        File root = parent == null ? null : parent.getParentFile();
        return new File(new File(root, dirName), file.getName()).getPath();
    }

    public static String appendSuffix(String path, String suffix) {
        return path.endsWith(suffix) ? path : path + suffix;
    }

    /**
     * The folder holding path, after the marker folder: /sd/.ldsPs/photo/A/f.jpg with ".ldsPs" gives photo/A.
     */
    public static String getFolderPath(String path, String marker) {
        return getRelativePath(new File(path).getParent(), marker);
    }

    /**
     * The part of path after the marker folder: /sd/.ldsPs/Photo/a.jpg with ".ldsPs" gives Photo/a.jpg.
     */
    public static String getRelativePath(String path, String marker) {
        int index = path.indexOf(marker + File.separator);
        return index < 0 ? path : path.substring(index + marker.length() + 1);
    }

    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * True when the whole text matches regex.
     */
    public static boolean matchesPattern(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }

    /**
     * Seconds as m:ss, or h:mm:ss from one hour.
     */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }

    public static String formatFileSize(long size) {
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.ENGLISH, "%d %s", (long) value, UNITS[unit]);
        }
        return String.format(Locale.ENGLISH, "%.1f %s", value, UNITS[unit]);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static String formatSpeed(double bytesPerSecond) {
        return formatFileSize((long) bytesPerSecond) + "/s";
    }

    public static String formatDownloadLength(long complete, long total) {
        return formatFileSize(complete) + "/" + formatFileSize(total);
    }

    /**
     * The folder that holds the file.
     */
    public static String formatSubtitle(String path) {
        if (path == null) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * The host of the URL, for reports.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    public static String getUrlPath(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getLastPathSegment();
    }

    public static String substringAfterLast(String text, String delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    /**
     * The name's extension, with its dot when withDot; "" when it has none.
     */
    public static String getExtension(String name, boolean withDot) {
        int index = name == null ? -1 : name.lastIndexOf('.');
        if (index < 0 || index == name.length() - 1) {
            return "";
        }
        return name.substring(withDot ? index : index + 1);
    }

    /**
     * Characters that no file system takes become '_'.
     */
    public static String toValidFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();
    }
}
