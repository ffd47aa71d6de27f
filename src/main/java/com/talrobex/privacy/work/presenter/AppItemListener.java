/*
 * Adapter click listener that turns tile actions into presenter calls. A tap is ignored while
 * presenter.busy is set; otherwise it sets busy. An installed item then goes to onAppItemClick. An
 * uninstalled item is downloaded when marked hidden, or installed from its path behind the loading
 * dialog. Delete taps open the confirm dialog, and long presses and guide dismissal show or hide
 * the view's cancel button.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.appconfig.ApkDownloader;
import com.talrobex.privacy.ui.adapter.main.HiderAppAdapter;
import com.talrobex.privacy.ui.adapter.main.HiderAppViewHolder;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.virtual.VirtualAppManager;
import core.data.model.app.bean.AppItem;

class AppItemListener implements HiderAppAdapter.OnAppItemClickListener {

    final AppHiderPresenter presenter;

    AppItemListener(AppHiderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAppClick(final int position, final AppItem item) {
        // Only one tap is handled at a time; busy is reset later by the presenter or by the
        // download and install callbacks.
        if (presenter.busy) {
            return;
        }
        if (item.installed) {
            presenter.busy = true;

            presenter.onAppItemClick(item, position);
        } else {
            presenter.busy = true;
            // Hidden packages need a download first; InstallProgressListener installs the file
            // once the download has finished.
            if (VirtualAppManager.getInstance().isHidden(item.getPackageName())) {
                presenter.installing = true;

                ApkDownloader.getInstance().download(new InstallProgressListener(this, item));

            } else {
                presenter.showLoading();

                // Mode false marks a first install, while the presenter's update path passes true.
                // AppInstallCallback closes the loading dialog when the install ends.
                VirtualAppManager.getInstance().installAppWithMode(item.path, false, new AppInstallCallback(this, item, position));
            }
        }
    }

    @Override
    public void onAppDeleteClick(int position, final AppItem item) {
        // The delete listener is built per tap, so it carries the item being confirmed.
        DeleteAppListener deleteListener = new DeleteAppListener(this, item);
        presenter.showDeleteConfirm(item, deleteListener);
    }

    @Override
    public void onAddAppClick() {
        if (presenter.busy) {
            return;
        }
        StatisticsReporter.getInstance().sendStatistic(
                "main_click",
                "add_item_click", false);
        presenter.showSelectAppDialog();
    }

    @Override
    public void onGuideDismissed() {
        if (!presenter.isViewAlive()) return;
        presenter.setCancelButtonVisible(false);
    }

    @Override
    public void onAppLongClick(HiderAppViewHolder holder, final AppItem item) {
        // Remembers the pressed package and reveals the cancel button, which delete and guide
        // dismissal hide again.
        presenter.selectedPkg = item.packageName;
        presenter.setCancelButtonVisible(true);
    }
}
