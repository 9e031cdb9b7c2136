package com.selvitia.camera.utils;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * One popup is shared by the whole app. It is built with the Context passed, and later calls reuse
 * it only from the same screen; a dismissed popup is dropped.
 */
public class LoadingUtils {

    private static BasePopupView loading;


    public static void showLoading(Context context) {
        if (loading == null || loading.getContext() != context) {
            loading = new XPopup.Builder(context)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .hasShadowBg(false).hasStatusBar(false).hasStatusBarShadow(false)
                    .asLoading();
        }
        loading.show();
    }

    public static void stopLoading() {
        if (loading != null) {
            // Dismissed and dropped, so the screen it was built for is not kept.
            loading.dismiss();
            loading = null;
        }
    }

}
