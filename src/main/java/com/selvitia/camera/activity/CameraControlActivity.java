/*
 * Drives the live camera screen: it plays the camera's network preview stream, shows battery,
 * storage, low-light and recording-time indicators, and turns taps, zoom presses and seek-bar
 * moves into commands on the shared camera object taken from SJCamManager. initView reads the
 * current camera state once through syncCamera. From then on, onCameraEvent, onCameraBatteryChange
 * and the other OnCameraListener callbacks keep the widgets in step, starting once onResume
 * attaches the listener. The settings, format, firmware and disconnect popups report back through
 * onActionClick with an integer type code. The isVisiable flag is set in onResume and cleared in
 * onPause; it decides whether the preview restarts and whether the disconnect popup appears at
 * once or waits for the next resume.
 */
package com.selvitia.camera.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.selvitia.camera.R;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.amba.firmware.AmbFirmwareUpdate;
import com.selvitia.camera.amba.firmware.FirmwareInfoModel;
import com.selvitia.camera.amba.firmware.FirmwareUpdate;
import com.selvitia.camera.amba.firmware.FirmwareUpdateHelper;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCamera.CamEvent;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.StatusBarUtil;
import com.selvitia.camera.utils.TimeUtils;
import com.selvitia.camera.utils.ToastUtils;
import com.selvitia.camera.widget.CameraSettingPopupView;
import com.selvitia.camera.widget.ConnectionBreakView;
import com.selvitia.camera.widget.FirmwareUpdatePopupView;
import com.selvitia.camera.widget.FormatPopupView;
import com.selvitia.camera.widget.FormatingPopupView;
import com.selvitia.camera.widget.IActionClickCallBack;
import com.selvitia.camera.widget.LowBatteryView;
import com.selvitia.camera.widget.LowStorageView;
import com.selvitia.camera.widget.RecordView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Map;

import org.videolan.integrate.MediaView;

/**
 * Registered as the camera's OnCameraListener, as the EV seek bar's OnSeekChangeListener, and as
 * the IActionClickCallBack of the settings, format and disconnect popups.
 */
public class CameraControlActivity extends BaseActivity implements OnCameraListener, OnSeekChangeListener, IActionClickCallBack {
    @BindView(R.id.ss_video)
    MediaView mPlayer;
    @BindView(R.id.iv_close)
    ImageView closeView;
    @BindView(R.id.iv_take)
    RecordView takeView;
    @BindView(R.id.tv_time)
    TextView textTimeView;
    @BindView(R.id.iv_battery)
    ImageView imageBatteryView;
    @BindView(R.id.tv_battery)
    TextView textBatteryView;
    @BindView(R.id.iv_low_light)
    ImageView imageLowLightView;
    @BindView(R.id.iv_storage)
    ImageView imageStorageView;
    @BindView(R.id.tv_storage)
    TextView textStorageView;
    @BindView(R.id.listener)
    IndicatorSeekBar seekBar;
    @BindView(R.id.iv_media)
    ImageView imageMediaView;
    @BindView(R.id.tv_media)
    TextView tv_media;
    @BindView(R.id.iv_setting)
    ImageView imageSettingView;
    @BindView(R.id.tv_setting)
    TextView tv_setting;
    @BindView(R.id.pb_loading)
    ProgressBar mLoading;
    @BindView(R.id.iv_question)
    ImageView imageQuestionView;
    @BindView(R.id.text)
    TextView textView;
    @BindView(R.id.iv_zoom_in)
    ImageView imageZoomInView;
    @BindView(R.id.iv_zoom_out)
    ImageView imageZoomOutView;
    /**
     * Number of EV choices, cached in syncCamera; onSeeking uses it to turn a thumb position into
     * a reversed list index.
     */
    private int evListSize;
    /**
     * EV setting descriptor from the camera; onSeeking sends its cmd and list values, so
     * syncCamera must run before any seek is handled.
     */
    private SJCameraSettingItem evSettingItem;

