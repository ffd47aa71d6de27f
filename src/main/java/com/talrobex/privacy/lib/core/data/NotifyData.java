/*
 * Data holder pairing a Notification with its id and a cancelable flag.
 */
package com.talrobex.privacy.lib.core.data;

import android.app.Notification;

public  class NotifyData {
    public int notifyId;
    public Notification notification;
    public boolean cancelable;
}
