package com.talrobex.framework.utils;

import java.util.Locale;

/**
 * Human-readable sizes ("1.5 GB") and CPU frequencies.
 */
public class FileSizeUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /** si: steps of 1000 instead of 1024. */
    public static String formatFileSize(long size, boolean si) {
        int step = si ? 1000 : 1024;
        if (size < step) return size + " B";
        double value = size;
        int unit = 0;
        while (value >= step && unit < UNITS.length - 1) {
            value /= step;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f %s", value, UNITS[unit]);
    }

    public static String formatSize(long size, boolean si) {
        return formatFileSize(size, si);
    }

    public static String formatSize(long size) {
        return formatFileSize(size, false);
    }

    /** frequency in kHz, as the kernel reports it, shown in MHz or GHz. */
    public static String formatFrequency(long kHz) {
        if (kHz >= 1_000_000) return String.format(Locale.ENGLISH, "%.2f GHz", kHz / 1_000_000.0);
        return String.format(Locale.ENGLISH, "%d MHz", kHz / 1000);
    }
}
