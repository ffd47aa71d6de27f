package com.talrobex.privacy.notification.builder;

import java.util.Collection;

/**
 * Key/value cache contract. In BitmapLruCache, get returns null for missing or recycled values,
 * and remove recycles the removed value.
 */
public interface Cache<K, V> {

    /**
     * Puts the item into the cache.
     *
     * @param key   Key under which the item needs to be stored.
     * @param value Item that needs to be stored.
     * @return True if the put operation was successful
     */
    boolean put(K key, V value);

    /**
     * Removes the item that the key is associated with.
     *
     * @param key This is the key that value you want to remove is
     *            associated with.
     */
    void remove(K key);

    /**
     * Clears the cache
     */
    void clear();

    /**
     * Returns the keys currently held in the cache.
     */
    Collection<K> keys();

    /**
     * Fetches the item from the cache.
     *
     * @param key Key whose associated value is to be returned.
     * @return The value to which the specified key is mapped.
     */
    V get(K key);
}
