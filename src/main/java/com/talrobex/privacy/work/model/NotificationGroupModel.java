package com.talrobex.privacy.work.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.notification.builder.NotificationIconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One notification group row: a package's grouped notifications, with icon and app label looked up
 * at construction.
 */
public class NotificationGroupModel {

    public int id;
    public String key;
    public String group;
    public String packageName;
    public Bitmap icon;
    public String count;
    public String appLabel;
    public long timestamp;
    public ArrayList<NotificationWrapper> notifications = new ArrayList();
    public boolean expanded;


    public NotificationGroupModel(int id,String key,String group,String packageName,long timestamp ,List<NotificationWrapper> list){
        this.id=id;
        this.key = key;
        this.group=group;
        this.packageName=packageName;
        this.timestamp=timestamp;
        // Icon and label lookups run inside the constructor, so building a model does
        // package-manager work.
        this.icon= NotificationIconLoader.getInstance().loadPackageIcon(packageName);
        notifications.addAll(list);
        // count holds the list size as text, e.g. three wrappers give "3".
        this.count=notifications.size()+"";
        this.expanded=false;
        // Must run after packageName is assigned, because the lookup reads it.
        loadAppLabel();
    }

    /**
     * Leaves appLabel null when the package is not installed; the lookup failure is only printed.
     */
    private void loadAppLabel() {
        ApplicationInfo info = null;
        try {
            info = AppContext.get().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null)
            appLabel = info.loadLabel(AppContext.get().getPackageManager()).toString();
    }

    /**
     * The count is taken as given, so notifications stays empty with this constructor.
     */
    public NotificationGroupModel(int id,String key,String group,String packageName,long timestamp,int count ){
        this.id=id;
        this.key = key;
        this.group=group;
        this.packageName=packageName;
        this.timestamp=timestamp;
        this.icon= NotificationIconLoader.getInstance().loadPackageIcon(packageName);
        this.count=count+"";
        this.expanded=false;
        loadAppLabel();
    }
}
