/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * The options an XPopup.Builder collects and hands to the popup it builds. hasShadowBg,
 * popupAnimation and popupPosition change what is shown; the others are only kept.
 */
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnBackPressed = true;
    public boolean hasStatusBar = true;
    public boolean hasStatusBarShadow = false;
    public boolean hasNavigationBar = true;
    public boolean isDestroyOnDismiss = false;
    public PopupAnimation popupAnimation;
    public PopupPosition popupPosition;
}
