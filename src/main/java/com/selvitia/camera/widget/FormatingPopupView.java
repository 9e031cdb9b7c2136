package com.selvitia.camera.widget;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * "Formatting the SD card…" popup with a spinner; the control screen closes it when the camera
 * answers.
 */
public class FormatingPopupView extends BasePopupView {

    public FormatingPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_formating;
    }
}
