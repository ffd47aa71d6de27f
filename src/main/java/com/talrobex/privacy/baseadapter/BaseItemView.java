package com.talrobex.privacy.baseadapter;

/**
 * A list row view bound by a BaseDataPresenter.
 */
public interface BaseItemView extends BaseView {
}
