/*
 * Wraps the notification store in a ContentProvider, with all traffic going through call() and not
 * through the table methods. The static helpers run on the caller's side: each packs its argument
 * into the String arg or a Bundle and calls CONTENT_URI through the application's ContentResolver.
 * The call() override runs on the provider side and dispatches by method name to the
 * NotificationStore methods, each of which delegates to the NotificationCache singleton where the
 * data lives. Reads return a filled Bundle. Writes return whatever super.call gives back.
 */
package com.talrobex.privacy.notification.core;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.LogUtil;
import com.talrobex.privacy.work.listener.NotificationStore;
import com.talrobex.privacy.work.manager.NotificationCache;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.ArrayList;

public class NotificationContentProvider extends ContentProvider implements NotificationStore {

    /**
     * Method names shared by the static helpers and the switch in call(). A name sent by a helper
     * must appear as a case there, or the call falls through to super.call and does nothing.
     */
    public static final String ACTION_GET_NOTIFICATION_LIST = "getNotificationList";
    public static final String ACTION_GET_NOTIFICATION_COUNT = "getNotificationCount";
    public static final String ACTION_GET_VA_NOTIFICATION_COUNT = "getVaNotificationCount";
    public static final String ACTION_GET_UNREAD_NOTIFICATION_COUNT = "getUnReadNotificationCount";
    public static final String ACTION_CLEAR_NOTIFICATION_LIST = "clearNotificationList";
    public static final String ACTION_CLEAR_HIDE_APP_NOTIFICATION_LIST = "clearHideAppNotificationListExternal";
    public static final String ACTION_POST_NOTIFICATION = "postNotification";
    public static final String ACTION_REMOVE_NOTIFICATION = "removeNotification";
    public static final String ACTION_REMOVE_OBJ_NOTIFICATION = "removeObjNotification";
    public static final String ACTION_REMOVE_OLD_NOTIFICATION = "removeOldNotification";


    /**
     * Bundle keys. The same constant must be used to put a value on one side and get it on the
     * other.
     */
    public static final String KEY_NOTIFICATION_COUNT = "key_notification_count";
    public static final String KEY_VA_NOTIFICATION_COUNT = "key_va_notification_count";
    public static final String KEY_UNREAD_NOTIFICATION_COUNT = "key_unread_notification_count";
    public static final String KEY_NOTIFICATION_LIST = "key_notification_list";
    public static final String KEY_NOTIFICATION_WRAPPER = "key_notification_wrapper";
    public static final String KEY_NOTIFICATION_REMOVE_WRAPPER = "key_notification_remove_wrapper";
    public static final String KEY_NOTIFICATION_POSITION = "key_notification_position";
    public static final String KEY_NOTIFICATION_TYPE = "key_notification_type";

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.talrobex.privacy.notification.SharedPrefProvider");
    private static final int PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;

    /**
     * A null or empty package is dropped before any IPC. The package travels as the arg with null
     * extras, which is the branch in call() that removes by package.
     */
    public static void removeNotification(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        getResolver().call(CONTENT_URI, ACTION_REMOVE_NOTIFICATION, packageName, null);
    }

