/*
 * Contract for one note list mode; applyMode switches the screen into it.
 */
package com.talrobex.privacy.ui.activity.note.mode;

/**
 * 编辑模式切换
 */
public interface EditModeSwitch {

    void applyMode();
}
