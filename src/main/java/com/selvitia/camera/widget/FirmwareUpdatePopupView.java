package com.selvitia.camera.widget;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.selvitia.camera.R;

/**
 * Firmware upload progress (0-100) shown while the new firmware is sent to the camera.
 */
public class FirmwareUpdatePopupView extends BasePopupView {
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private int mProgress;

    public FirmwareUpdatePopupView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_firmware_update;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mProgressBar = findViewById(R.id.pb_progress);
        mTvProgress = findViewById(R.id.tv_progress);
        // A progress given before the views existed is shown now.
        setProgress(mProgress);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        mTvProgress.setText(progress + "%");
    }
}
