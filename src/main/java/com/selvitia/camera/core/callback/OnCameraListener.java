package com.selvitia.camera.core.callback;

import android.os.Bundle;

/**
 * Camera state changes reported to the control screen.
 */
public interface OnCameraListener {

    void onCameraBatteryChange(String batteryType, int level);

    void onCameraResolutionChange();

    void onCameraModeChange();

    void onCameraLostConnection();

    /**
     * @param time the recording time as hh:mm:ss
     */
    void onCameraRecordTime(String time);

    /**
     * @param event  an SJCamera.CamEvent code
     * @param extras event data, may be null
     */
    void onCameraEvent(int event, Bundle extras);
}
