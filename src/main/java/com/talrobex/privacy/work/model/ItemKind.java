/*
 * Constants 1, 2 and 3 for three item kinds, with a source-only annotation for marking fields that
 * hold them.
 */
package com.talrobex.privacy.work.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

 public class ItemKind {

    @Retention(RetentionPolicy.SOURCE)
    public @interface KindAnnotation {
    }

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
