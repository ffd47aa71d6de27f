package com.talrobex.privacy.lib.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView;
import com.talrobex.privacy.lib.lock.callback.LockStatusCallback;
import com.talrobex.privacy.lib.util.PasswordCodec;

import java.util.List;

/**
 * 图案锁的创建与验证
 */
public class LockPatternFragment extends BaseLockFragment implements LockPatternView.PatternListener {

    private LockPatternView patternView;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patternView = new LockPatternView(inflater.getContext(), true);
        patternView.setOnPatternListener(this);
        patternView.setTactileFeedbackEnabled(data().isVibration());
        // 隐藏轨迹只用于验证
        patternView.setInvisiblePatterns(lockStatus == 3 && data().isInvisiblePatterns());
        return patternView;
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    @Override
    protected int getLockType() {
        return 1;
    }

    @Override
    protected String getStoredPassword() {
        return data().getPatternPwd();
    }

    @Override
    protected void savePassword(String encoded) {
        data().setPatternPwd(encoded);
    }

    @Override
    protected void resetInput(boolean wrong) {
        if (patternView == null) {
            return;
        }
        patternView.removeCallbacks(clearRunnable);
        if (wrong) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternView.postDelayed(clearRunnable, 500);
        } else {
            patternView.clearPattern();
        }
    }

    @Override
    public void onPatternStart() {
        patternView.removeCallbacks(clearRunnable);
        notifyInputStart();
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> cells) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> cells) {
        if (cells == null || cells.size() < 4) {
            resetInput(true);
            LockStatusCallback callback = getCallback();
            if (callback != null) {
                callback.onFailure(lockStatus, 1, getActivity().getString(R.string.draw_at_least_four_dots));
            }
            return;
        }
        onPasswordInput(PasswordCodec.encodePattern(cells), getActivity().getString(R.string.pattern_do_not_match));
    }
}
