package com.talrobex.privacy.baseadapter;

import android.view.View;

/**
 * A list row view bound by a BaseDataPresenter.
 */
public interface BaseItemView extends BaseView {

    /** The row itself; rows are views. */
    default View getView() {
        return (View) this;
    }
}
