package com.selvitia.camera.core.callback;

/**
 * Told once when the camera connection is lost.
 */
public interface OnCameraDisconnectListener {

    void onCameraDisconnectListener();
}
