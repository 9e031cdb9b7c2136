/*
 * Holds process-wide camera state: a static SJCamera chosen at startup, plus a lazily created
 * singleton that stores setting items, mode categories and a string map of camera properties.
 * initCamera creates the camera at most once, getCamera hands it out cast to the caller's type,
 * and release tears it down so a later initCamera can build a fresh one. The setting data lives
 * only in the singleton and release does not clear it. A stored preference decides whether the
 * user goes to a connection-tip screen or straight to the control screen.
 */
package com.selvitia.camera.core;

import android.content.Context;
import android.content.Intent;

import com.selvitia.camera.Constant;
import com.selvitia.camera.activity.CameraControlActivity;
import com.selvitia.camera.activity.ShowConnectedTipActivity;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.amba.CameraModelCategory;
import com.selvitia.camera.utils.PreferencesUtils;

import java.util.List;
import java.util.Map;

public final class SJCamManager {
    /**
     * Static and separate from the singleton instance; null until initCamera finds a supported
     * camera.
     */
    private static SJCamera sjCamera;
    private static SJCamManager sjCamManager;
    private List<SJCameraSettingItem> mSettingItems;
    private List<SJCameraSettingItem> totalSettingItems;
    private List<CameraModelCategory> mSettingCategory;
    private List<CameraModelCategory> photoCategorys;
    private List<CameraModelCategory> videlCategorys;
    private List<CameraModelCategory> totalCategorys;
    private CameraModelCategory cuttentModelCategory;
    private CameraModelCategory currentPhotoCategory;
    private CameraModelCategory currentVideoCategory;
    private CameraModelCategory currentSettingCategory;
    private Map<String,String> map;


    /**
     * Double-checked creation: the unsynchronized test skips locking once the instance exists, and
     * the second test inside the lock keeps two threads from each creating one.
     */
    public static SJCamManager getSjCamManager() {
        if (sjCamManager == null) {
            synchronized (SJCamManager.class) {
                if (sjCamManager == null) {
                    sjCamManager = new SJCamManager();
                }
            }
        }
        return sjCamManager;
    }

    public static void initCamera(Context context) {
        // Calls after the first successful creation return here, so the existing camera is kept.
        // When isAMbACamera returns false, no camera is made and hasCamera stays false.
        if (sjCamera != null) return;
        if (SJCamera.isAMbACamera(context.getApplicationContext())) {
            sjCamera = new AmbaCamera();
        }
    }

    public static <C extends SJCamera> C getCamera() {
        // Unchecked cast: the type is whatever the caller's assignment asks for, and a mismatch
        // surfaces as a ClassCastException at that assignment. Returns null when no camera exists.
        return (C) sjCamera;
    }

    public static boolean hasCamera() {
        return sjCamera != null;
    }

    public static void jumpToControlActivity(Context context) {
        boolean show
                = PreferencesUtils.getBoolean(context, Constant.SHOW_CONNECTED_VIEW, true);
        if (show) {
            context.startActivity(new Intent(context, ShowConnectedTipActivity.class));
        } else {
            context.startActivity(new Intent(context, CameraControlActivity.class));
        }
    }

    public static void release() {
        if (sjCamera != null) {
            // The camera's own release runs before the field is cleared; afterwards hasCamera
            // reports false and initCamera may create a new instance.
            sjCamera.release();
            sjCamera = null;
        }
    }

    public void setSettingItems(List<SJCameraSettingItem> items) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getSettingItems.
        mSettingItems = items;
    }
    public List<SJCameraSettingItem> getSettingItems(){return mSettingItems;}

    public void setSettingCategory(List<CameraModelCategory> list) {
        mSettingCategory = list;
    }

    public CameraModelCategory getCurrentModelCategory() {
        return cuttentModelCategory;
    }

    public void setCurrentModelCategory(CameraModelCategory cameraModelCategory) {
        cuttentModelCategory = cameraModelCategory;
    }

    public CameraModelCategory getCurrentPhotoCategory() {
        return currentPhotoCategory;
    }

    public void setCurrentPhotoCategory(CameraModelCategory currentPhotoCategory) {
        this.currentPhotoCategory = currentPhotoCategory;
    }

    public CameraModelCategory getCurrentVideoCategory() {
        return currentVideoCategory;
    }

    public void setCurrentVideoCategory(CameraModelCategory currentVideoCategory) {
        this.currentVideoCategory = currentVideoCategory;
    }

    public CameraModelCategory getCurrentSettingCategory() {
        return currentSettingCategory;
    }

    public void setCurrentSettingCategory(CameraModelCategory currentSettingCategory) {
        this.currentSettingCategory = currentSettingCategory;
    }

    public List<CameraModelCategory> getSettingCategory() {
        return mSettingCategory;
    }

    public List<SJCameraSettingItem> getTotalSettingItems() {
        return totalSettingItems;
    }

    public void setTotalSettingItems(List<SJCameraSettingItem> totalSettingItems) {
        this.totalSettingItems = totalSettingItems;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String,String> map) {
        this.map  = map;
    }

    public String getSystemType(){
        // Returns null for a missing or empty map, and also, through Map.get, for a map without
        // the system_type key.
        if(map == null || map.size() == 0){
            return null;
        }
        return map.get("system_type");
    }

    public String getLowLightMode(){
        if(map == null || map.size() == 0){
            return null;
        }
        // Same rule as getSystemType, applied to the low_light key.
        return map.get("low_light");
    }

}
