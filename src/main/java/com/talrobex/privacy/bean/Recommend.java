/*
 * Server recommendation settings, with an ordered list of scenes cycled through in turn, a display
 * interval, dialog and plug switches, and a shield period after install.
 */
package com.talrobex.privacy.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talrobex.privacy.base.AppConstants;

import java.util.List;

public class Recommend {

    @SerializedName("interval_time")
    private long mInterval;

    @SerializedName("function_display_order")
    private List<String> mScenes;

    @SerializedName("dialog_is_open")
    private boolean isDialogOpen;

    @SerializedName("plug_is_open")
    private boolean isFullOpen;

    /**
     * Defaults to 5 when absent and is scaled by 60000, so 5 gives 300000.
     */
    @SerializedName("new_user_shield_time")
    private long mNewUserVoidTime = 5;


    public String getFirstScene() {
        return null == mScenes || mScenes.isEmpty() ? null : mScenes.get(0);
    }

    public long getInterval() {
        // Scales the parsed value by 60000, so 2 becomes 120000.
        return mInterval * 60000L;
    }

    /**
     * Wraps around: with scenes [a, b, c], the next of a is b and the next of c is a. An empty
     * scene gives a, and a scene not in the list gives null.
     */
    public String getNextScene(String scene) {
        if (null == mScenes || mScenes.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(scene)) {
            return getFirstScene();
        }
        int pos = 0;
        for (String item : mScenes) {
            if (TextUtils.equals(item, scene)) {
                if (pos == mScenes.size() - 1) {
                    return mScenes.get(0);
                }
                return mScenes.get(pos + 1);
            }
            pos++;
        }
        return null;
    }

    public List<String> getScenes() {
        return mScenes;
    }

    public boolean isDialogOpen() {
        return isDialogOpen;
    }

    public boolean isFullOpen() {
        return isFullOpen;
    }

    /**
     * True only for the final scene: for [a, b, c] and c it is true, while a null list or an empty
     * scene gives false.
     */
    public boolean isLastScene(String scene) {
        return null != mScenes
                && !mScenes.isEmpty()
                && !TextUtils.isEmpty(scene)
                && scene.equals(mScenes.get(mScenes.size() - 1));
    }

    public boolean isNewUserVoidTime() {
        // Compares the time elapsed since AppConstants.getInstallTime() with mNewUserVoidTime
        // times 60000; with the default 5 it holds while the gap is under 300000.
        return System.currentTimeMillis() - AppConstants.getInstallTime() < mNewUserVoidTime * 60000L;

    }
}
