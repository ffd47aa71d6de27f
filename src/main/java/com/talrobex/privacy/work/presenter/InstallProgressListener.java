/*
 * Download callback for AppItemListener's hidden-item branch. Start and progress do nothing beyond
 * the alive check. An error clears busy and installing. A finished download clears installing and
 * installs the file through PluginInstallCallback, which records and opens the app.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.privacy.work.download2.DownloadManager;
import core.data.model.app.bean.AppItem;

class InstallProgressListener implements DownloadManager.DownloadCallback {

    final AppItemListener itemListener;
    final AppItem item;

    InstallProgressListener(AppItemListener itemListener, AppItem item) {
        this.itemListener = itemListener;
        this.item = item;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(String progress) {
        if (!itemListener.presenter.isViewAlive()) return;
    }

    @Override
    public void onError() {
        if (!itemListener.presenter.isViewAlive()) return;
        itemListener.presenter.busy = false;
        itemListener.presenter.installing = false;
    }

    @Override
    public void onFinished(String filePath, boolean fromCache) {
        if (!itemListener.presenter.isViewAlive()) return;

        // installing is cleared as soon as the file is ready; busy stays set through the install,
        // since openHiddenApp clears it later.
        itemListener.presenter.installing = false;

        VirtualAppManager.getInstance().installApp(filePath, new PluginInstallCallback(this));
    }

}
