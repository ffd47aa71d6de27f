/*
 * Checks lock input against the stored password for the floating lock view: number pad digits are
 * buffered until they reach the configured length, while a pattern is checked in one step when it
 * is detected. Both paths encode the input with PasswordCodec, compare it with the stored encoded
 * value from AppLockDataManager, and report to the callback with mode 3 and lock type 2 for
 * numbers or 1 for patterns. The callback is set only by attach, so input must arrive between
 * attach and detach.
 */
package com.talrobex.privacy.lib.core.ui.view.floating;

import android.text.TextUtils;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.ui.view.numpad.LockNumberView;
import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.lock.callback.LockResultCallback;
import com.talrobex.privacy.lib.util.PasswordCodec;

import java.util.LinkedList;
import java.util.List;

public class LockVerifier implements LockPatternView.PatternListener, LockNumberView.NumPadListener {

    /**
     * Set in attach when the view implements LockResultCallback, which every
     * BaseLockVerifyFloatingView does; detach sets it back to null.
     */
    private LockResultCallback callback;

    /**
     * 输入的密码
     */
    private List<Integer> inputList = new LinkedList<>();

    private BaseLockVerifyFloatingView lockView;

    @Override
    public void onNumberInput(int number) {
        //未达到密码长度时记录输入
        if (inputList.size() < AppLockManager.getInstance().getConfig().numberPwdLength) {
            inputList.add(number);
        }

        //输入足够长度以后再进行校验
        if (inputList.size() != AppLockManager.getInstance().getConfig().numberPwdLength) {
            return;
        }

        String realPass = AppLockDataManager.getInstance().getNumberPwd();
        String inputPass = PasswordCodec.encodeNumbers(inputList);

        if (TextUtils.equals(inputPass, realPass)) {
            callback.onSuccess(3, 2);
        } else {
            String msg = AppLockManager.getInstance().getContext().getString(R.string.number_password_do_not_match);
            callback.onFailure(3, 2, msg);
        }
    }

    @Override
    public void onClear() {
        // Clearing or deleting from an empty list does nothing, so extra delete presses are
        // harmless.
        if (inputList.size() > 0) {
            inputList.clear();
        }
    }

    @Override
    public void onDelete() {
        if (inputList.size() > 0) {
            inputList.remove(inputList.size() - 1);
        }
    }

    @Override
    public void onPatternStart() {

    }

    /**
     * 解绑
     */
    public void detach() {
        // After this, results can no longer be delivered until the next attach.
        lockView = null;
        callback = null;
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> cells) {
    }

    /**
     * Callback when pattern is detected.
     */
    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> cells) {
        // Null input or fewer than four cells is rejected before the stored pattern is read; for
        // example, three cells give the draw-at-least-four-dots message.
        if (cells == null || cells.size() < 4) {
            String msg = AppLockManager.getInstance().getContext().getString(R.string.draw_at_least_four_dots);
            callback.onFailure(3, 1, msg);
        } else {
            // The pattern is checked by comparing encoded strings, so the stored pattern has to
            // have been saved with the same PasswordCodec encoding.
            String inputPass = PasswordCodec.encodePattern(cells);
            String abstractPass = AppLockDataManager.getInstance().getPatternPwd();
            if (TextUtils.equals(inputPass, abstractPass)) {
                callback.onSuccess(3, 1);
            } else {
                String msg = AppLockManager.getInstance().getContext().getString(R.string.pattern_do_not_match);
                callback.onFailure(3, 1, msg);
            }
        }
    }

    @Override
    public void onPatternCleared() {

    }

    /**
     * 绑定
     */
    public void attach(BaseLockVerifyFloatingView view) {
        lockView = view;
        if (lockView instanceof LockResultCallback) {
            callback = (LockResultCallback) lockView;
        }
    }

}
