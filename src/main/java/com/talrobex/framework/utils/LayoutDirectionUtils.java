package com.talrobex.framework.utils;

public class LayoutDirectionUtils {

    public static boolean isRtl() {
        return RtlUtils.isRtl();
    }
}
