/*
 * Holds the in-memory sync state shared across operations: drive space figures, per-type counts,
 * per-type pending (download, upload) pairs, per-type entity maps and a concurrent map of paths in
 * flight. The space methods synchronize on the instance, while counts, pendingPairs and
 * entitiesByType each lock on themselves, so different groups can change at the same time. reset
 * clears everything except the space figures.
 */
package com.talrobex.cloudbackup;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.talrobex.cloudbackup.data.CloudEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncState {
    private final SparseIntArray counts = new SparseIntArray();
    /**
     * Pair.first is the download count and Pair.second the upload count. Event 1 selects download
     * and event 0 selects upload.
     */
    private final SparseArray<Pair<Integer, Integer>> pendingPairs = new SparseArray<>();
    /**
     * Each type's LinkedHashMap keeps insertion order, so getEntities returns entities in the
     * order they were first added.
     */
    private final SparseArray<Map<String, CloudEntity>> entitiesByType = new SparseArray<>();
    /**
     * Keyed by CloudFile.filePath. ConcurrentHashMap lets request callbacks add and remove entries
     * without extra locking, and it rejects null keys.
     */
    private final Map<String, CloudEntity> entitiesByPath = new ConcurrentHashMap<>();
    private long availableSpace;
    private long totalSpace;

    public synchronized void consumeSpace(long size) {
        availableSpace -= size;
        if (availableSpace < 0) {
            availableSpace = 0;
        }
    }

    public synchronized long getAvailableSpace() {
        return availableSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public synchronized void releaseSpace(long size) {
        if (availableSpace < 0) {
            availableSpace = 0;
        }
        availableSpace += size;
        // Caps the result at totalSpace: with total 1000 and available 900, releasing 300 gives
        // 1000. If totalSpace was never set it is 0, and any release leaves availableSpace at 0.
        if (availableSpace > totalSpace) {
            availableSpace = totalSpace;
        }
    }

    public void clearPaths() {
        entitiesByPath.clear();
    }

    public synchronized void setAvailableSpace(long availableSpace) {
        this.availableSpace = availableSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getCount(int type) {
        synchronized (counts) {
            return counts.get(type);
        }
    }

    public void addCount(int backupType, int delta) {
        synchronized (counts) {
            int current = counts.get(backupType);
            // A negative stored count is treated as 0 before delta is added, so current -2 with
            // delta 3 stores 3, not 1.
            counts.put(backupType, Math.max(current, 0) + delta);
        }
    }

    public void removeEntity(CloudEntity cloudEntity) {
        if (cloudEntity == null) {
            return;
        }
        synchronized (entitiesByType) {
            Map<String, CloudEntity> entityMap = entitiesByType.get(cloudEntity.getType());
            if (entityMap != null) {
                entityMap.remove(cloudEntity.getKey());
            }
        }
    }

    public void decrementPending(int type, int event) {
        synchronized (pendingPairs) {
            Pair<Integer, Integer> pair = pendingPairs.get(type);
            if (pair == null) {
                return;
            }
            int upload = pair.second;
            int download = pair.first;

            // Other event values leave both counts as they were, though the pair is still
            // rewritten. Neither count drops below 0.
            if (event == 0) {
                upload = Math.max(--upload, 0);
            } else if (event == 1) {
                download = Math.max(--download, 0);
            }
            pendingPairs.put(type, Pair.create(download, upload));
        }
    }

    public void clearCounts() {
        synchronized (counts) {
            counts.clear();
        }
        synchronized (pendingPairs) {
            pendingPairs.clear();
        }
    }

    public void reset() {
        clearCounts();
        clearPaths();
        synchronized (entitiesByType) {
            entitiesByType.clear();
        }
    }

    public List<CloudEntity> getEntities(int type) {
        List<CloudEntity> entities = new ArrayList<>();
        synchronized (entitiesByType) {
            Map<String, CloudEntity> entityMap = entitiesByType.get(type);
            if (entityMap != null) {
                entities.addAll(entityMap.values());
            }
        }
        return entities;
    }

    public Pair<Integer, Integer> getPair(int type) {
        synchronized (pendingPairs) {
            return pendingPairs.get(type);
        }
    }

    public void addEntity(CloudEntity cloudEntity) {
        if (cloudEntity == null) {
            return;
        }
        synchronized (entitiesByType) {
            Map<String, CloudEntity> entityMap = entitiesByType.get(cloudEntity.getType());
            if (entityMap == null) {
                entityMap = new LinkedHashMap<>();
                entitiesByType.put(cloudEntity.getType(), entityMap);
            }
            // An existing entry for the key is kept; a later entity with the same key is ignored
            // rather than replacing it.
            if (!entityMap.containsKey(cloudEntity.getKey())) {
                entityMap.put(cloudEntity.getKey(), cloudEntity);
            }
        }
    }

    public void putByPath(CloudEntity cloudEntity) {
        entitiesByPath.put(cloudEntity.getFile().filePath, cloudEntity);
    }

    public void incrementPending(int type, int event) {
        synchronized (pendingPairs) {
            Pair<Integer, Integer> pair = pendingPairs.get(type);
            int upload = 0;
            int download = 0;
            if (pair != null) {
                download = pair.first;
                upload = pair.second;
                download = Math.max(download, 0);
                upload = Math.max(upload, 0);
            }
            // A missing pair starts from (0, 0), so even an unknown event creates an entry. A
            // stored negative count is raised to 0 before incrementing.
            if (event == 1) {
                download++;
            } else if (event == 0) {
                upload++;
            }
            pendingPairs.put(type, Pair.create(download, upload));
        }
    }

    public boolean containsPath(String filePath) {
        return entitiesByPath.containsKey(filePath);
    }

    public void removePath(String filePath) {
        // Empty or null paths are ignored, so failure branches can call this when filePath was
        // never set.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        entitiesByPath.remove(filePath);
    }
}
