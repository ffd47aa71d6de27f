/*
 * Supplies the cloud sync screen with per-category upload progress, the Drive storage quota and
 * styled storage labels. Counts come from the CloudSyncManager in com.talrobex.cloudbackup. Entity
 * lists and the backup state come from a separate class of the same name in
 * com.talrobex.privacy.cloud, which is referenced by its full name. buildCategory turns the counts
 * into an UploadTask. initCategory, onSyncSuccess and onSyncFailure then fill that task with the
 * category's entity list; the last two first clear the selected flag of the entity that just
 * finished. The quota result reaches the view asynchronously.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.About;
import com.talrobex.cloudbackup.CloudSyncManager;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.ui.activity.cloud.upload.UploadTask;
import com.talrobex.privacy.util.CloudStatusUtilsKt;
import com.talrobex.privacy.work.contract.DriveBackupContract;

import java.util.ArrayList;
import java.util.List;

import c.g.a.a.DriveManager;

public class CloudSyncPresenter extends BasePresenter<DriveBackupContract.View> implements DriveBackupContract.Presenter {
    /**
     * Used to load string resources in the span builders.
     */
    private Activity activity;

    public CloudSyncPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Example: 10 pending with counts (6, 1) give 7 processed and 3 remaining. With a null pair,
     * all progress values stay 0 and remaining equals the pending count.
     */
    @NonNull
    private UploadTask buildCategory(int type) {
        int total = CloudSyncManager.getInstance().getPendingCount(type);
        // The pair's first value is read as the success count and its second as the failure count.
        Pair<Integer, Integer> uploaded = CloudSyncManager.getInstance().getCounts(type);
        String categoryName = CloudStatusUtilsKt.getSyncStatisticsCategoryNameByType(type);
        Log.e("CloudSyncManager", "get category current sync type data : type = " + type
                + ", total = " + total + ", uploaded = " + uploaded);
        int suc = 0;
        int fail = 0;
        int currentUploaded = 0;
        if (uploaded != null) {
            suc = uploaded.first;
            fail = uploaded.second;
            currentUploaded = suc + fail;
        }
        return new UploadTask(categoryName, type, total, currentUploaded, suc, fail, total - currentUploaded);
    }

    @NonNull
    public List<UploadTask> getCategories() {
        List<UploadTask> res = new ArrayList<>();
        res.add(initCategory(3));
        res.add(initCategory(0));
        res.add(initCategory(2));
        res.add(initCategory(1));
        return res;
    }

    /**
     * Returns -1 when no backup manager exists; otherwise returns the manager's current code.
     */
    public int getSyncState() {
        if (com.talrobex.privacy.cloud.CloudSyncManager.getBackupManager() == null) {
            Log.e(" CloudSyncManager", "request Sync State error , CloudSync.getSyncResult() is null !! ");
            return -1;
        }

        return com.talrobex.privacy.cloud.CloudSyncManager.getBackupManager().getCode();
    }

    /**
     * Requests only the storageQuota field of the Drive About resource. The view receives null on
     * failure or when the About is null, and the quota object when one is present. When the About
     * carries no quota, the view is not called at all.
     */
    public void fetchDriveQuota() {
        DriveManager.getInstance().getTaskClient().getUsageStatsAsync("storageQuota", null)
                .addOnSuccessListener(new OnSuccessListener<About>() {
                    @Override
                    public void onSuccess(About about) {
                        if (about == null) {
                            if (getView() != null) {
                                getView().updateDriveStorageQuotaUsageState(null);
                            }
                            return;
                        }
                        About.StorageQuota storageQuota = about.getStorageQuota();
                        if (storageQuota != null && getView() != null) {
                            Log.e(" CloudSyncManager", "get drive storage data suc,  privacy usage = " + storageQuota.getUsageInDrive() + ", total usage = " + storageQuota.getUsage() + ", all space = " + storageQuota.getLimit());
                            getView().updateDriveStorageQuotaUsageState(storageQuota);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(" CloudSyncManager", "get drive storage data failed " + e.getMessage());
                        if (getView() != null) {
                            getView().updateDriveStorageQuotaUsageState(null);
                        }
                    }
                });

    }


    /**
     * The finished entity is unselected in the category's entity list before that whole list is
     * appended to the task built from the current counts.
     */
    public UploadTask onSyncSuccess(CloudEntity lastItem) {
        UploadTask currentTask = buildCategory(lastItem.getType());
        List<CloudEntity> errorList = com.talrobex.privacy.cloud.CloudSyncManager.listCategoryEntities(lastItem.getType());
        markEntityUnselected(errorList, lastItem);
        Log.e("CloudSyncManager", "cloud entity finish success , get category type = " + lastItem.getType() + " , error list size = " + errorList.size());

        currentTask.entities.addAll(errorList);
        return currentTask;
    }

    @NonNull
    public UploadTask initCategory(int type) {
        UploadTask currentTask = buildCategory(type);
        List<CloudEntity> errorList = com.talrobex.privacy.cloud.CloudSyncManager.listCategoryEntities(type);
        Log.e("CloudSyncManager", "initialize category type = " + type + " , error list size = " + errorList.size());

        currentTask.entities.addAll(errorList);
        return currentTask;
    }

    /**
     * Only the first freeSpace.length() characters get the green color and bold style. The
     * highlight therefore covers the value only when the format string puts it at the start; the
     * other three builders follow the same rule with their own colors.
     */
    public SpannableString buildFreeSpaceText(String freeSpace) {
        String actual = String.format(activity.getString(R.string.cloud_backup_storage_left), freeSpace);
        SpannableString actualString = new SpannableString(actual);
        actualString.setSpan(new ForegroundColorSpan(Color.parseColor("#45B267")), 0, freeSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actualString.setSpan(new StyleSpan(Typeface.BOLD), 0, freeSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return actualString;
    }

    public SpannableString buildOtherUsedText(String otherUsed) {
        String actual = String.format(activity.getString(R.string.cloud_backup_storage_other_used), otherUsed);
        SpannableString actualString = new SpannableString(actual);
        actualString.setSpan(new ForegroundColorSpan(Color.parseColor("#E8C551")), 0, otherUsed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actualString.setSpan(new StyleSpan(Typeface.BOLD), 0, otherUsed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return actualString;
    }

    public SpannableString buildTotalText(String total) {
        String actual = String.format(activity.getString(R.string.cloud_backup_storage_total), total);
        SpannableString actualString = new SpannableString(actual);
        actualString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actualString.setSpan(new StyleSpan(Typeface.BOLD), 0, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return actualString;
    }

    public SpannableString buildUsedText(String usedSpace) {
        // The second format argument is the app name, which is inserted along with the used-space
        // value.
        String actual = String.format(activity.getString(R.string.cloud_backup_storage_used), usedSpace, activity.getString(R.string.app_name));
        SpannableString actualString = new SpannableString(actual);
        actualString.setSpan(new ForegroundColorSpan(Color.parseColor("#4C5CF3")), 0, usedSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actualString.setSpan(new StyleSpan(Typeface.BOLD), 0, usedSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return actualString;
    }

    @NonNull
    public UploadTask onSyncFailure(CloudEntity lastItem) {
        UploadTask currentTask = buildCategory(lastItem.getType());
        List<CloudEntity> errorList = com.talrobex.privacy.cloud.CloudSyncManager.listCategoryEntities(lastItem.getType());
        markEntityUnselected(errorList, lastItem);

        Log.e("CloudSyncManager", "cloud entity finish fail , get category type = " + lastItem.getType() + " , error list size = " + errorList.size());

        currentTask.entities.addAll(errorList);
        return currentTask;
    }

    /**
     * Clears selected on the first entity whose key equals lastItem's key and stops there, so a
     * later entity with the same key keeps its flag. A null or empty list, or a null lastItem,
     * changes nothing.
     */
    private void markEntityUnselected(List<CloudEntity> upload, CloudEntity lastItem) {
        if (upload == null || upload.isEmpty()) {
            return;
        }
        for (CloudEntity entity : upload) {
            if (null != lastItem) {
                if (TextUtils.equals(lastItem.getKey(), entity.getKey())) {
                    entity.selected = false;
                    return;
                }
            }
        }
    }
}
