/*
 * Holds a version number and a map of CloudEntity objects keyed by getKey(). A second entity with
 * the same key replaces the first.
 */
package com.talrobex.cloudbackup.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CloudEntityCache {
    
    /**
     * 数据版本
     */
    private int version;
    /**
     * 数据缓存，以key为索引
     */
    private Map<String, CloudEntity> entities;
    
    public CloudEntityCache() {
        this.entities = new HashMap<>();
    }
    
    /**
     * 添加一项数据
     */
    public void addEntity(CloudEntity entity) {
        if (entity != null) {
            // A later entity with an equal key overwrites the earlier one; a null key is accepted
            // by HashMap and stored as a single null-keyed entry.
            this.entities.put(entity.getKey(), entity);
        }
        
    }
    
    /**
     * 删除一项数据
     */
    public void removeEntity(CloudEntity entity) {
        if (entity != null) {
            // Removes by key, so it drops whatever entity is stored under that key, even if it is
            // a different object from the argument.
            this.entities.remove(entity.getKey());
        }
    }
    
    public Collection<CloudEntity> getEntities() {
        // Returns the HashMap's live values view: later add, remove or clear calls show through
        // it, and removing from it removes from the cache.
        return entities.values();
    }
    
    public void clearEntities() {
        entities.clear();
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
}
