package com.selvitia.camera.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts to the default event bus.
 */
public class EventBusUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
