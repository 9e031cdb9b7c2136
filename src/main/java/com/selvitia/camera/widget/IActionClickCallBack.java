package com.selvitia.camera.widget;

/**
 * Action callback shared by popups and adapters. type is the action code, position the item it
 * concerns (0 when none), values any extra data (e.g. a switch's new Boolean state).
 */
public interface IActionClickCallBack {

    void onActionClick(int type, int position, Object... values);
}
