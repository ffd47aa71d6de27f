package com.talrobex.privacy.util;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's CPU as /proc/cpuinfo and /sys describe it: id, core count, model, hardware and
 * highest frequency (kHz).
 */
public class CpuUtils {

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** The value of the first "key : value" line of /proc/cpuinfo, or "" when there is none. */
    private static String cpuInfo(String key) {
        for (String line : read("/proc/cpuinfo").split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    public static String getCpuId() {
        return cpuInfo("Serial");
    }

    public static int getCpuCore() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        return cpus != null && cpus.length > 0 ? cpus.length : Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuModel() {
        String model = cpuInfo("model name");
        return model.isEmpty() ? cpuInfo("Processor") : model;
    }

    public static String getCpuHardware() {
        String hardware = cpuInfo("Hardware");
        return hardware.isEmpty() ? Build.HARDWARE : hardware;
    }

    public static long getCpuFreq() {
        try {
            return Long.parseLong(read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
