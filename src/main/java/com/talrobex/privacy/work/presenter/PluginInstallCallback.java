/*
 * Install callback chained from InstallProgressListener. Once the downloaded file is installed and
 * the view is alive, it reports the install, marks the item installed, adds it to
 * InstalledAppManager2 and re-sorts the list. It then opens the item directly with openHiddenApp.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.virtual.VirtualAppManager;

class PluginInstallCallback implements VirtualAppManager.InstallCallback {

    final InstallProgressListener progressListener;

    PluginInstallCallback(InstallProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onSuccess() {
        if (!progressListener.itemListener.presenter.isViewAlive()) return;

        StatisticsReporter.getInstance().sendStatisticWithExtra(
                "hidden_app",
                "install_vapp", progressListener.item.getPackageName(), false);

        // Marking the item installed makes later taps on this tile take AppItemListener's
        // installed branch instead of downloading again.
        progressListener.item.installed = true;
        InstalledAppManager2.getInstance().installApp(progressListener.item);
        InstalledAppManager2.getInstance().sortByChecked();

        progressListener.itemListener.presenter.openHiddenApp(progressListener.item);
    }

    @Override
    public void onFailure() {
        if (!progressListener.itemListener.presenter.isViewAlive()) return;
    }
}
