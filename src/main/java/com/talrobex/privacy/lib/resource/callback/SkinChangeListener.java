package com.talrobex.privacy.lib.resource.callback;

/**
 * 换肤过程回调
 */
public interface SkinChangeListener {
    void onStart();

    void onError(Exception e);

    void onComplete();
}
