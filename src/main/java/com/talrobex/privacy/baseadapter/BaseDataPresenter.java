package com.talrobex.privacy.baseadapter;

import android.view.View;

/**
 * Binds one row: made once per row view, then bind is called with each item the row shows.
 */
public abstract class BaseDataPresenter<V extends View, M> {
    protected final V view;

    public BaseDataPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public abstract void bind(M model);
}
