/*
 * Keeps InstalledAppManager2's cache in step with package broadcasts. A fresh removal drops the
 * package. A fresh install adds it, unless it is one of the app's own packages. A replacing
 * install is an ACTION_PACKAGE_ADDED broadcast with EXTRA_REPLACING set, and it is handled on its
 * own: for one hard-coded package, if VirtualCore holds a setting for it with appMode 0, that
 * virtual app is killed through killApp with -1.
 */
package com.talrobex.privacy.hider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.privacy.appconfig.InstalledAppManager2;

public class AppUninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING defaults to false, so a broadcast without the extra counts as a fresh
        // install or removal.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        //package removed行为需要排除replacing情况
        if ((intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) && !isReplacing) {
            // The package name is the scheme-specific part of the data URI:
            // package:com.example.app gives com.example.app.
            String pkg = intent.getData().getSchemeSpecificPart();
            InstalledAppManager2.getInstance().removeCachedApp(pkg);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !isReplacing) {
            String pkg = intent.getData().getSchemeSpecificPart();
            if(InstalledAppManager2.isOwnPackage(pkg))return;
            InstalledAppManager2.getInstance().addInstalledApp(pkg);
        }
        // Any failure in the VirtualCore lookup or kill is caught and printed, so onReceive still
        // returns normally.
        try {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && isReplacing) {
                String pkg = intent.getData().getSchemeSpecificPart();
                if(InstalledAppManager2.isOwnPackage(pkg)) return;
                //如果就是要安装的应用，则判断是否已经安装到了分身中
                if ("com.whatsapp".equals(pkg)) {
                    PackageSetting ps = VirtualCore.get().getPackageSetting(pkg);
                    if (ps != null && ps.appMode == 0) {
                        VirtualCore.get().killApp(pkg, -1);
                    }
                }

            }
        }catch (Throwable e){
            e.printStackTrace();
        }


    }
}
