package com.selvitia.camera.core.callback;

/**
 * Told when the camera configuration should be read again.
 */
public interface OnRefreshCameraConfigListener {

    void onRefreshCameraConfig();
}
