/*
 * Has the same view and presenter calls as MediaListContract, with three differences. It adds
 * getHostFragment. It has no onLoadComplete, folder list or section items. It names the selection
 * getter getSelectedMediaState.
 */
package com.talrobex.privacy.work.contract;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.talrobex.privacy.base.BaseFragment;
import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.model.Media;

import java.util.List;

public interface MediaPickContract {
    interface View extends BaseView {
        void refreshSelectedState(@NonNull List<Media> mediaList, boolean selectAll);
        void showLoading(boolean isScanCompleted, boolean isCancelable);
        void dismissLoading();
        void showSdPermissionDialog(String path, int requestCode);
        void showFolderChooseDialog(String suggestPath, String saveFile);
    }

    interface Presenter {
        void refreshMedia();
        void checkSdPermission(Activity activity);
        BaseFragment getHostFragment();
        String getFolderPath();
        void selectMedia(List<? extends Media> mediaList);
        void setMediaSelected(boolean isAll, List<? extends Media> mediaList);
        /**
         * Returns the selected media with a select-all flag, the same shape that
         * refreshSelectedState takes.
         */
        Pair<List<Media>, Boolean> getSelectedMediaState();
    }
}
