/*
 * Popup over the lost-connection layout whose confirm button passes action 5 with position 0 to
 * the listener set by setListener. With no listener set the tap does nothing, and the button does
 * not dismiss the popup itself.
 */
package com.selvitia.camera.widget;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * "Camera connection lost" popup; its button reports action 5 so the screen can close.
 */
public class ConnectionBreakView extends BasePopupView {
    private IActionClickCallBack listener;

    public ConnectionBreakView(Context context) {
        super(context);
    }

    public void setListener(IActionClickCallBack listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_connection_break;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(5, 0);
            }
        });
    }
}
