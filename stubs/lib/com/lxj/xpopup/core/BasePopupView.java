/*
 * Stand-in for the XPopup library (com.lxj.xpopup, 2.x API), which no registry serves.
 * A small working popup: show() adds this view (a full-screen FrameLayout) to the content view
 * (android.R.id.content) of the Activity it was created with, and dismiss() removes it. On the
 * first show the layout of getImplLayoutId() is inflated into it (centred unless the layout
 * gives its own gravity) and onCreate() runs once; onShow() runs on every show and onDismiss()
 * on every dismiss. The show animation of getPopupAnimator() is played; dismiss is immediate.
 * Not done: touch-outside and back-key dismissal, status/navigation bar handling, destroying
 * on dismiss (those options are only kept).
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.ScaleAlphaAnimator;
import com.lxj.xpopup.animator.TranslateAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Dim colour behind a popup when hasShadowBg is on.
    private static final int SHADOW_BG_COLOR = Color.parseColor("#7F000000");

    /**
     * Options from XPopup.Builder; a popup built without one uses the defaults.
     */
    public PopupInfo popupInfo = new PopupInfo();

    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        // The popup covers the screen and takes the touches meant for the views under it.
        setClickable(true);
    }

    /**
     * The layout shown inside the popup; 0 for none.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Called once, on the first show, after the implementation layout is inflated.
     */
    protected void onCreate() {
    }

    /**
     * Called on every show, after the popup is on screen.
     */
    protected void onShow() {
    }

    /**
     * Called on every dismiss, after the popup is off screen.
     */
    protected void onDismiss() {
    }

    /**
     * The animation played on show; by default the one chosen with Builder.popupAnimation.
     */
    protected PopupAnimator getPopupAnimator() {
        PopupAnimation animation = popupInfo.popupAnimation;
        if (animation == null || getPopupContentView() == null) {
            return null;
        }
        switch (animation) {
            case ScaleAlphaFromCenter:
                return new ScaleAlphaAnimator(getPopupContentView(), animation);
            case TranslateAlphaFromRight:
                return new TranslateAnimator(getPopupContentView(), animation);
            default:
                return null;
        }
    }

    /**
     * The view holding the popup's content.
     */
    public View getPopupContentView() {
        return getChildAt(0);
    }

    /**
     * Inflates the implementation layout into this popup, centred unless it has a gravity.
     */
    protected void addInnerContent() {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            return;
        }
        View content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        if (params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        addView(content, params);
    }

    /**
     * Applies the options to the views; called on every show.
     */
    protected void initPopupContent() {
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg) ? Color.TRANSPARENT : SHADOW_BG_COLOR);
    }

    /**
     * Puts the popup on screen over its Activity. Does nothing if it is already showing; from
     * another thread the work is posted to the main thread.
     */
    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(this::show);
            return this;
        }
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("XPopup needs the Context of an Activity, got " + getContext());
        }
        ViewGroup decorContent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        decorContent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (!created) {
            created = true;
            addInnerContent();
            initPopupContent();
            onCreate();
        } else {
            initPopupContent();
        }
        PopupAnimator animator = getPopupAnimator();
        if (animator != null) {
            animator.initAnimator();
            animator.animateShow();
        }
        onShow();
        return this;
    }

    /**
     * Takes the popup off screen. Does nothing if it is not showing.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(this::dismiss);
            return;
        }
        if (!showing) {
            return;
        }
        showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
