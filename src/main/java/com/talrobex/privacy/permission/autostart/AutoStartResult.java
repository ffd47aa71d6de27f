/*
 * Holder returned by openAutoStartSettings: success says an activity started, target names it when
 * known and may be null even on success.
 */
package com.talrobex.privacy.permission.autostart;

public class AutoStartResult {
    public JumpTarget target;
    public boolean success;

    public AutoStartResult(JumpTarget target, boolean success) {
        this.target = target;
        this.success = success;
    }

    public AutoStartResult() {
    }
}
