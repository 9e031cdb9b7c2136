package com.selvitia.camera.widget;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * Warning shown before recording when the camera battery is at or below 50 %; its button closes it.
 */
public class LowBatteryView extends BasePopupView {

    public LowBatteryView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_low_battery;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
