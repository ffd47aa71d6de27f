package com.talrobex.privacy.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content for the soft keyboard: the visible frame shrinking by more than
 * a quarter of the screen means the keyboard is shown.
 */
public class KeyBoardStatusHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyBoardShow(int height);

        void onKeyBoardHide(int height);
    }

    private final View rootView;
    private KeyboardListener listener;
    private boolean shown;

    public KeyBoardStatusHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void unregister(Activity activity) {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - frame.bottom;
        boolean nowShown = keyboardHeight > screenHeight / 4;
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        if (listener != null) {
            if (shown) {
                listener.onKeyBoardShow(keyboardHeight);
            } else {
                listener.onKeyBoardHide(keyboardHeight);
            }
        }
    }
}
