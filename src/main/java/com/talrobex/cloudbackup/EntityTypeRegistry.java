/*
 * Keeps one CloudEntityCache per entity type in the shared instance from getInstance:
 * replaceBucket refills a type's cache and sets its version to -1, and updateEntity removes
 * entities one at a time while recording the latest revision.
 */
package com.talrobex.cloudbackup;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.CloudEntityCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityTypeRegistry {
    private Map<Integer, CloudEntityCache> buckets = new HashMap<>();

    public static EntityTypeRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the cache's version, not its size: -1 when the type has no bucket, or since the last
     * replaceBucket.
     */
    public int getBucketSize(CloudEntity data) {
        CloudEntityCache cache = buckets.get(data.getType());
        if (cache != null) {
            return cache.getVersion();
        }
        return -1;
    }

    /**
     * A missing bucket counts as not empty.
     */
    public boolean isBucketEmpty(CloudEntity data) {
        CloudEntityCache cache = buckets.get(data.getType());
        return cache != null && cache.getEntities().isEmpty();
    }

    public boolean hasBucket(CloudEntity data) {
        return buckets.containsKey(data.getType());
    }

    public void replaceBucket(int type, List<CloudEntity> entities) {
        ensureBucket(type);
        CloudEntityCache cache = buckets.get(type);
        if (cache != null) {
            cache.setVersion(-1);
            cache.clearEntities();
            for (CloudEntity item : entities) {
                cache.addEntity(item);
            }
        }
    }

    /**
     * For example, with a and b of type 5, replaceBucket(5, [a, b]) then updateEntity(a, 7) leaves
     * version 7 and [b], and updateEntity(b, -1) keeps version 7 and empties the list. Nothing
     * happens when the bucket is missing or already empty.
     */
    public void updateEntity(CloudEntity data, int revision) {
        CloudEntityCache cache = buckets.get(data.getType());
        if (cache != null && !cache.getEntities().isEmpty()) {
            if (revision != -1) {
                cache.setVersion(revision);
            }
            cache.removeEntity(data);
        }
    }

    public void removeBucket(CloudEntity data) {
        buckets.remove(data.getType());
    }

    private void ensureBucket(int type) {
        if (!buckets.containsKey(type)) {
            CloudEntityCache newCache = new CloudEntityCache();
            buckets.put(type, newCache);
        }
    }

    private static class InstanceHolder {
        private static final EntityTypeRegistry INSTANCE = new EntityTypeRegistry();
    }
}
