/*
 * Install callback for a file fetched by DownloadListener2. On success, if the view is still
 * alive, it opens the downloaded item through openHiddenApp. Failure does nothing beyond the alive
 * check.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.virtual.VirtualAppManager;

class LaunchCallback implements VirtualAppManager.InstallCallback {

    final DownloadListener2 downloadListener;

    LaunchCallback(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onSuccess() {
        if (!downloadListener.presenter.isViewAlive()) return;
        downloadListener.presenter.openHiddenApp(downloadListener.item);
    }

    @Override
    public void onFailure() {
        if (!downloadListener.presenter.isViewAlive()) return;

    }
}
