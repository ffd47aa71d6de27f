/*
 * Data holder for one entry with a source type, title, summary, icon path, count and checked flag,
 * plus kind constants 1 to 3.
 */
package com.talrobex.privacy.work.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ItemInfo2 {

    /**
     * 源数据类型
     */
    @SourceAnnotation
    public int sourceType;

    public String title;

    public String summary;

    public String iconPath;

    /**
     * Source retention drops this marker at compile time, so it only informs tooling about
     * sourceType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceAnnotation {
    }

    public int count;
    public boolean checked;

    /**
     * 一类
     */
    public static final int KIND_FIRST = 1;

    /**
     * 二类
     */
    public static final int KIND_SECOND = 2;

    /**
     * 三类
     */
    public static final int KIND_THIRD = 3;
}
