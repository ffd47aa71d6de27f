/*
 * Generic callback passing a selected item together with its position.
 */
package com.talrobex.privacy.work.listener;

public interface ItemPositionListener<T> {
    void onItemSelected(T item, int position);
}
