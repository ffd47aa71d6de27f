package com.talrobex.webview;

/**
 * Asked before the web layer requests permissions for a page; true stops the request.
 */
public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