    /**
     * The type goes in extras. The class loader must be set before reading, or the Bundle cannot
     * unparcel NotificationWrapper. Returns null when the provider returns no Bundle.
     */
    public static ArrayList<NotificationWrapper> getNotificationList(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_NOTIFICATION_TYPE, type);
        Bundle result = getResolver().call(CONTENT_URI, ACTION_GET_NOTIFICATION_LIST, null, bundle);
        if (result != null) {
            result.setClassLoader(NotificationWrapper.class.getClassLoader());
            return result.getParcelableArrayList(KEY_NOTIFICATION_LIST);
        }
        return null;
    }

    /**
     * Uses the same method name as removeNotification, but because extras is non-null, call()
     * takes the position branch. A position of -1 is treated as absent and removes nothing.
     */
    public static void removeNotificationAt(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_NOTIFICATION_POSITION, position);
        getResolver().call(CONTENT_URI, ACTION_REMOVE_NOTIFICATION, null, bundle);
    }

    public static void clearHideAppNotificationList() {
        getResolver().call(CONTENT_URI, ACTION_CLEAR_HIDE_APP_NOTIFICATION_LIST, null, null);
    }

    public static void clearNotificationList() {
        getResolver().call(CONTENT_URI, ACTION_CLEAR_NOTIFICATION_LIST, null, null);
    }

    /**
     * Uses the context held by AppContext, so the static helpers need no Context argument.
     */
    private static ContentResolver getResolver() {
        return AppContext.getContext().getContentResolver();
    }

    /**
     * Returns 0 when the provider returns no Bundle or the key is missing. The two other count
     * helpers below follow the same pattern with their own keys.
     */
    public static int getNotificationCount() {
        Bundle bundle = getResolver().call(CONTENT_URI, ACTION_GET_NOTIFICATION_COUNT, null, null);
        int count = 0;
        if (bundle != null) {
            count = bundle.getInt(KEY_NOTIFICATION_COUNT, 0);
        }
        return count;
    }

    public static int getUnReadNotificationCount() {
        Bundle bundle = getResolver().call(CONTENT_URI, ACTION_GET_UNREAD_NOTIFICATION_COUNT, null, null);
        int count = 0;
        if (bundle != null) {
            count = bundle.getInt(KEY_UNREAD_NOTIFICATION_COUNT, 0);
        }
        return count;
    }

    public static int getVaNotificationCount() {
        Bundle bundle = getResolver().call(CONTENT_URI, ACTION_GET_VA_NOTIFICATION_COUNT, null, null);
        int count = 0;
        if (bundle != null) {
            count = bundle.getInt(KEY_VA_NOTIFICATION_COUNT, 0);
        }
        return count;
    }

    public static void removeOldNotifications() {
        getResolver().call(CONTENT_URI, ACTION_REMOVE_OLD_NOTIFICATION, null, null);
    }


    /**
     * The table-style methods delete, getType, insert, query and update return fixed empty values,
     * so all real work goes through call().
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Read actions (list and the three counts) return the local result Bundle. Write actions break
     * out of the switch and return super.call, whose default implementation returns null, as do
     * unknown method names.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        LogUtil.e("call methodName " + method);
        int type;
        Bundle result = new Bundle();
        switch (method) {
            case ACTION_GET_NOTIFICATION_LIST:
                ArrayList<NotificationWrapper> notificationList;
                // The list type defaults to 1 when extras is absent or has no type key.
                type = 1;
                if (extras != null) {
                    type = extras.getInt(KEY_NOTIFICATION_TYPE, 1);
                }
                notificationList = queryNotifications(type);
                result.putParcelableArrayList(KEY_NOTIFICATION_LIST, notificationList);
                return result;
            case ACTION_POST_NOTIFICATION:
                if (extras != null) {
                    // The class loader is set before getParcelable so the wrapper class can be
                    // resolved. The instanceof test already rejects null and any other Parcelable,
                    // which are silently ignored.
                    extras.setClassLoader(NotificationWrapper.class.getClassLoader());
                    Parcelable parcelable = extras.getParcelable(KEY_NOTIFICATION_WRAPPER);
                    if (parcelable != null && parcelable instanceof NotificationWrapper) {
                        saveNotification((NotificationWrapper) parcelable);
                    }
                }
                break;
            case ACTION_REMOVE_OBJ_NOTIFICATION:
                if (extras != null) {
                    extras.setClassLoader(NotificationWrapper.class.getClassLoader());
                    Parcelable parcelable = extras.getParcelable(KEY_NOTIFICATION_REMOVE_WRAPPER);
                    if (parcelable != null && parcelable instanceof NotificationWrapper) {
                        deleteNotification((NotificationWrapper) parcelable);
                    }
                }
                break;
            case ACTION_REMOVE_NOTIFICATION:
                // There are two request forms: when extras is present only the position is read,
                // and arg is ignored even if set; when extras is null the arg is used as a package
                // name. An empty arg or a position of -1 removes nothing.
                if (extras != null) {
                    int position = extras.getInt(KEY_NOTIFICATION_POSITION, -1);
                    if (position != -1) {
                        deleteNotificationAt(position);
                    }
                } else {
                    if (!TextUtils.isEmpty(arg)) {
                        deleteNotification(arg);
                    }
                }
                break;
            case ACTION_REMOVE_OLD_NOTIFICATION:
                deleteOldNotifications();
                break;
            case ACTION_CLEAR_HIDE_APP_NOTIFICATION_LIST:
                clearHideAppNotifications();
                break;
            case ACTION_CLEAR_NOTIFICATION_LIST:
                deleteAllNotifications();
                break;
            case ACTION_GET_NOTIFICATION_COUNT:
                result.putInt(KEY_NOTIFICATION_COUNT, countNotifications());
                return result;
            case ACTION_GET_VA_NOTIFICATION_COUNT:
                result.putInt(KEY_VA_NOTIFICATION_COUNT, countVaNotifications());
                return result;
            case ACTION_GET_UNREAD_NOTIFICATION_COUNT:
                result.putInt(KEY_UNREAD_NOTIFICATION_COUNT, countUnreadNotifications());
                return result;
            default:
                break;
        }
        return super.call(method, arg, extras);
    }

    /**
     * This and the other NotificationStore overrides hold no state of their own. Each one forwards
     * to NotificationCache.getInstance(), so every provider-side call acts on that single cache.
     */
    @Override
    public void clearHideAppNotifications() {
        NotificationCache
                .getInstance().clearHideAppNotifications();
    }

    @Override
    public int countUnreadNotifications() {
        return NotificationCache
                .getInstance().countUnreadNotifications();
    }

    @Override
    public void deleteOldNotifications() {
        NotificationCache.getInstance().deleteOldNotifications();
    }

    @Override
    public ArrayList<NotificationWrapper> queryNotifications(int type) {
        return NotificationCache
                .getInstance().queryNotifications(type);
    }

    @Override
    public void deleteNotification(NotificationWrapper sbnWrapper) {
        NotificationCache
                .getInstance().deleteNotification(sbnWrapper);
    }

    @Override
    public void saveNotification(NotificationWrapper sbnWrapper) {
        NotificationCache
                .getInstance().saveNotification(sbnWrapper);
    }

    /**
     * A null wrapper is dropped before any IPC. The wrapper is parceled under the remove key,
     * which call() reads on the ACTION_REMOVE_OBJ_NOTIFICATION path.
     */
    public static void removeNotificationObject(NotificationWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NOTIFICATION_REMOVE_WRAPPER, wrapper);
        getResolver().call(CONTENT_URI, ACTION_REMOVE_OBJ_NOTIFICATION, null, bundle);
    }

    @Override
    public void deleteNotification(String packageName) {
        NotificationCache
                .getInstance().deleteNotification(packageName);
    }

    @Override
    public int countVaNotifications() {
        return NotificationCache.getInstance().countVaNotifications();
    }

    @Override
    public void deleteNotificationAt(int position) {
        NotificationCache
                .getInstance().deleteNotificationAt(position);
    }

    /**
     * A null wrapper is dropped. The wrapper is parceled under KEY_NOTIFICATION_WRAPPER and stored
     * through saveNotification on the provider side.
     */
    public static void postNotification(NotificationWrapper notificationWrapper) {
        if (notificationWrapper == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NOTIFICATION_WRAPPER, notificationWrapper);
        getResolver().call(CONTENT_URI, ACTION_POST_NOTIFICATION, null, bundle);
    }


    @Override
    public void deleteAllNotifications() {
        NotificationCache.getInstance().deleteAllNotifications();
    }

    @Override
    public int countNotifications() {
        return NotificationCache.getInstance().countNotifications();
    }
}
