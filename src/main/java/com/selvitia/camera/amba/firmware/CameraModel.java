/*
 * Plain holder pairing a camera model name with its version; the empty constructor leaves both
 * null.
 */
package com.selvitia.camera.amba.firmware;

public class CameraModel {
    public String model;
    public String version;

    public CameraModel(String model, String version) {
        this.model = model;
        this.version = version;
    }

    public CameraModel() {
    }
}
