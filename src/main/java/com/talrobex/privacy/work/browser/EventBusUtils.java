/*
 * Wraps LiveEventBus so that the app's components publish and observe values by string key, with
 * the key constants below naming the channels in use.
 */
package com.talrobex.privacy.work.browser;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;

public final class EventBusUtils {

    static {
        // 自动清理没有观察者的事件
        LiveEventBus.config().autoClear(true);
    }
    public  static  final  String downloadRefreshKey = "key_download_refresh";
    public  static  final  String  cloudBackupCategoryRetryToastKey = "key_cloud_backup_category_retry_toast";
    public  static  final  String visiblePrivacyBrowserUpdateBadgeKey = "key_visible_privacy_browser_update_badge";


    public static <T> void post(String key, Object data) {
        // Uses the cross-process path, so observers in the app's other processes can also receive
        // the value.
        LiveEventBus.get(key).postAcrossProcess(data);
    }
    public static void observe(String key, LifecycleOwner lifecycleOwner, Observer<Object> observer) {
        LiveEventBus.get(key).observe(lifecycleOwner, observer);
    }


}
