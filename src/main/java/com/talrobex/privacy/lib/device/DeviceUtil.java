package com.talrobex.privacy.lib.device;

import android.os.Build;

import java.util.Locale;

/**
 * 按厂商和系统区分设备
 */
public class DeviceUtil {

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    private static String brand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
    }

    private static boolean is(String name) {
        return manufacturer().contains(name) || brand().contains(name);
    }

    private static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    private static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isOppo() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    private static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isSamsungDevice() {
        return is("samsung");
    }

    /**
     * 桌面安全中心所属的ROM：EMUI、MIUI、OPPO、VIVO、SAMSUNG、FLYME、LETV、QIKU，其他为空串
     */
    public static String getRomName() {
        if (isHuawei()) {
            return "EMUI";
        } else if (isXiaomi()) {
            return "MIUI";
        } else if (isOppo()) {
            return "OPPO";
        } else if (isVivo()) {
            return "VIVO";
        } else if (isSamsungDevice()) {
            return "SAMSUNG";
        } else if (is("meizu")) {
            return "FLYME";
        } else if (is("letv") || is("leeco")) {
            return "LETV";
        } else if (is("qiku") || is("360")) {
            return "QIKU";
        }
        return "";
    }

    /**
     * 导航栏隐藏状态记在 navigationbar_is_min 的设备
     */
    public static boolean isNavBarMinDevice() {
        return isHuawei();
    }

    /**
     * 全面屏手势记在 force_fsg_nav_bar 的设备
     */
    public static boolean isForceFsgDevice() {
        return isXiaomi();
    }

    /**
     * 全面屏手势记在 navigation_gesture_on 的设备
     */
    public static boolean isGestureKeyDevice() {
        return isVivo();
    }

    public static boolean isOtherGestureKeyDevice() {
        return isOppo();
    }

    /**
     * Android 7.x 上通知监听服务的回调需要移出主线程的设备
     */
    public static boolean needHandlerFix() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }
}
