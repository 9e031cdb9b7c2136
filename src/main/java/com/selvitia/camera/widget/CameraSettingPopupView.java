/*
 * Shows a drawer of camera settings that slides in from the right, with a format action, an update
 * action, a system-type switch and a low-light switch. State passed to setLowLightMode and
 * setSystemType before the popup is built is applied in onCreate. updateLowLightMode and
 * updateSystemType change the views directly, so onCreate must have run first. Each click on one
 * of the four controls goes to the listener as an action code, and then the drawer closes.
 */
package com.selvitia.camera.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;

import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.TranslateAnimator;
import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.selvitia.camera.R;

public class CameraSettingPopupView extends DrawerPopupView implements View.OnClickListener {
    private SwitchButton styleSwitch, modelSwitch;
    private IActionClickCallBack listener;
    /**
     * Held until onCreate, because the switches do not exist before the layout is built.
     */
    private String mLowLightModeState;
    private String mSystemType;

    public CameraSettingPopupView(Context context) {
        super(context);
    }

    public void setListener(IActionClickCallBack listener) {
        this.listener = listener;
    }

    Space space;
    TextView lowLightText;

    @Override
    protected void onCreate() {
        super.onCreate();
        Log.e("tag", "CustomDrawerPopupView onCreate");
        space = findViewById(R.id.space);
        lowLightText = findViewById(R.id.text4);
        // Turns off drag-to-close on the drawer layout.
        drawerLayout.enableDrag = false;
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        styleSwitch = findViewById(R.id.style_switch);
        modelSwitch = findViewById(R.id.model_switch);
        findViewById(R.id.tv_format).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.model_switch).setOnClickListener(this);
        findViewById(R.id.style_switch).setOnClickListener(this);
        // Sets the spacer to half the screen width, so a 1080 px wide screen gives 540. The cast
        // holds only while the spacer's parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) space.getLayoutParams();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels / 2F);
        space.setLayoutParams(params);
        // Applies the stored states now that the views exist.
        updateLowLightMode(mLowLightModeState);
        updateSystemType(mSystemType);

    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return new TranslateAnimator(getPopupContentView(), PopupAnimation.TranslateAlphaFromRight);
    }


    public void setLowLightMode(String lowLightModeState) {
        mLowLightModeState = lowLightModeState;

    }

    public void setSystemType(String systemType) {
        mSystemType = systemType;
    }

    /**
     * 响应设备的自动低光模式状态切换
     */
    public void updateLowLightMode(String lowLightModeState) {
        // Only "enable" checks the switch and only "disable" shows OFF. Any other value, null
        // included, gives an unchecked switch with ON text. The same format string is filled with
        // OFF or ON.
        modelSwitch.setChecked(TextUtils.equals(lowLightModeState, "enable"));
        CharSequence format = getContext().getText(R.string.low_light_mode_off);
        if (TextUtils.equals(lowLightModeState, "disable")) {
            lowLightText.setText(String.format(format.toString(), "OFF"));
        } else {
            lowLightText.setText(String.format(format.toString(), "ON"));
        }
    }

    /**
     * 响应设备的制式切换
     */
    public void updateSystemType(String systemType) {
        // The switch is checked only for an exact, case-sensitive "PAL".
        styleSwitch.setChecked(TextUtils.equals(systemType, "PAL"));
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "CustomDrawerPopupView onShow");
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        Log.e("tag", "CustomDrawerPopupView onDismiss");
    }

    @Override
    public void onClick(View v) {
        // Action codes sent to the listener are 0 for format, 1 for update, 2 for the style switch
        // with its checked state, and 3 for the low-light switch with its checked state. The
        // second argument is always 0.
        switch (v.getId()) {
            case R.id.tv_format:
                if (listener != null) {
                    listener.onActionClick(0, 0);
                }

                break;
            case R.id.tv_update:
                if (listener != null) {
                    listener.onActionClick(1, 0);
                }
                break;

            case R.id.style_switch:
                if (listener != null) {
                    listener.onActionClick(2, 0, styleSwitch.isChecked());
                }
                break;
            case R.id.model_switch:
                // The label follows the switch at once, before the listener is told.
                CharSequence format = getContext().getText(R.string.low_light_mode_off);


                if (!modelSwitch.isChecked()) {
                    lowLightText.setText(String.format(format.toString(), "OFF"));
                } else {
                    lowLightText.setText(String.format(format.toString(), "ON"));
                }
                if (listener != null) {
                    listener.onActionClick(3, 0, modelSwitch.isChecked());
                }
                break;
        }
        // Runs after every click this view handles, so each action also closes the drawer.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_camera_setting;
    }
}
