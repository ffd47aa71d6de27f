/*
 * Shares one fixed notification id through an interface constant.
 */
package com.talrobex.privacy.notification;

public interface NotificationConstants {

    int NOTIFICATION_ID = 2881;
}
