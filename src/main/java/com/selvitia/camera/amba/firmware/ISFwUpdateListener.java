/*
 * Callbacks reporting the stages and failure causes of a firmware upload.
 */
package com.selvitia.camera.amba.firmware;

public interface ISFwUpdateListener {
    void onReadyUploadFw();

    void onUploadFwComplete();

    void onUploadFwFail();

    void onSpaceFreeLow();

    void onBatteryLow();
}
