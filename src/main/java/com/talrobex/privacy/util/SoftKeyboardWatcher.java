/*
 * Detects the soft keyboard opening and closing by watching the activity decor view's global
 * layouts and comparing the visible window height with a stored baseline. The first layout only
 * records the baseline, and a change of orientation resets it without reporting anything. A shrink
 * or growth of more than 200 pixels is reported to the KeyboardListener as a show or hide with the
 * height difference, and becomes the new baseline. unregister detaches the layout listener and
 * clears the references.
 */
package com.talrobex.privacy.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public class SoftKeyboardWatcher {
    private KeyboardListener listener;
    private View decorView;
    /**
     * Zero means no baseline has been measured yet; afterwards it holds the height as of the last
     * reported change.
     */
    int visibleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int orientation;

    public SoftKeyboardWatcher(final Activity activity) {
  /* decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
             通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏*/
        orientation = activity.getResources().getConfiguration().orientation;
        // For a finishing activity the constructor stops here, leaving decorView null and no
        // layout listener attached.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        decorView = activity.getWindow().getDecorView();
        //获取View可见区域的高度
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // After unregister, decorView is null, so any layout pass still delivered does
                // nothing.
                if (decorView == null) {
                    return;
                }
                Rect rect = new Rect();
                // The visible display frame leaves out areas covered by system windows such as the
                // keyboard, so its height shrinks when the keyboard opens.
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // Rotating changes the height for reasons other than the keyboard, so the new
                // height becomes the baseline and nothing is reported.
                if (orientation != activity.getResources().getConfiguration().orientation) {
                    orientation = activity.getResources().getConfiguration().orientation;
                    visibleHeight = height;
                    return;
                }

                if (visibleHeight != height) {
                    //被软键盘挤出的高度
                    if (visibleHeight > height) {
                        // Example: baseline 1800, new height 1000, difference 800 > 200, so
                        // onKeyBoardShow(800) fires and the baseline becomes 1000. Changes of 200
                        // or less leave the baseline as it was.
                        if (visibleHeight - height > 200) { //显示软键盘了
                            if (listener != null) {
                                listener.onKeyBoardShow(visibleHeight - height);
                            }
                            visibleHeight = height;
                        }
                    } else if (visibleHeight < height) { //隐藏软键盘时
                        // Example: baseline 1000, height back to 1800, so onKeyBoardHide(800)
                        // fires and the baseline returns to 1800.
                        if (height - visibleHeight > 200) {
                            if (listener != null) {
                                listener.onKeyBoardHide(height - visibleHeight);
                            }
                            visibleHeight = height;
                        }
                    }
                }

            }
        };
        // Watching begins as soon as the watcher is constructed, even before a listener is set.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * 自定义的键盘状态监听接口
     */
    public interface KeyboardListener {
        void onKeyBoardShow(int height);

        void onKeyBoardHide(int height);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void unregister(@NonNull Activity activity) {
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().getViewTreeObserver() != null) {
            // Detaches the listener from the decor view's current observer.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Clearing both makes later layout callbacks return early and drops the references to the
        // listener and the view.
        listener = null;
        decorView = null;
    }

    public static void register(Activity activity, KeyboardListener listener) {
        // The watcher is not returned, so callers who use this form have no instance to pass to
        // unregister later.
        SoftKeyboardWatcher softKeyboardWatcher = new SoftKeyboardWatcher(activity);
        softKeyboardWatcher.setListener(listener);
    }

}
