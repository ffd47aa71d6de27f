/*
 * Search result entry pairing an id and a name with a long timestamp; getLabel returns only the
 * name, so the timestamp does not appear in the label.
 */
package com.talrobex.privacy.hidefile;

import com.talrobex.privacy.ui.activity.browser.search.result.SearchResultItem;

public class TimeStampRecord extends SearchResultItem {


    public static final String TIME_STAMP = "time_stamp";

    /**
     * 主键
     */
    private Long id;

    private String name;

    /**
     * Primitive long, so the no-argument constructor leaves it 0; this class fixes no unit for it.
     */
    private long timeStamp;

    public TimeStampRecord() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public TimeStampRecord(Long id, String name, long timeStamp) {
        this.id = id;
        this.name = name;
        this.timeStamp = timeStamp;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
