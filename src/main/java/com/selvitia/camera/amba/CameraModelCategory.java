package com.selvitia.camera.amba;

import com.selvitia.camera.core.SJCameraSettingItem;

import java.util.List;

/**
 * A named group of setting items (photo, video, settings) for the new UI.
 */
public class CameraModelCategory {
    private final String title;
    private final List<SJCameraSettingItem> settingItem;

    public CameraModelCategory(String title, List<SJCameraSettingItem> settingItem) {
        this.title = title;
        this.settingItem = settingItem;
    }

    public String getTitle() {
        return title;
    }

    public List<SJCameraSettingItem> getSettingItem() {
        return settingItem;
    }
}
