package com.selvitia.camera.widget;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * Warning shown before recording when less than one hour of recording time is left; its button
 * closes it.
 */
public class LowStorageView extends BasePopupView {

    public LowStorageView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_low_storage;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
