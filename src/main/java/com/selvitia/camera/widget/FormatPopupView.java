package com.selvitia.camera.widget;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * Asks to confirm formatting the SD card: confirm closes the popup and reports action 4, cancel
 * only closes it.
 */
public class FormatPopupView extends BasePopupView {
    private IActionClickCallBack listener;

    public FormatPopupView(Context context) {
        super(context);
    }

    public void setListener(IActionClickCallBack listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_format;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onActionClick(4, 0);
            }
        });
    }
}
