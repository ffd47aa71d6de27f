/*
 * Download callback used by the presenter's downloadApp. Progress is only logged. An error clears
 * installing and busy. A finished download clears installing and installs the file, and
 * LaunchCallback opens the app afterward. Each callback returns early when the view is gone.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.privacy.work.download2.DownloadManager;
import core.data.model.app.bean.AppItem;

class DownloadListener2 implements DownloadManager.DownloadCallback {

    final AppHiderPresenter presenter;
    final AppItem item;

    DownloadListener2(AppHiderPresenter presenter, AppItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void onProgress(String progress) {
        if (!presenter.isViewAlive()) return;
        Logger.i("HUDEBUG", "progress:" + progress);
    }

    @Override
    public void onError() {
        if (!presenter.isViewAlive()) return;
        presenter.installing = false;
        presenter.busy = false;
    }

    @Override
    public void onFinished(String filePath, boolean fromCache) {
        if (!presenter.isViewAlive()) return;
        presenter.installing = false;

        Logger.i("HUDEBUG", "filePath:" + filePath);

        // busy stays set here, because openHiddenApp clears it once the installed app is opened.
        VirtualAppManager.getInstance().installApp(filePath, new LaunchCallback(this));
    }

    @Override
    public void onStart() {

    }
}
