/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * Grows the target view from its centre while fading it in (PopupAnimation.ScaleAlphaFromCenter).
 */
package com.lxj.xpopup.animator;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

public class ScaleAlphaAnimator extends PopupAnimator {
    private static final float START_SCALE = 0.75f;

    public ScaleAlphaAnimator(View target, PopupAnimation popupAnimation) {
        super(target, popupAnimation);
    }

    @Override
    public void initAnimator() {
        // Scaling pivots on the view's centre by default.
        targetView.setScaleX(START_SCALE);
        targetView.setScaleY(START_SCALE);
        targetView.setAlpha(0f);
    }

    @Override
    public void animateShow() {
        targetView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator(1f)).start();
    }
}
