/*
 * Declares how a trash-scan screen and its presenter communicate, using the cleaning SDK's
 * TrashCategory and TrashInfo types. The presenter side accepts scan, clear, whitelist and
 * selection requests and answers state queries. The view side receives scan progress, found junk,
 * task ends and the scanning, scanned, clearing and finished states.
 */
package com.talrobex.privacy.work.clean.result;

import android.view.View;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.ui.widget.list.TreeViewWrapper;
import com.talrobex.privacy.work.model.clean.CleanCardModel;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;

import java.util.List;

public interface TrashScanContract {
    /**
     * A view implementation must also handle clicks and TreeViewWrapper tree events itself,
     * because both listener interfaces are inherited here.
     */
    public interface TrashScanView extends BaseView, View.OnClickListener, TreeViewWrapper.TreeListener {
        void setTopView(List<TrashCategory> categories);

        void directShowClearResult();

        void setListTreeView(List<TrashCategory> categories);

        void initView();

        void showScanningView();

        void showScannedView(boolean showClearAll);

        void showClearingView(List<TrashCategory> categories);

        void showClearFinish();

        void onSingleTaskEnd(int sid, long sizeJunk, long sizeTotal, long sizeCache);

        void onFoundJunk(int sid, long sizeJunk, long sizeTotal, TrashInfo junk);

        void updateScanningJunkSize(long sizeJunk);

        void updateScanProgress(int current, int max, String path);

        /**
         * Takes the same list-and-total pair that startClear accepts, so a confirmed dialog can
         * pass its arguments straight on.
         */
        void showCleanConfirmDialog(List<TrashInfo> junks, long total);

        void notifyDataSetChanged();
    }

    public interface TrashScanPresenter {

        void toggleWhitelist(TrashInfo item);

        /**
         * The category variants also receive the item's category and parent item, which
         * toggleWhitelist and deselectItem do not get.
         */
        void selectItemInCategory(TrashInfo item, TrashCategory category, TrashInfo itemParent);

        void startClear(List<TrashInfo> junks, long total);

        void deselectItem(TrashInfo item);

        void deselectItemInCategory(TrashInfo item, TrashCategory category, TrashInfo itemParent);

        void cancelClear();

        void cancelScan();

        void clear();

        void startScan(boolean selected);

        void destroy();

        List<TrashCategory> getCategoryList();

        /**
         * isClearing and isScanning let callers query the presenter's state without waiting for
         * view callbacks.
         */
        boolean isClearing();

        boolean isScanning();

        void onCheckedChanged(TrashCategory category);

        List<CleanCardModel> buildClearItems();

    }
}
