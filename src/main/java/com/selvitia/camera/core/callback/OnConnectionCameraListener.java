/*
 * Callback for a camera connection attempt, with one method for success and one for failure.
 */
package com.selvitia.camera.core.callback;

import com.selvitia.camera.core.CameraInfoModel;

/**
 * Result of SJCamera.connection.
 */
public interface OnConnectionCameraListener {

    /**
     * Receives the camera's model name, firmware version, mode and recording time.
     */
    void onConnectionToCameraSuccess(CameraInfoModel cameraInfoModel);

    void onConnectionToCameraError();
}
