package com.talrobex.framework.utils;

public class LayoutUtils {

    public static boolean isRtl() {
        return RtlUtils.isRtl();
    }
}
