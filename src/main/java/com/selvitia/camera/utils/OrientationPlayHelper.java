package com.selvitia.camera.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns a player screen between portrait and the two landscapes as the device is rotated.
 */
public class OrientationPlayHelper {

    private final Activity mActivity;
    private final OrientationEventListener mOrientationListener;
    private int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationPlayHelper(Activity activity) {
        mActivity = activity;
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener is tied to the screen: it stops once the screen is gone.
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    disable();
                    return;
                }
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Angles between the ranges keep the current orientation, so the screen does not
                // flip back and forth near 45 degrees.
                int requested;
                if (orientation >= 330 || orientation <= 30) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (orientation >= 60 && orientation <= 120) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (orientation >= 240 && orientation <= 300) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return;
                }
                if (requested != mRequestedOrientation) {
                    mRequestedOrientation = requested;
                    mActivity.setRequestedOrientation(requested);
                }
            }
        };
    }

    /**
     * Starts following the device's rotation, where the device can report it.
     */
    public void setOrientationListenerEnable() {
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    /**
     * Stops following the device's rotation.
     */
    public void setOrientationListenerDisable() {
        mOrientationListener.disable();
    }
}
