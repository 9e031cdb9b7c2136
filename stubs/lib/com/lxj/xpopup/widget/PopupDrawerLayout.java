/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * The full-screen layer of a DrawerPopupView that holds the drawer. Drag-to-close is not
 * implemented; enableDrag is only kept (the app turns it off).
 */
package com.lxj.xpopup.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class PopupDrawerLayout extends FrameLayout {
    public boolean enableDrag = true;

    public PopupDrawerLayout(Context context) {
        super(context);
    }
}
