package com.selvitia.camera;

/**
 * App-wide constants.
 */
public class Constant {
    /**
     * Preference key: whether the connected-tips screen is shown before the control screen. It
     * defaults to true where it is read.
     */
    public static final String SHOW_CONNECTED_VIEW = "show_connected_view";
}
