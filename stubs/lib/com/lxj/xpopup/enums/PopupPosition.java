/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * The side a drawer popup opens from. Left is the default when none is given.
 */
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left,
    Right
}
