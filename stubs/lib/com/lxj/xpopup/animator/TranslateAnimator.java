/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * Slides the target view in from the right screen edge while fading it in
 * (PopupAnimation.TranslateAlphaFromRight, the only translate animation the app uses).
 */
package com.lxj.xpopup.animator;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

public class TranslateAnimator extends PopupAnimator {

    public TranslateAnimator(View target, PopupAnimation popupAnimation) {
        super(target, popupAnimation);
    }

    @Override
    public void initAnimator() {
        // Before the first layout the view has no width yet; the screen width is used then.
        int width = targetView.getWidth() > 0 ? targetView.getWidth()
                : targetView.getResources().getDisplayMetrics().widthPixels;
        targetView.setTranslationX(width);
        targetView.setAlpha(0f);
    }

    @Override
    public void animateShow() {
        targetView.animate().translationX(0f).alpha(1f).setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator()).start();
    }
}
