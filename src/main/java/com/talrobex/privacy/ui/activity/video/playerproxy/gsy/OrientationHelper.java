package com.talrobex.privacy.ui.activity.video.playerproxy.gsy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

/**
 * Turns the player's screen with the device while enabled and not locked, and on request.
 */
public class OrientationHelper {
    private final Activity mActivity;
    private final OrientationEventListener mListener;
    private boolean mLocked;

    public OrientationHelper(Activity activity, View playerView) {
        mActivity = activity;
        mListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (mLocked || degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (degrees > 60 && degrees < 120) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (degrees > 240 && degrees < 300) {
                    rotateToLandscape();
                } else if (degrees < 30 || degrees > 330) {
                    backToPortrait();
                }
            }
        };
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            mListener.enable();
        } else {
            mListener.disable();
        }
    }

    public void releaseListener() {
        mListener.disable();
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public void rotateToLandscape() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void backToPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
