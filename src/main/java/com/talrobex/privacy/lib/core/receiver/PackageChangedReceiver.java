/*
 * Turns package broadcasts into a bundle dispatched through DispatchContentProvider, tagged with a
 * package-changed action, the original broadcast action and the package name.
 */
package com.talrobex.privacy.lib.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;

public class PackageChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts flagged as part of an update are skipped, so an upgrade is not reported as a
        // removal followed by an addition.
        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String action = intent.getAction();
            Bundle extras = new Bundle();
            extras.putString("key_action", "android.action.service.package.changed");
            extras.putString("key_package_action", action);
            // For a URI such as package:com.example.app the scheme-specific part is the bare
            // package name.
            extras.putString("key_package_name", intent.getData().getSchemeSpecificPart());

            try {
                DispatchContentProvider.dispatch(context.getApplicationContext(), extras);
            } catch (Exception e) {
                // 分发失败时忽略
            }
        }
    }
}
