/*
 * Callback for changes to a list of NotificationWrapper items: a change to the whole data set, or
 * one item updated, removed or added at a position.
 */
package com.talrobex.privacy.work.listener;

import com.talrobex.privacy.work.model.NotificationWrapper;

public interface NotificationActionListener {
    void onDataChanged();
    void onItemUpdated(NotificationWrapper item, int position);
    void onItemRemoved(NotificationWrapper item, int position);
    void onItemAdded(NotificationWrapper item, int position);
}
