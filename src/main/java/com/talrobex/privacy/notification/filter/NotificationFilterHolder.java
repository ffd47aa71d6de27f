/*
 * Hands out the controller from NotificationFilterFactory and keeps it in a static field after the
 * first lookup.
 */
package com.talrobex.privacy.notification.filter;

import com.talrobex.privacy.work.listener.NotificationController;

public class NotificationFilterHolder {
    private static NotificationController filter;

    public static NotificationController getFilter() {
        if (filter == null) {
            synchronized (NotificationFilterHolder.class) {
                filter = NotificationFilterFactory.getInstance();
            }
        }
        return filter;
    }
}
