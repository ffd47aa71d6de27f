/*
 * Pairs a title with a list of items; both references are final and the list is stored as given.
 */
package com.talrobex.privacy.work.model;

import java.util.List;

/**
 * 带标题的数据列表
 */
public class TitledList<T> {
    public final String title;
    public final List<T> items;

    public TitledList(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }
}
