package com.selvitia.camera.core;

/**
 * The connected camera: model name, firmware version, current mode (an SJCamera.CamMode code)
 * and recording time in seconds.
 */
public class CameraInfoModel {
    private String cameraModel;
    private String firVersion;
    private int mode;
    private int recordeTime;

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public String getFirVersion() {
        return firVersion;
    }

    public void setFirVersion(String firVersion) {
        this.firVersion = firVersion;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRecordeTime(int recordeTime) {
        this.recordeTime = recordeTime;
    }
}
