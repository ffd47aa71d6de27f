/*
 * Search result entry carrying an id and a name, whose getLabel override returns the name.
 */
package com.talrobex.privacy.hidefile;

import com.talrobex.privacy.ui.activity.browser.search.result.SearchResultItem;

public class NameRecord extends SearchResultItem {

    /**
     * 主键
     */
    private Long id;

    private String name;

    // the int argument is not used
    public NameRecord(Long id, String name, int unused) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NameRecord() {
    }

    public NameRecord(Long id, String name) {
        this.id = id;
        this.name = name;
    }
}
