/*
 * Positive-button action of the delete confirmation. It reports the delete and toasts the removal,
 * then removes the app's shortcut through VirtualCore. Next it uninstalls the hidden app and
 * removes its notification entry, and finally hides the view's cancel button.
 */
package com.talrobex.privacy.work.presenter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.privacy.R;
import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import core.data.model.app.bean.AppItem;

class DeleteAppListener implements DialogInterface.OnClickListener {

    final AppItemListener itemListener;
    final AppItem item;

    DeleteAppListener(AppItemListener itemListener, AppItem item) {
        this.itemListener = itemListener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StatisticsReporter.getInstance().sendStatisticWithExpands(
                "hidden_app",
                "deleteapp_select_click",
                new String[]{item.getPackageName(), "delete"}, false);
        Toast.makeText(itemListener.presenter.context, String.format(itemListener.presenter.context.getResources().getString(R.string.app_removed), item.label), Toast.LENGTH_SHORT).show();
        // IconNameProcessor supplies the name and icon transforms that the shortcut removal call
        // takes.
        VirtualCore.get().removeShortcut(0, item.getPackageName(), null, new IconNameProcessor(this));

        InstalledAppManager2.getInstance().uninstallHiddenApp(item.packageName);
        // The notification key is the package name with "2" appended; for example, com.example.app
        // becomes com.example.app2.
        NotificationContentProvider.removeNotification(item.packageName + "2");

        itemListener.presenter.setCancelButtonVisible(false);
    }
}
