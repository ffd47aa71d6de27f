/*
 * Adapts the CloudEntityStore dao to the CloudEntityIndex the controller uses: lookups with an
 * empty or null key skip the dao and return a placeholder entity, and scan flattens the dao's two
 * partitions into plain lists.
 */
package com.talrobex.cloudbackup;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.SyncEntityGroups;

import java.util.ArrayList;
import java.util.List;

public class DefaultEntityStore implements CloudEntityIndex {


    private CloudEntityStore dao;

    public DefaultEntityStore(CloudEntityStore dao) {
        this.dao = dao;
    }

    @Override
    public CloudEntity createEntity(String category, String path) {
        // Both category and path must be non-empty; TextUtils.isEmpty treats null and an empty
        // string alike, so either one missing gives the same placeholder that remove and getEntity
        // build.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(path)) {
            return dao.createEntity(category, path);
        }

        return new CloudEntity(2, -1, category, null);
    }


    @Override
    public CloudEntity remove(String category) {
        if (!TextUtils.isEmpty(category)) {
            return dao.remove(category);
        }

        return new CloudEntity(2, -1, category, null);
    }

    /**
     * @return left: download, right: upload
     */
    @Override
    public @NonNull
    Pair<List<CloudEntity>, List<CloudEntity>> scan() {
        // Each side is concatenated as failed, skipped, pending, then succeeded, so earlier
        // failures are submitted ahead of newer work when the controller enqueues the lists.
        Pair<SyncEntityGroups, SyncEntityGroups> partitionPair = dao.partitionFiles(null);

        List<CloudEntity> downloadList = new ArrayList<>();
        downloadList.addAll(partitionPair.first.getFailed());
        downloadList.addAll(partitionPair.first.getSkipped());
        downloadList.addAll(partitionPair.first.getPending());
        downloadList.addAll(partitionPair.first.getSucceeded());

        List<CloudEntity> uploadList = new ArrayList<>();
        uploadList.addAll(partitionPair.second.getFailed());
        uploadList.addAll(partitionPair.second.getSkipped());
        uploadList.addAll(partitionPair.second.getPending());
        uploadList.addAll(partitionPair.second.getSucceeded());
        return new Pair<>(downloadList, uploadList);
    }

    @Override
    public CloudEntity getEntity(String category) {
        if (!TextUtils.isEmpty(category)) {
            return dao.getEntity(category);
        }

        return new CloudEntity(2, -1, category, null);

    }
}
