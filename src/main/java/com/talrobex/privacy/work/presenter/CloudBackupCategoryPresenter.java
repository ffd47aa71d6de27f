/*
 * Builds per-category summaries of hidden content for the cloud backup screen. buildCategoryGroups
 * walks the action types from SpaceStorage, skipping three of them. For each type it lists the
 * root entries and merges them by path into folder models that carry child counts and sizes. It
 * then wraps the sorted folders, with the type's cloud folder config, into a group.
 * getCategoryGroupsLiveData runs that scan on a background thread and delivers the result through
 * a LiveData.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.hide.AppContextHolder;
import com.talrobex.hide.HideFilePaths;
import com.talrobex.hide.file.FileEntry;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.bean.CloudFolderConfig;
import com.talrobex.privacy.model.CloudBackupCategoryGroup;
import com.talrobex.privacy.model.FileDirtModel;
import com.talrobex.privacy.util.stats.ActionTypeKt;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.contract.CloudBackupCategoryContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBackupCategoryPresenter extends BasePresenter<CloudBackupCategoryContract.View> implements CloudBackupCategoryContract.Presenter {

    private Activity activity;

    public CloudBackupCategoryPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the direct entries of the directory as a new list. When listFiles yields null, as
     * for a missing path or a non-directory, the list is empty rather than null.
     */
    private List<File> listFolderFiles(String fileDir) {
        List<File> hideFiles = new ArrayList<>();
        File[] files = new File(fileDir).listFiles();
        if (files != null) {
            hideFiles.addAll(new ArrayList<>(Arrays.asList(files)));
            return hideFiles;
        }
        return hideFiles;
    }

    private List<CloudBackupCategoryGroup> buildCategoryGroups() {
        List<CloudBackupCategoryGroup> res = new ArrayList<>();
        // Saved cloud folder configs keyed by action type. A type with no entry gets a null config
        // in its group.
        Map<String, CloudFolderConfig> allAlbumMap = PrivacySettings.getCloudBackUpAlbumMap();
        for (String type : SpaceStorage.INSTANCE.getActionTypes()) {
            // 过滤掉下载,回收站,笔记
            if (TextUtils.equals(type, "action_download")
                    || TextUtils.equals(type, "action_recycle")
                    || TextUtils.equals(type, "action_notes")) {
                continue;
            }
            HideFile.FileType fileType = SpaceStorage.toHideFileType(type);
            List<FileEntry> rootEntries = AppContextHolder.HidePathUtils.listEntries(fileType, true);
            // Keyed by root path, so two entries with the same path merge into one model and their
            // child counts and sizes are added together.
            Map<String, FileDirtModel> rootModelMap = new HashMap<>();
            long totalSize = 0;
            int itemCount = 0;
            for (FileEntry root : rootEntries) {
                FileDirtModel rootModel = rootModelMap.get(root.getPath());
                if (rootModel == null) {
                    rootModel = new FileDirtModel(root.getPath(), HideFilePaths.INSTANCE.getTargetFolderPath(getContext(), false, root.getPath(), fileType), root, type);
                    rootModelMap.put(root.getPath(), rootModel);
                }

                List<HideFile> children = AppContextHolder.HidePathUtils.listChildren(fileType, root.getPath(), true);
                rootModel.setChildrenCount(rootModel.getChildrenCount() + children.size());
                // Example: roots holding 3 and 5 children, with sizes 10 and 20, give a group file
                // count of 8 and a total size of 30. The size comes from each root entry itself,
                // not from summing its children.
                itemCount += children.size();
                long rootSize = root.getSize();
                rootModel.setFolderSize(rootModel.getFolderSize() + rootSize);
                totalSize += rootSize;
            }
            List<FileDirtModel> rootModels = new ArrayList<>(rootModelMap.values());
            // Sorts by folder name ignoring case, so "Beta" comes after "alpha".
            Collections.sort(rootModels, (m1, m2) -> m1.folderName.compareToIgnoreCase(m2.folderName));
            CloudBackupCategoryGroup categoryGroup = new CloudBackupCategoryGroup(type, ActionTypeKt.getCategoryTitle(type), rootModels, allAlbumMap.get(type));
            categoryGroup.setFileCount(itemCount);
            categoryGroup.setTotalSize(totalSize);
            res.add(categoryGroup);
        }
        return res;
    }

    /**
     * Each call starts a fresh scan and returns a new LiveData. It holds no value until postValue
     * runs, and the value is then delivered on the main thread, so observers see one list per
     * call.
     */
    public LiveData<List<CloudBackupCategoryGroup>> getCategoryGroupsLiveData() {
        MediatorLiveData<List<CloudBackupCategoryGroup>> mediatorLiveData = new MediatorLiveData<>();

        ThreadUtils.runAsync(() -> {
            List<CloudBackupCategoryGroup> res = buildCategoryGroups();
            mediatorLiveData.postValue(res);
        });

        return mediatorLiveData;
    }
}
