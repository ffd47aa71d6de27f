/*
 * Provides the lock screen's pop-up menu with forget-password, settings and themes items; each
 * click is passed to the MenuListener set by setListener. A touch delivered as ACTION_OUTSIDE is
 * reported as onMenuOutSideClick and consumed. The boolean constructor argument is stored as
 * dismissOnBack and only decides whether back dismisses the menu through LockFloatingManager;
 * hiding the settings item is done separately by hideItems.
 */
package com.talrobex.privacy.lib.core.ui.view.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.lock.LockFloatingManager;

public class PopupMenuView extends RelativeLayout implements View.OnKeyListener, View.OnClickListener, View.OnTouchListener {

    private LinearLayout settingsItem;

    private MenuListener listener;

    private LinearLayout forgetPwdItem;

    private LinearLayout themesItem;

    /**
     * When true, back is consumed and the menu is dismissed; when false, back falls through to
     * other handlers.
     */
    private boolean dismissOnBack;

    private View divider;

    /**
     * Uses false, so a menu built this way does not handle the back key.
     */
    public PopupMenuView(Context context) {
        this(context, false);
    }

    public interface MenuListener {
        void onForgetPwdItemClick();

        void onSettingsItemClick();

        void onMenuOutSideClick();

        void onThemesItemClick();
    }

    /**
     * Focusable in touch mode with this as the key listener, so that back presses reach onKey.
     */
    public PopupMenuView(Context context, boolean hideSettingItem) {
        super(context);
        this.dismissOnBack = hideSettingItem;
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.window_popup_menu, this);
        settingsItem = view.findViewById(R.id.ll_settings);
        forgetPwdItem = view.findViewById(R.id.ll_forget_pwd);
        themesItem = view.findViewById(R.id.ll_themes);
        divider = view.findViewById(R.id.line);

        settingsItem.setOnClickListener(this);
        forgetPwdItem.setOnClickListener(this);
        themesItem.setOnClickListener(this);
    }

    /**
     * Only the settings item and its divider are hidden; forget-password and themes stay visible.
     */
    public void hideItems() {
        settingsItem.setVisibility(GONE);
        divider.setVisibility(GONE);
    }

    /**
     * With no listener set, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_forget_pwd) {
            if (listener != null) {
                listener.onForgetPwdItemClick();
            }
        } else if (v.getId() == R.id.ll_settings) {
            if (listener != null) {
                listener.onSettingsItemClick();
            }
        } else if (v.getId() == R.id.ll_themes) {
            if (listener != null) {
                listener.onThemesItemClick();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOnBack) {
            LockFloatingManager.getInstance().dismissMenu(getContext());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are consumed even when no listener is set; all other events get the
        // normal RelativeLayout handling.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (listener != null) {
                listener.onMenuOutSideClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }
}
