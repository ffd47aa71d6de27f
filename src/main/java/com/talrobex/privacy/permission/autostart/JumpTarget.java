/*
 * Pairs a component to launch with an int code for the kind of screen it is: the auto-start list
 * (1), a permission page (2) or a tool home page (3).
 */
package com.talrobex.privacy.permission.autostart;

import android.content.ComponentName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JumpTarget {
    @JumpType
    public int type;
    public ComponentName component;

    public JumpTarget(ComponentName componentName, @JumpType int type) {
        this.component = componentName;
        this.type = type;
    }

    public JumpTarget() {
    }

    /**
     * This is a source-only marker on the type field and the constructor argument, and it checks
     * nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JumpType {
    }

    public static final int TYPE_AUTO_START = 1;
    public static final int TYPE_PERMISSION_PAGE = 2;
    public static final int TYPE_HOME_PAGE = 3;
}
