/*
 * Holds the subclasses the lock library uses for the verify screen, the create screen and the
 * floating view. BaseLockVerifyActivity.lock reads verifyActivityClass from here to build its
 * launch intents.
 */
package com.talrobex.privacy.lib.core.ui.activity;

import com.talrobex.privacy.lib.core.ui.view.floating.BaseLockVerifyFloatingView;

public class LockActivityTargets {

    /**
     * 验证解锁页面
     */
    public Class<? extends BaseLockVerifyActivity> verifyActivityClass;

    /**
     * 创建解锁页面
     */
    public Class<? extends BaseLockCreateActivity> createActivityClass;

    /**
     * APP锁Floating
     */
    public Class<? extends BaseLockVerifyFloatingView> floatingViewClass;

    /**
     * Leaves all three fields null, so they must be set directly before use.
     */
    public LockActivityTargets() {
    }

    public LockActivityTargets(Class<? extends BaseLockVerifyActivity> verifyActivityClass, Class<? extends BaseLockCreateActivity> createActivityClass, Class<? extends BaseLockVerifyFloatingView> floatingViewClass) {
        this.verifyActivityClass = verifyActivityClass;
        this.createActivityClass = createActivityClass;
        this.floatingViewClass = floatingViewClass;
    }
}
