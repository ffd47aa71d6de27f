/*
 * Completes the install of a tapped tile that was not yet in the virtual space. On success it
 * closes the loading dialog, reports the install, marks and records the item, re-sorts the list
 * and runs the tap logic again. On failure it closes the loading dialog and toasts the app's
 * label.
 */
package com.talrobex.privacy.work.presenter;

import android.widget.Toast;

import com.talrobex.privacy.R;
import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.virtual.VirtualAppManager;
import core.data.model.app.bean.AppItem;

class AppInstallCallback implements VirtualAppManager.InstallCallback {

    final AppItemListener itemListener;
    final AppItem item;
    final int position;

    AppInstallCallback(AppItemListener itemListener, AppItem item, int position) {
        this.itemListener = itemListener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onSuccess() {

        if (!itemListener.presenter.isViewAlive()) return;

        itemListener.presenter.dismissLoading();

        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "hidden_app",
                "install_vapp", item.getPackageName(), false);

        item.installed = true;
        InstalledAppManager2.getInstance().installApp(item);
        InstalledAppManager2.getInstance().sortByChecked();

        // Going back through onAppItemClick, rather than opening directly, applies the hidden and
        // update checks to the newly installed item while busy is still set from the tap.
        itemListener.presenter.onAppItemClick(item, position);
    }

    @Override
    public void onFailure() {
        if (!itemListener.presenter.isViewAlive()) return;
        itemListener.presenter.dismissLoading();
        Toast.makeText(itemListener.presenter.context, String.format(itemListener.presenter.context.getString(R.string.app_install_failed), item.getLabel()), Toast.LENGTH_SHORT).show();
    }
}
