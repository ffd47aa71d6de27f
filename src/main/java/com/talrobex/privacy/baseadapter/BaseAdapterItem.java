package com.talrobex.privacy.baseadapter;

/**
 * An item of a BaseRecycleAdapter list; the adapter picks the row's view and presenter by the
 * item's class.
 */
public abstract class BaseAdapterItem {
}
