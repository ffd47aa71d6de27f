/*
 * Turns a byte count into a short label in 1024-based units: splitSize picks the unit and formats
 * the number, and format joins the two parts.
 */
package com.talrobex.privacy.work.browser;

import java.text.NumberFormat;

public class FileSizeFormatter {
    public static final float KILOBYTE_FLOAT = 1024.0f;
    public static final float MEGABYTE_FLOAT = KILOBYTE_FLOAT * KILOBYTE_FLOAT;
    public static final float GIGABYTE_FLOAT = KILOBYTE_FLOAT * KILOBYTE_FLOAT * KILOBYTE_FLOAT;


    public static final long KILOBYTE = 1024;
    public static final long MEGABYTE = KILOBYTE * KILOBYTE;
    public static final long GIGABYTE = KILOBYTE * KILOBYTE * KILOBYTE;
    public static final long HUNDRED_MEGABYTES = MEGABYTE * 100;

    public static final long KILOBYTE_UNIT = 1024;
    public static final long MEGABYTE_UNIT = KILOBYTE_UNIT * KILOBYTE_UNIT;
    public static final long GIGABYTE_UNIT = MEGABYTE_UNIT * KILOBYTE_UNIT;
    public static final long TERABYTE = GIGABYTE_UNIT * KILOBYTE_UNIT;
    public static final long PETABYTE = TERABYTE * KILOBYTE_UNIT;
    public static NumberFormat sizeFormat;

    static {
        // Shared by all calls: default-locale separators, at most two fraction digits and none for
        // whole values, so 2.0 prints as "2".
        sizeFormat = NumberFormat.getInstance();
        sizeFormat.setMaximumFractionDigits(2);
        sizeFormat.setMinimumFractionDigits(0);
    }

    public static String format(long size) {
        String[] parts = splitSize(size);
        // Number and unit are joined without a space, e.g. "512B".
        return parts[0] + parts[1];
    }

    // 每一级从 1000 个下级单位起换算，避免出现四位整数
    public static String[] splitSize(long size) {
        String[] unit = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};
        String[] parts = new String[2];
        // From 1000 MiB (1,048,576,000 bytes) the unit is GB; anything above 999 GB is capped at
        // the label "999GB" rather than moving on to TB.
        if (size >= 1000 * MEGABYTE_FLOAT) {
            parts[1] = unit[3];
            // A float keeps about seven significant digits, which is ample for a label with two
            // decimals.
            float value = (float) size;
            if (value > 999 * GIGABYTE_FLOAT) { // > 999GB
                parts[0] = "999";
            } else if (value >= 100 * GIGABYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / GIGABYTE_FLOAT);
            } else if (value >= 10 * GIGABYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / GIGABYTE_FLOAT);
            } else {
                parts[0] = sizeFormat.format(value / GIGABYTE_FLOAT);
            }
        } else if (size >= 1000 * KILOBYTE_FLOAT) {
            // Example: 1,500,000 bytes is at least 1,024,000, so it lands here; 1500000 / 1048576
            // = 1.4305, which prints as "1.43MB".
            parts[1] = unit[2];
            float value = (float) size;
            if (value >= 100 * MEGABYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / MEGABYTE_FLOAT);
            } else if (value >= 10 * MEGABYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / MEGABYTE_FLOAT);
            } else {
                parts[0] = sizeFormat.format(value / MEGABYTE_FLOAT);
            }
        } else if (size >= 1000) {
            // 1000 bytes already uses KB: 1000 / 1024 = 0.977, which prints as "0.98KB".
            parts[1] = unit[1];
            float value = (float) size;
            if (value >= 100 * KILOBYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / KILOBYTE_FLOAT);
            } else if (value >= 10 * KILOBYTE_FLOAT) {
                parts[0] = sizeFormat.format(value / KILOBYTE_FLOAT);
            } else {
                parts[0] = sizeFormat.format(value / KILOBYTE_FLOAT);
            }
        } else {
            // Negative sizes print as "0B"; sizes under 1000 print as whole bytes with no
            // fraction.
            if(size<0){
                size=0;
            }
            parts[1] = unit[0];
            parts[0] = String.valueOf(size);
        }

        return parts;
    }
}
