/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * Base of the show animations: initAnimator() puts the target view in its start state and
 * animateShow() animates it to its resting state. No dismiss animation (dismiss is immediate).
 */
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public abstract class PopupAnimator {
    // Length of the show animation, in ms.
    protected static final int DURATION = 360;

    public View targetView;
    public PopupAnimation popupAnimation;

    public PopupAnimator(View target, PopupAnimation popupAnimation) {
        this.targetView = target;
        this.popupAnimation = popupAnimation;
    }

    public abstract void initAnimator();

    public abstract void animateShow();
}
