/*
 * A media import list in MVP form. The presenter scans and refreshes media, checks SD-card
 * permission, tracks the selection and gives the folder list and section pages. The view shows
 * loading, permission and folder dialogs, and the refreshed selection.
 */
package com.talrobex.privacy.work.contract;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.model.FileDirSelectModel;
import com.talrobex.privacy.model.Media;
import com.talrobex.privacy.work.presenter.MediaImportPresenter;

import java.util.List;

public interface MediaListContract {
    interface View extends BaseView {
        void refreshSelectedState(@NonNull List<Media> mediaList, boolean selectAll);
        /**
         * isScanCompleted and isCancelable let the loading indicator show the scan state and
         * whether it can be cancelled.
         */
        void showLoading(boolean isScanCompleted, boolean isCancelable);
        void dismissLoading();
        void showSdPermissionDialog(String path, int requestCode);
        void showFolderChooseDialog(String suggestPath, String saveFile);
        void onLoadComplete();
    }

    interface Presenter {
        void refreshMedia();
        void checkSdPermission(Activity activity);
        String getFolderPath();
        void selectMedia(List<? extends Media> mediaList);
        void setMediaSelected(boolean isAll, List<? extends Media> mediaList);
        /**
         * The pair has the same shape as refreshSelectedState's arguments: the selected media and
         * a select-all flag.
         */
        Pair<List<Media>, Boolean> getSelectedMedia();
        List<FileDirSelectModel> getFolderList();
        /**
         * The section type is declared inside MediaImportPresenter, so this contract is tied to
         * that class.
         */
        List<MediaImportPresenter.MediaPageInfo> getSectionItems();
    }
}
