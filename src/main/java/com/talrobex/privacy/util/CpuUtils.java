package com.talrobex.privacy.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's CPU as the system describes it in /proc/cpuinfo and sysfs; an empty string or 0
 * where it says nothing.
 */
public class CpuUtils {

    private static String cpuInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            // not readable: no value
        }
        return "";
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** the highest frequency of the first core, in kHz */
    public static long getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static String getCpuModel() {
        String model = cpuInfo("model name");
        return model.isEmpty() ? cpuInfo("Processor") : model;
    }

    public static String getCpuHardware() {
        return cpuInfo("Hardware");
    }

    public static String getCpuId() {
        return cpuInfo("Serial");
    }
}
