/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * A popup whose content sits against the left or right screen edge (Builder.popupPosition,
 * left by default), full height, inside a PopupDrawerLayout. Showing and the lifecycle are
 * those of BasePopupView; dragging the drawer is not implemented.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.widget.PopupDrawerLayout;

public class DrawerPopupView extends BasePopupView {
    protected PopupDrawerLayout drawerLayout;
    protected FrameLayout drawerContentContainer;

    public DrawerPopupView(Context context) {
        super(context);
        drawerLayout = new PopupDrawerLayout(context);
        drawerContentContainer = new FrameLayout(context);
        drawerLayout.addView(drawerContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        addView(drawerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the implementation layout into the drawer.
     */
    @Override
    protected void addInnerContent() {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            return;
        }
        View content = LayoutInflater.from(getContext()).inflate(layoutId, drawerContentContainer, false);
        drawerContentContainer.addView(content);
    }

    /**
     * Puts the drawer on the side chosen with Builder.popupPosition.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawerContentContainer.getLayoutParams();
        params.gravity = popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        drawerContentContainer.setLayoutParams(params);
    }
}
