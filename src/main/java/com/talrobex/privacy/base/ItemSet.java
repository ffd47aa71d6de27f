/*
 * Contract for a collection that adds items, puts them with an optional broadcast, and checks
 * membership.
 */
package com.talrobex.privacy.base;

/**
 * @param <K>
 */
public interface ItemSet<K> {

    void addItem(K item);

    void putItem(K item, boolean broadcast);

    boolean containsItem(K item);
}