    private SJCamera mCamera;
    private SJCamManager mCameraHelper;

    /**
     * Last reported battery percentage; it stays 0 until the first battery callback, so a record
     * tap before then shows the low-battery popup.
     */
    private int currentBatteryLevel = 0;
    /**
     * Free storage as freeTime / 3600 from the last STORAGE_INFO event; it is 0 until that event
     * arrives, which also triggers the low-storage popup on a record tap.
     */
    private int currentStorageLevel = 0;
    /**
     * Battery source from the last callback; the value "adapter" hides the percentage text both in
     * onCameraBatteryChange and in showView.
     */
    private String currentBatteryType;

    private ConnectionBreakView connectionBreakView;

    //隐藏和显示控件的状态
    private boolean showView = true;
    //EV调节的位置
    private int currentPosition = 0;
    /**
     * Set on connection loss; once set, each later onResume shows the disconnect popup again.
     */
    private boolean isWifiBreak = false;
    /**
     * True between onResume and onPause; gates preview restarts in startPlay and the immediate
     * display of the disconnect popup.
     */
    private boolean isVisiable;
    /**
     * Built once in initWifiBreakDialog and reused for every disconnect notice.
     */
    private BasePopupView disConnectedPop;
    private BasePopupView firmwareUpdatePop;//摄像机更新进度框

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_control;
    }

    @Override
    protected void initView() {
        super.initView();
        // Paired with the Disconnected event sent in onDestroy.
        Analytics.with(this).track("Camera Viewed", new Properties().putValue("Camera", "Connected"));
        StatusBarUtil.hideBottomUIMenu(this);
        // With no camera connected the screen closes at once, before any field or view is wired to
        // a null camera.
        if (!SJCamManager.hasCamera()) {
            finish();
            return;
        }
        mCamera = SJCamManager.getCamera();
        mCameraHelper = SJCamManager.getSjCamManager();
        // The disconnect popup must exist before onResume registers the listener, because
        // onCameraLostConnection only shows it when it is non-null.
        initWifiBreakDialog();
        syncCamera();
        // The loading spinner follows the player: it is hidden once frames play and shown again
        // when playback stops.
        mPlayer.setIStateLisenter(new MediaView.IStateLisenter() {
            @Override
            public void onPlaying() {
                showLoading(false);
            }

            @Override
            public void onPlayStop() {
                showLoading(true);
            }

            @Override
            public void onBufferReady() {

            }

            @Override
            public void onError() {

            }
        });
        mPlayer.playByNet(mCamera.getPreviewVideoUrl());
        // Tapping the preview flips showView and hides or shows the overlay controls and the EV
        // seek bar together.
        mPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView = !showView;
                showView(showView);
                showSeekBar(showView);
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        seekBar.setOnSeekChangeListener(this);
        // 按下开始变焦，抬起停止变焦
        imageZoomInView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                // Pressing zoom-in re-enables zoom-out. Releasing, or a cancelled touch, sends 0 to
                // stop zooming.
                case MotionEvent.ACTION_DOWN:
                    // Command 1 starts zoom-in; the release branch below sends 0 to stop it.
                    mCamera.zoom(1);
                    updateZoomOutState(false);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCamera.zoom(0);
                    break;
                default:
                    break;
            }
            // Returning true consumes the gesture, so this listener keeps receiving the UP or
            // CANCEL that stops the zoom.
            return true;
        });
        imageZoomOutView.setOnTouchListener((v, event) -> {
            // Mirror of the zoom-in handler: pressing re-enables zoom-in, releasing or a cancel
            // stops.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Command 2 is zoom-out, stopped by the same 0 as zoom-in.
                    mCamera.zoom(2);
                    updateZoomInState(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCamera.zoom(0);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * 同步相机当前状态到界面
     */
    private void syncCamera() {
        // The time label shows here only when the camera already reports a recording in progress.
        textTimeView.setVisibility(mCamera.isRecording() ? View.VISIBLE:View.GONE);
        // Only the exact mode string "enable" shows the low-light badge.
        imageLowLightView.setVisibility(TextUtils.equals(mCameraHelper.getLowLightMode(), "enable") ? View.VISIBLE : View.GONE);
        Map<String, String> map = mCameraHelper.getMap();
        String zoomInValue = map.get("zoom_in");
        String zoomOutValue = map.get("zoom_out");
        // A non-empty zoom_in or zoom_out entry in the camera's settings map marks that direction
        // as at its limit, so its button is shown selected and disabled.
        updateZoomInState(!TextUtils.isEmpty(zoomInValue));
        updateZoomOutState(!TextUtils.isEmpty(zoomOutValue));
        //调节进度条的位置
        evSettingItem = mCamera.getEVSettingItem();
        evListSize = evSettingItem.list.size();
        // The seek-bar position is one less than the index the item reports for the map's current
        // EV value; for example, index 4 gives position 3.
        currentPosition = evSettingItem.getCurrentIndex(map.get("EV")) - 1;
        seekBar.setProgress(currentPosition);
        // The record button mirrors the camera state; while recording, the settings, media, EV and
        // help controls are locked.
        takeView.setState(mCamera.isRecording() ? RecordView.State.RECORDING : RecordView.State.NORMAL);
        if (mCamera.isRecording()) {
            // Posted to the record view, so the locking runs after the current initialization pass
            // instead of immediately.
            takeView.post(() -> allControlWidgetEnable(false));
        }
    }

    /**
     * Dims and disables, or restores, the four controls that must not change while recording or
     * while the camera is busy; the close, zoom and record buttons are left alone.
     */
    private void allControlWidgetEnable(boolean enterble) {
        setViewEnable(imageSettingView, enterble);
        setViewEnable(imageMediaView, enterble);
        setViewEnable(seekBar, enterble);
        setViewEnable(imageQuestionView, enterble);
    }

    /**
     * true means zoom-in has reached its limit, so the button is selected and disabled; false
     * re-enables it.
     */
    private void updateZoomInState(boolean isZoomIn){
        imageZoomInView.setSelected(isZoomIn);
        imageZoomInView.setEnabled(!isZoomIn);

    }
    /**
     * Same rule for zoom-out: true selects and disables the button, false re-enables it.
     */
    private void updateZoomOutState(boolean isZoomOut) {
        imageZoomOutView.setSelected(isZoomOut);
        imageZoomOutView.setEnabled(!isZoomOut);
    }

    /**
     * 设置view 的不同状态
     */
    private void setViewEnable(View view, boolean state) {
        // Accepts null so callers need not check bound views.
        if (view == null) {
            return;
        }
        // Disabled views are drawn at half opacity as well as ignoring input.
        view.setAlpha(state ? 1f : 0.5f);
        view.setEnabled(state);
    }

    private void showLoading(boolean visible) {
        mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * The popup views are created on first use and kept; their BasePopupView wrappers are rebuilt
     * on each use in onActionClick, except the settings drawer wrapper.
     */
    private FormatingPopupView formatingPopupView;
    private BasePopupView formatingPop;

    private CameraSettingPopupView drawerPopupView;
    /**
     * Wrapper for the settings drawer, built with isDestroyOnDismiss(false) so that later taps
     * just show it again.
     */
    private BasePopupView dialog;
    private FirmwareUpdatePopupView updatePopupView;

    private FormatPopupView formatPopupView;

    @OnClick({R.id.iv_close, R.id.iv_take, R.id.iv_setting, R.id.tv_setting, R.id.iv_question, R.id.iv_media})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_take:
                //是否可以拍摄
                if (!takeView.isRecording()) {
                    // Low battery (50% or less) and low storage only raise warning popups; they do
                    // not stop the recording from starting.
                    if (currentBatteryLevel <= 50) {
                        new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).hasNavigationBar(false).hasStatusBarShadow(false).asCustom(new LowBatteryView(this)).show();
                    }
                    if (currentStorageLevel < 1) {
                        new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).hasNavigationBar(false).hasStatusBarShadow(false).asCustom(new LowStorageView(this)).show();
                    }
                }
                // The button state is flipped first and then read back, so starTake is true when
                // this tap starts recording and false when it stops it.
                takeView.setState(takeView.isRecording() ? RecordView.State.NORMAL : RecordView.State.RECORDING);
                boolean starTake = takeView.isRecording();
                mCamera.shutter(starTake, null);
                break;
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.iv_question:
                Intent intent = new Intent(this, ShowConnectedTipActivity.class);
                // Tells the tip screen which activity opened it, by simple class name.
                intent.putExtra(HelpActivity.EX_FROM, getClass().getSimpleName());
                toActivity(intent);
                break;
            case R.id.iv_media:
                toActivity(MediaLibActivity.class);
                break;
            case R.id.iv_setting:
            case R.id.tv_setting:
                // The drawer reads the low-light mode and system type only when first built, so
                // values changed later are not pushed to it here.
                if (drawerPopupView == null) {
                    drawerPopupView = new CameraSettingPopupView(this);
                    drawerPopupView.setListener(this);
                    drawerPopupView.setLowLightMode(mCameraHelper.getLowLightMode());
                    drawerPopupView.setSystemType(mCameraHelper.getSystemType());
                }
                if (dialog == null) {
                    dialog = new XPopup.Builder(this).isDestroyOnDismiss(false).popupPosition(PopupPosition.Right).hasShadowBg(false).hasStatusBar(false).hasNavigationBar(false).hasStatusBarShadow(false).asCustom(drawerPopupView).show();
                } else {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCamera stays null when initView closed the screen for lack of a camera, so each camera
        // call is guarded.
        if (mCamera != null) {
            mCamera.onResume();
            // Registering here means camera callbacks begin only once the screen is in the
            // foreground.
            mCamera.setCameraListener(this);
            mCamera.startCameraEventlistener();//开启相机事件监听
        }
        isVisiable = true;
        // A disconnect that happened while paused was only recorded, so the popup is shown now
        // that the screen is visible.
        if (isWifiBreak && disConnectedPop != null) {
            disConnectedPop.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.onPause();
        }
        isVisiable = false;
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared camera manager and drops the local reference; the analytics event
        // pairs with the Connected event in initView.
        SJCamManager.release();
        mCamera = null;
        Analytics.with(this).track("Camera Viewed", new Properties().putValue("Camera", "Disconnected"));
        super.onDestroy();
    }

    //-----------------------------------------------------------------
    //设备电池电量变化时
    @Override
    public void onCameraBatteryChange(String batteryType, int power) {
        // Stores the level used by the record-tap low-battery check and the battery type used by
        // showView.
        currentBatteryLevel = power;
        currentBatteryType = batteryType;
        // On "adapter" the charging icon is shown and the percentage is hidden; otherwise power
        // chooses the icon band, so 30 falls into the 50 band and 96 shows full.
        if (TextUtils.equals(batteryType, "adapter")) {//充电状态
            imageBatteryView.setImageResource(R.mipmap.battery_charge);
            textBatteryView.setSelected(false);
            textBatteryView.setVisibility(View.GONE);
        } else {//电池状态
            if (power <= 5) {
                imageBatteryView.setImageResource(R.mipmap.battery_empty);
                // At 25% or below, both icon and text are marked selected; above 25% they are
                // unselected.
                imageBatteryView.setSelected(true);
                textBatteryView.setSelected(true);
                textBatteryView.setVisibility(View.VISIBLE);
            } else if (power <= 25) {
                imageBatteryView.setImageResource(R.mipmap.battery_25);
                imageBatteryView.setSelected(true);
                textBatteryView.setSelected(true);
                textBatteryView.setVisibility(View.VISIBLE);
            } else if (power <= 50) {
                imageBatteryView.setImageResource(R.mipmap.battery_50);
                imageBatteryView.setSelected(false);
                textBatteryView.setSelected(false);
                textBatteryView.setVisibility(View.VISIBLE);
            } else if (power <= 95) {
                imageBatteryView.setImageResource(R.mipmap.battery_75);
                imageBatteryView.setSelected(false);
                textBatteryView.setSelected(false);
                textBatteryView.setVisibility(View.VISIBLE);
            } else if (power > 95) {
                imageBatteryView.setImageResource(R.mipmap.battery_full);
                imageBatteryView.setSelected(false);
                textBatteryView.setSelected(false);
                textBatteryView.setVisibility(View.VISIBLE);
            }
        }
        // The text is set even while charging, though it stays hidden there.
        textBatteryView.setText(power + "%");
    }

    //连接断开--------------------------------------------------
    @Override
    public void onCameraLostConnection() {
        // Remembered so that onResume can show the popup if the loss happened while paused.
        isWifiBreak = true;
        if (mPlayer != null) {
            mPlayer.setWifiBreak(true);
        }
        if (isVisiable && disConnectedPop != null) {
            disConnectedPop.show();
        }
    }

    private void initWifiBreakDialog() {
        if (connectionBreakView == null) {
            connectionBreakView = new ConnectionBreakView(this);
            connectionBreakView.setListener(this);
        }
        // Only configured here, not shown; onCameraLostConnection and onResume call show on it.
        disConnectedPop = new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).hasNavigationBar(false).hasStatusBarShadow(false).asCustom(connectionBreakView);

    }

    @Override
    public void onCameraRecordTime(String time) {
        // Each tick re-shows the label, so the time reappears even after showView hid it.
        textTimeView.setVisibility(View.VISIBLE);
        textTimeView.setText(time);

    }

    /**
     * 相机状态回调
     */
    @Override
    public void onCameraEvent(int cmdId, Bundle msg) {
        switch (cmdId) {
            // A full card resets the record button, unlocks the controls and hides the timer, and
            // returns instead of breaking.
            case CamEvent.STORAGE_RUNOUT://容量满
                ToastUtils.show(this, R.string.storage_runout);
                takeView.setState(RecordView.State.NORMAL);
                allControlWidgetEnable(true);
                textTimeView.setVisibility(View.GONE);
                return;

            case CamEvent.STORAGE_INFO://剩余容量更新
                // The update is skipped when the bundle is null or has no percentage; the
                // percentage string itself is never displayed, only the formatted freeTime.
                if (msg != null) {
                    String percent = msg.getString("percentage", "");
                    int freeTime = msg.getInt("freeTime", 0);
                    if (TextUtils.isEmpty(percent)) {
                        return;
                    }
                    String timeStr = TimeUtils.generateTime(freeTime);
                    // Below 1800 the storage icon and text are marked selected; for example,
                    // freeTime 3000 is not selected but gives a storage level of 3000 / 3600 = 0,
                    // so the next record tap still warns.
                    textStorageView.setSelected(freeTime < 1800);
                    imageStorageView.setSelected(freeTime < 1800);
                    textStorageView.setText(timeStr);
                    currentStorageLevel = freeTime / 3600;
                }
                break;
            case CamEvent.EV://EV改变
                // The camera's EV index is mirrored onto the reversed seek bar: with 7 entries,
                // param 2 gives position 7 - 2 - 1 = 4. This branch expects msg to be non-null.
                String value = msg.getString("param");
                if (!TextUtils.isEmpty(value)) {
                    int position = Integer.parseInt(value);
                    currentPosition = evSettingItem.list.size() - position - 1;
                    seekBar.setProgress(currentPosition);
                }
                break;
            case CamEvent.ZOOM_IN_DISABLE:
                // The camera reports the zoom-in limit, so the button is locked and 0 is sent to
                // stop any zoom still in progress.
                updateZoomInState(true);
                mCamera.zoom(0);
                break;
            case CamEvent.ZOOM_OUT_DISABLE:
                updateZoomOutState(true);
                mCamera.zoom(0);
                break;

            case CamEvent.RECORD_STOP:
                //倒计时结束
                textTimeView.setVisibility(View.GONE);
                // The recording length is logged from the label text before the label is reset to
                // zero.
                Analytics.with(this).screen("Camera Viewed", new Properties().putValue("Record Length", textTimeView.getText().toString()));
                textTimeView.setText("00:00:00");
                allControlWidgetEnable(true);
                clearData();
            // RECORD_STOP falls through to here after clearing data; the cmdId test is false for
            // it, so it continues to VIDEO_STREAM_REFRESH and restarts the preview, while a real
            // RECORD_START breaks inside the if.
            case CamEvent.RECORD_START:
                if (cmdId == CamEvent.RECORD_START) {
                    Analytics.with(this).track("Camera Viewed", new Properties().putValue("Camera", "Start Record"));
                    //倒计时开始
                    textTimeView.setVisibility(View.VISIBLE);
                    allControlWidgetEnable(false);
                    break;
                }
            case CamEvent.VIDEO_STREAM_REFRESH:
                //开启播放
                Console.log("刷新视频。。。");
                // startPlay does nothing unless the screen is visible.
                startPlay();
                break;
            case CamEvent.LOW_LIGHT://低光模式状态
                // The low-light badge appears only when the event says "enable" and the overlay is
                // currently shown.
                boolean show = showView && TextUtils.equals(msg.getString("param"), "enable");
                imageLowLightView.setVisibility(show?View.VISIBLE:View.GONE);
                break;
            // A busy camera or an open camera menu locks the same four controls as recording; IDLE
            // or MENU_OFF unlock them.
            case CamEvent.BUSY:
            case CamEvent.MENU_ON:
                allControlWidgetEnable(false);
                break;
            case CamEvent.IDLE:
            case CamEvent.MENU_OFF:
                allControlWidgetEnable(true);
                break;
            // A camera reset returns to the main screen and closes this one.
            case CamEvent.RESET_CAMERA:
                Intent intent = new Intent(this, XMainActivity.class);
                startActivity(intent);
                finish();
                break;
            // A failed shutter shows an SD-card tip and unlocks the controls; the record button
            // state is not changed here.
            case CamEvent.SHUTTER_ACTION_ERROR:
                ToastUtils.show(this, R.string.camcore_tip_check_sdcard);
                allControlWidgetEnable(true);
                break;
            case CamEvent.PREVIEW_VIDEO_STOP:
                stopPlay();
                break;
            default:
                break;
        }
    }

    //清除相机数据
    private void clearData() {
        // Requires the camera to be an AmbaCamera; the cast throws for any other SJCamera
        // implementation.
        if (mCamera != null) {
            ((AmbaCamera) mCamera).clearData();
        }
    }



    /**
     * 开始播放
     */
    private void startPlay() {
        if (mPlayer == null) {
            return;
        }
        // Playback starts only while the screen is visible; a refresh that arrives while paused is
        // ignored here.
        if (isVisiable) {
            mPlayer.playByNet(mCamera.getPreviewVideoUrl());
        }

    }


    @Override
    public void onSeeking(SeekParams seekParams) {
        // Acts only when the thumb actually moved; currentPosition is updated either way at the
        // end.
        if (currentPosition != seekParams.thumbPosition) {
            // The preview stops while the new EV is sent and restarts on either a success or an
            // error reply.
            mPlayer.stop();
            // Seek positions run opposite to list order: with 7 entries, thumb 0 picks index 6 and
            // thumb 6 picks index 0.
            int index = evListSize - seekParams.thumbPosition - 1;
            mCamera.setting(evSettingItem.cmd, evSettingItem.list.get(index).value, new SJCamResponseListener<SJCamResponse>() {
                @Override
                public void onResponseSuccess(SJCamResponse response) {
                    // index is captured by the callback, so the tip shows the value that was
                    // actually sent.
                    showTips("EV: " + evSettingItem.list.get(index).value);
                    startPlay();
                }

                @Override
                public void onResponseError() {
                    startPlay();
                }
            });
        }
        currentPosition = seekParams.thumbPosition;
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        // Hides the overlay, though not the seek bar itself, while the thumb is dragged, and
        // restores it on release.
        showView(false);
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        showView(true);
    }

    /**
     * 显示调节tips
     *
     * @param tip 调节进度
     */
    private void showTips(String tip) {
        // The label is made visible, then faded in and back out over 2000 ms; it ends fully
        // transparent but still VISIBLE, and each call restarts from alpha 0.
        textView.setVisibility(View.VISIBLE);
        textView.setText(tip);
        // 创建ObjectAnimator对象
        ObjectAnimator o = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f, 0f);
        // 创建一个Accelerate/Decelerate动画插入器来确定补间动画中的动画更改率作为进度上的函数
        o.setInterpolator(new AccelerateDecelerateInterpolator());
        // 创建动画集对象
        AnimatorSet set = new AnimatorSet();
        set.setDuration(2000);
        // 设置动画集的播放列表
        set.play(o);
        set.start();
    }

    /**
     * Shows or hides every overlay control except the seek bar; the battery text, low-light badge
     * and timer each add their own condition.
     */
    private void showView(boolean show) {
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageBatteryView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The percentage stays hidden while on the adapter, even when the overlay is shown.
        textBatteryView.setVisibility(show && !TextUtils.equals(currentBatteryType, "adapter") ? View.VISIBLE : View.GONE);
        imageStorageView.setVisibility(show ? View.VISIBLE : View.GONE);
        textStorageView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageZoomInView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageZoomOutView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageQuestionView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageMediaView.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_media.setVisibility(show ? View.VISIBLE : View.GONE);
        takeView.setVisibility(show ? View.VISIBLE : View.GONE);
        imageSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_setting.setVisibility(show ? View.VISIBLE : View.GONE);
        imageLowLightView.setVisibility(show && TextUtils.equals(mCameraHelper.getLowLightMode(), "enable") ? View.VISIBLE : View.GONE);
        // The timer is shown only with the overlay and only while the player is playing.
        textTimeView.setVisibility(!show || !mPlayer.isPlaying() ? View.GONE : View.VISIBLE);
    }

    private void showSeekBar(boolean show) {
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Created fresh for each firmware check that finds an update.
     */
    private AmbFirmwareUpdate firmwareUpdate;
    private FirmwareInfoModel mFirmwareInfoModel;

    /**
     * Dispatches popup actions by type: 0 opens the format confirmation, 1 checks for firmware, 2
     * sets PAL or NTSC, 3 toggles low-light, 4 formats the SD card and 5 leaves after a
     * disconnect; other codes are ignored.
     */
    @Override
    public void onActionClick(int type, int state, Object... value) {
        switch (type) {
            case 0:
                if (formatPopupView == null) {
                    formatPopupView = new FormatPopupView(this);
                    formatPopupView.setListener(this);
                }
                new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).hasNavigationBar(false).hasStatusBarShadow(false).asCustom(formatPopupView).show();
                break;
            case 1:
                if (updatePopupView == null) {
                    updatePopupView = new FirmwareUpdatePopupView(this);
                }
                // The wrapper is built before the check so that checkFWupdate can show it; the
                // back key cannot dismiss it during an update.
                firmwareUpdatePop = new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).dismissOnBackPressed(false).hasStatusBarShadow(false).asCustom(updatePopupView);
                //先来检查有不有更新
                checkFWupdate(mCamera.getSCameraInfo().getCameraModel(), mCamera.getSCameraInfo().getFirVersion());
                break;
            case 2:
                if (value != null) {
                    // Types 2 and 3 expect value[0] to be a Boolean.
                    boolean isPal = (boolean) value[0];
                    mCamera.setStorageStyle(isPal ? "PAL" : "NTSC");
                }
                break;
            case 3:
                if (value != null) {
                    boolean isOpen = (boolean) value[0];
                    imageLowLightView.setVisibility(isOpen?View.VISIBLE:View.GONE);
                    // The badge is updated locally before the command is sent, without waiting for
                    // a reply.
                    mCamera.setLowLightModel(isOpen);
                }
                break;
            case 4:
                if (formatingPopupView == null) formatingPopupView = new FormatingPopupView(this);
                formatingPop = new XPopup.Builder(this).popupAnimation(PopupAnimation.ScaleAlphaFromCenter).hasShadowBg(false).hasStatusBar(false).hasStatusBarShadow(false).asCustom(formatingPopupView);
                // The progress popup stays up until the format call answers; it is dismissed on
                // success or error, and only success clears the cached camera data.
                formatingPop.show();
                mCamera.formatCameraSDCard(new SJCamResponseListener<SJCamResponse>() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        if (formatingPop != null) {
                            formatingPop.dismiss();
                        }

                        clearData();
                    }

                    @Override
                    public void onResponseError() {
                        if (formatingPop != null) {
                            formatingPop.dismiss();
                        }
                    }
                });
                break;
            case 5:
                if (disConnectedPop != null) {
                    disConnectedPop.dismiss();
                }
                // Dismisses the disconnect popup, then runs the normal back action.
                onBackPressed();
                break;
        }
    }

    private void checkFWupdate(String model, String version) {
        // With no model or version the method returns silently, with no toast and no popup.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(version)) {
            return;
        }
        // A null result means no update applies, which is reported with a toast.
        mFirmwareInfoModel = new FirmwareUpdateHelper(this).checkFirmwareUpdate(model, version);
        if (mFirmwareInfoModel == null) {
            ToastUtils.show(this, getString(R.string.no_firmware));
            return;
        }
        // The progress popup is shown before the upload starts, so progress callbacks have
        // something to update.
        firmwareUpdatePop.show();
        firmwareUpdate = new AmbFirmwareUpdate(this, mCamera);
        firmwareUpdate.setOnFirmwareUpdateListener(new FirmwareUpdate.OnFirmwareUpdateListener() {
            @Override
            public void onFwStart() {

            }

            @Override
            public void onFwSuccess() {

            }

            @Override
            public void onFwFail(int code) {
                // Battery and space failures get specific messages, the three generic failure
                // codes show the raw code, and any other code shows nothing.
                switch (code) {
                    case FirmwareUpdate.CODE_BATTERY_LOW:
                        ToastUtils.show(CameraControlActivity.this, getString(R.string.fw_update_low_battery));
                        break;
                    case FirmwareUpdate.CODE_SPACE_LOW:
                        ToastUtils.show(CameraControlActivity.this, getString(R.string.fw_update_not_sdcard));
                        break;
                    case FirmwareUpdate.CODE_FAIL:
                    case FirmwareUpdate.CODE_UPDATE_FIAL:
                    case FirmwareUpdate.CODE_UPDATE_ERROR:
                        ToastUtils.show(CameraControlActivity.this, "error " + code);
                        break;
                }
            }

            @Override
            public void onFwFinish() {
                //完成
                if (firmwareUpdatePop != null) {
                    // Both the overall finish and the upload finish dismiss the popup, so
                    // whichever arrives first closes it.
                    firmwareUpdatePop.dismiss();
                }
            }

            @Override
            public void onFwUploadProgress(int present) {
                //上传进度显示
                if (updatePopupView != null) {
                    // present is passed straight to the popup as its progress value.
                    updatePopupView.setProgress(present);
                }
            }

            @Override
            public void onFwUploadFinish() {
                //上传完成
                if (firmwareUpdatePop != null) {
                    firmwareUpdatePop.dismiss();
                }
            }
        });
        firmwareUpdate.upload(mFirmwareInfoModel);
    }

    /**
     * Resolution and mode changes need no UI update on this screen.
     */
    @Override
    public void onCameraResolutionChange() {

    }

    @Override
    public void onCameraModeChange() {

    }
}
