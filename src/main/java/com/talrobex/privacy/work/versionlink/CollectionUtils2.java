package com.talrobex.privacy.work.versionlink;

import java.util.Collection;

public class CollectionUtils2 {

    /**
     * True only for a non-null collection with at least one element.
     */
    public static <T> boolean isNotEmpty(Collection<T> collection) {
        return collection != null && !collection.isEmpty();
    }
}
