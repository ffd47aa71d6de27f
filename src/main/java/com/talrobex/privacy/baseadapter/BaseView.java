package com.talrobex.privacy.baseadapter;

/**
 * A view that a BaseRecycleAdapter row shows.
 */
public interface BaseView {
}
