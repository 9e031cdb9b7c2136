/*
 * Holds integer message codes shared across the app, for a firmware download step and for
 * refreshing the settings view.
 */
package com.selvitia.camera.utils;

/**
 * @类简述：配置文件
 */
public class ConfFactory {

    // 升级固件-下载固件
    public static final int UPDATE_FIRMWARE_DOWNLOAD = 80;

    //刷新设置界面消息
    public static final int EVENT_UPDATE_CAMERA_SETTINGVIEW = 308;
    public static final int EVENT_UPDATE_CAMERA_SETTINGVIEW2 = 309;

}
