/*
 * Contract for an index of CloudEntity objects addressed by local path, where a scan returns two
 * entity lists together as one Pair.
 */
package com.talrobex.cloudbackup;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.talrobex.cloudbackup.data.CloudEntity;

import java.util.List;

public interface CloudEntityIndex {


    @NonNull
    Pair<List<CloudEntity>, List<CloudEntity>> scan();

    @NonNull
    CloudEntity getEntity(String localPath);

    @NonNull
    CloudEntity createEntity(String id, String file);

    @NonNull
    CloudEntity remove(String localPath);
}
