/*
 * Marshals camera notifications onto the Looper of the thread that built this Handler, and
 * forwards each one to the matching SJCamera method there. The camera is held weakly, so queued
 * messages do not keep it alive. Once the camera is collected or release has run, handleMessage
 * drops every message. Battery and storage refreshes repeat themselves: each handled refresh posts
 * the next one after the camera's interval, until the matching stop call removes it.
 */
package com.selvitia.camera.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * <p>
 * Default Camera event handler
 * </p>
 */

public class CameraHandler extends Handler {

    /**
     * Message codes dispatched by handleMessage; MSG_CAM_EVENT carries the caller's event id in
     * arg1 and its Bundle as data.
     */
    public static final int MSG_CAM_EVENT = 1;
    public static final int MSG_CAM_RECORD_TIME = 2;
    public static final int MSG_CAM_REFRESH_BATTERY_STATUS = 3;
    public static final int MSG_CAM_DISCONNECT = 4;
    public static final int MSG_CAM_REFRESH_CONFIG = 5;
    public static final int MSG_CAM_REFRESH_RESOLUTION = 6;
    public static final int MSG_CAM_REFRESH_STORAGE = 7;
    private WeakReference<SJCamera> mCamera;
    /**
     * Set once by release and never cleared, so this handler stays inert afterwards.
     */
    private boolean isRelease;

    public CameraHandler(SJCamera camera) {
        this.mCamera = new WeakReference<>(camera);
    }

    public void sendCamEvent(int event) {
        sendCamEvent(event, null, 0);
    }

    public void sendCamEvent(int event, Bundle bundle) {
        sendCamEvent(event, bundle, 0);
    }

    public void sendCamEvent(int event, Bundle bundle, long delay) {
        // Removes queued MSG_CAM_EVENT messages whose obj matches the boxed event assigned to obj
        // below; queued messages for other events stay in place.
        removeMessages(MSG_CAM_EVENT, event);
        Message msg = obtainMessage();
        msg.what = MSG_CAM_EVENT;
        msg.arg1 = event;
        msg.obj = event;
        // A null bundle is allowed; handleMessage then reads msg.getData(), which yields an empty
        // Bundle rather than null.
        msg.setData(bundle);
        sendMessageDelayed(msg, delay);
    }

    public void syncCameraRecordTime(String time) {
        // Any record time still queued is discarded, so the camera receives just the newest
        // string.
        removeMessages(MSG_CAM_RECORD_TIME);
        Message msg = obtainMessage();
        msg.what = MSG_CAM_RECORD_TIME;
        msg.obj = time;
        sendMessage(msg);
    }

    public void stopRefreshBatteryStatus() {
        removeMessages(MSG_CAM_REFRESH_BATTERY_STATUS);
    }

    public void startRefreshBatteryStatus() {
        // Starts the self-rescheduling refresh chain: the first refresh runs on the next loop
        // pass, and later ones every SJCamera.BATTERY_STATE_TIME ms.
        sendEmptyMessage(MSG_CAM_REFRESH_BATTERY_STATUS);
    }

    public void stopRefreshStorageStatus(){
        removeMessages(MSG_CAM_REFRESH_STORAGE);
    }

    public void startRefreshStorageStatus(){
        sendEmptyMessage(MSG_CAM_REFRESH_STORAGE);
    }

    public void syncCameraLostConnection() {
        sendEmptyMessage(MSG_CAM_DISCONNECT);

    }

    public void syncCameraResolutionChange() {
        sendEmptyMessage(MSG_CAM_REFRESH_RESOLUTION);
    }

    public void syncRefreshConfig() {
        sendEmptyMessage(MSG_CAM_REFRESH_CONFIG);
    }

    public void release() {
        isRelease = true;
        // Clears every pending message and callback of this handler, which also ends both refresh
        // chains.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SJCamera camera = mCamera.get();
        // Drops the message when the camera has been garbage-collected or release was called;
        // repeating refreshes are not re-posted in that case, so their loops end here.
        if (camera == null || isRelease) return;
        switch (msg.what) {
            case MSG_CAM_EVENT:
                camera.sendCamEvent(msg.arg1, msg.getData());
                break;
            case MSG_CAM_RECORD_TIME:
                camera.syncCameraRecordTime((String) msg.obj);
                break;
            case MSG_CAM_REFRESH_BATTERY_STATUS:
                camera.refreshBatteryStatus();
                // Re-arms the poll only after this refresh has run, so stopRefreshBatteryStatus
                // removes the queued next tick and ends the loop.
                sendEmptyMessageDelayed(MSG_CAM_REFRESH_BATTERY_STATUS,SJCamera.BATTERY_STATE_TIME);
                break;
            case MSG_CAM_DISCONNECT:
                camera.syncCameraLostConnection();
                break;
            case MSG_CAM_REFRESH_CONFIG:
                camera.syncRefreshCameraConfig();
                break;
            case MSG_CAM_REFRESH_RESOLUTION:
                camera.syncCameraResolutionChange();
                break;
            case MSG_CAM_REFRESH_STORAGE:
                camera.refreshStorageStatus();
                sendEmptyMessageDelayed(MSG_CAM_REFRESH_STORAGE,SJCamera.STORAGE_STATE_TIME);
                break;
        }
    }
}
