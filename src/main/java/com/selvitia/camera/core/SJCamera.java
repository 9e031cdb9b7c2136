/*
 * Base class that keeps the camera-independent state of a connected camera: the parsed setting
 * items and their categories, the current mode and recording flag, the photo models, and the
 * listeners that carry camera changes to the app. Chip-specific subclasses implement the abstract
 * commands and feed camera replies back through the protected sync methods, which update the
 * setting items or forward to the single OnCameraListener. setCameraParams or setCameraParams2 has
 * to run first, because the resolution and setting lookups all search the item list those calls
 * fill. The chip in use is decided by a static Wi-Fi peer check shared by all instances.
 */
package com.selvitia.camera.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.amba.CameraModelCategory;
import com.selvitia.camera.core.callback.OnCameraDisconnectListener;
import com.selvitia.camera.core.callback.OnCameraListener;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.OnRefreshCameraConfigListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.core.params.CameraParamModel;
import com.selvitia.camera.core.params.CameraParamPresenter;
import com.selvitia.camera.core.params.ParamInterceptor;
import com.selvitia.camera.model.MFEvent;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.ConfFactory;
import com.selvitia.camera.utils.EventBusUtils;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.PreferencesUtils;
import com.selvitia.camera.utils.SJCamTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract sports camera; gives the upper layers one common interface for all camera chips.
 */
public abstract class SJCamera {
    /**
     * Both intervals are 1000 * 5 = 5000 milliseconds.
     */
    public static final int BATTERY_STATE_TIME = 1000 * 5;
    public static final int STORAGE_STATE_TIME = 1000 * 5;

    /**
     * Host constants compared against the Wi-Fi peer IP; isConnectionCamWifi compares only against
     * AMBAHOST.
     */
    public static final String AMBAHOST = "192.168.42.1";
    public static final String ALLWINNERHOST = "192.168.100.1";
    public static final String LYHOST = "192.168.1.254";

	private static final String TAG = SJCamera.class.getSimpleName();


    /**
     * Codes passed as the event argument of sendCamEvent to OnCameraListener.onCameraEvent. The
     * values are not grouped in order (1 to 9, then 24 to 33, then 10 to 19, then 99), so a new
     * code must be checked against all of them.
     */
    public static interface CamEvent {
        int RECORD_START = 1;
        int RECORD_STOP = 2;
        int CAPTURE_START = 3;
        int CAPTURE_STOP = 4;
        int RECORD_TIMELAPSE_START = 5;
        int RECORD_TIMELAPSE_STOP = 6;
        int CAPTURE_TIMELAPSE_START = 7;
        int CAPTURE_TIMELAPSE_STOP = 8;
        // tells the UI to fetch the video stream again
        int VIDEO_STREAM_REFRESH = 9;
        int CAPTURE_SHOOT_START = 24;
        int CAPTURE_SHOOT_STOP = 25;
        int START_VIDEO_CAPTURE = 26;
        int STOP_VIDEO_CAPTURE = 27;
        int LOW_LIGHT = 28;
        int STORAGE_TYPE = 29;
        int STORAGE_INFO = 30;
        int ZOOM_IN_DISABLE = 31;
        int ZOOM_OUT_DISABLE = 32;
        int EV = 33;


        int CAMERA_MODEL_CHANGE = 10;
        int STORAGE_RUNOUT = 11;
        int MENU_ON = 12;
        int MENU_OFF = 13;
        int BUSY = 14;
        int IDLE = 15;
        int SHUTTER_ACTION_ERROR = 16;
        int PREVIEW_VIDEO_STOP = 17;
        int RESET_CAMERA = 18;
        int SYNC_CONFIG_FINISH = 19;

        int EVENT_UPDATE=99;
    }

    /**
     * Values stored in the static sCurrentChip; NOT (-1) means the Wi-Fi check found no camera.
     */
    public static interface CamChip {
        int AMB = 1;
        int LY = 2;
        int ALLWINNER = 3;
        int NOT = -1;
    }

    /**
     * Values held in mCamMode; only CAPTURE, CAPTURE_TIMELAPSE, RECORD and RECORD_TIMELAPSE map to
     * a resolution item in getCurrentResolution and getResolution, and every other mode gives null
     * there.
     */
    public static interface CamMode {
        int CAPTURE = 0;
        int RECORD = 1;
        int PLAYBACK = 2;
        int RECORD_TIMELAPSE = 3;
        int CAPTURE_TIMELAPSE = 4;
        int SHOOT_CAPTURE = 5;
        int CAMERA_MODEL_CAPTURE_SHOOT=6;
        int CAMERA_MODEL_SLOW_REC=8;
        int CAMERA_MODEL_CAPTURE_RECORD=9;
        int CAMERA_MODEL_CAR=10;
        int CAMERA_MODEL_LIVE=11;
    }
    public static enum MediaType {
        PHOTO, VIDEO, ALL
    }

    /** Setting items shown in the UI */
    protected List<SJCameraSettingItem> mSettingItems;

    /**
     * Categories built by setCameraParams2; they are kept apart from mSettingItems, so the sync
     * methods, which search only mSettingItems, do not update them.
     */
    private List<CameraModelCategory> cameraModelCategories;

    /** Resolution items for photo, video and time-lapse video */
    protected SJCameraSettingItem mImageResolution, mVideoResolution,mTlVideoResolution;
    /**
     * Static, so it is shared by all instances and rewritten by every isConnectionCamWifi call.
     */
    private static int sCurrentChip;
    private boolean isRecording = false;

    /**
     * Stays CAPTURE until syncCamMode stores another mode.
     */
    private int mCamMode = CamMode.CAPTURE;
    /**
     * Command lists recorded by the single-key syncSettingCmd and replayed by syncSettingCmdNewUI;
     * a repeated key overwrites its entry and nothing in this class clears the map.
     */
    private HashMap<String, List<String>> mCmdMap = new HashMap<>();
    private OnCameraListener mCameraListener;
    private OnRefreshCameraConfigListener mConfigListener;
    private boolean isPreviewVideo;
    /**
     * Created lazily by addCameraDisconnectListener and set back to null after
     * syncCameraLostConnection has fired the listeners.
     */
    private List<OnCameraDisconnectListener> mDisconnectListeners;
    private boolean isPanoramCam;
    private boolean isDebug;
    /**
     * getPhotoData returns this same instance, so a caller holding it sees later setPhotoData and
     * removePhoto changes.
     */
    private ArrayList<MediaModel> mPhotoData = new ArrayList<>();

    public void refreshCameraConfig() {
    }

    public void setCameraListener(OnCameraListener cameraListener) {
        mCameraListener = cameraListener;
    }

    /**
     * @param models
     */
    public void setPhotoData(List<MediaModel> models) {
        // Clears before copying, so a null models list throws NullPointerException after the old
        // contents are already gone.
        mPhotoData.clear();
        mPhotoData.addAll(models);
    }

    public ArrayList<MediaModel> getPhotoData() {
        return mPhotoData;
    }

    public void removePhoto(MediaModel model) {
        // List.remove drops only the first element equal to model by equals.
        if (mPhotoData.contains(model))
            mPhotoData.remove(model);
    }
    /**
     * Passes the camera battery state on to the app.
     *
     * @param batteryType
     * @param level
     */
    protected void syncCameraBatteryChange(String batteryType, int level) {
        if (hasCameraListener()) {
            mCameraListener.onCameraBatteryChange(batteryType, level);
        }
    }

    protected void syncCameraResolutionChange() {
        if (hasCameraListener()) {
            mCameraListener.onCameraResolutionChange();
        }
    }

    protected void syncCameraModeChange() {
        if (hasCameraListener()) {
            mCameraListener.onCameraModeChange();
        }
    }

    /**
     * Notifies all disconnect listeners (newest first), drops them, then tells the camera listener.
     */
    protected void syncCameraLostConnection() {
        if (mDisconnectListeners != null && mDisconnectListeners.size() > 0) {
            // An index loop instead of an iterator, so a listener that removes itself during its
            // callback does not cause a ConcurrentModificationException.
            for (int i = mDisconnectListeners.size() - 1; i >= 0; i--) {
                mDisconnectListeners.get(i).onCameraDisconnectListener();
            }
            // Clearing and dropping the list means each registered listener is called at most once
            // per loss; listeners added afterwards go into a fresh list.
            mDisconnectListeners.clear();
            mDisconnectListeners = null;
        }
        if (hasCameraListener()) {
            mCameraListener.onCameraLostConnection();
        }
    }

    protected void syncCameraRecordTime(String recordTime) {
        if (hasCameraListener()) {
            mCameraListener.onCameraRecordTime(recordTime);
        }
    }

    /**
     * @param listener
     */
    public void removeCameraDisconnectListener(OnCameraDisconnectListener listener) {
        if (mDisconnectListeners != null) {
            mDisconnectListeners.remove(listener);
        }
    }

    /**
     * @param listener
     */
    public void addCameraDisconnectListener(OnCameraDisconnectListener listener) {
        if (mDisconnectListeners == null) {
            mDisconnectListeners = new ArrayList<>();
        }
        mDisconnectListeners.add(listener);
    }

    /**
     * Guard used by every sync and send method; after release() nulls the listener, those calls do
     * nothing.
     */
    protected boolean hasCameraListener() {
        return mCameraListener != null;
    }

    /**
     * extras may be null; the one-argument overload always passes null.
     */
    protected void sendCamEvent(int event, Bundle extras) {
        if (hasCameraListener()) {
            mCameraListener.onCameraEvent(event, extras);
        }
    }

    protected void sendCamEvent(int event) {
        sendCamEvent(event, null);
    }

    /**
     * Checks whether the connected Wi-Fi belongs to a camera.
     *
     * @param context
     * @return
     */
    public static boolean isConnectionCamWifi(Context context) {
        // A matching peer sets sCurrentChip to AMB and returns true; Wi-Fi off or any other peer
        // address sets NOT and returns false.
        if (SJCamTools.isWifiOpened(context)) {
            String remoteIP = SJCamTools.getWifiRemoteIp(context);
            if (TextUtils.equals(remoteIP, AMBAHOST)) {
                sCurrentChip = CamChip.AMB;
                return true;
            }
        }
        sCurrentChip = CamChip.NOT;
        return false;
    }

    /**
     * @param context
     * @return
     */
    public static boolean isAMbACamera(Context context) {
        // Re-runs the Wi-Fi check first so the comparison uses the current connection, not a stale
        // static value.
        isConnectionCamWifi(context);
        return sCurrentChip == CamChip.AMB;
    }

    public static boolean isLYCamera(Context context) {
        isConnectionCamWifi(context);
        return sCurrentChip == CamChip.LY;
    }

    public static boolean isAllwinnerCamera(Context context) {
        isConnectionCamWifi(context);
        return sCurrentChip == CamChip.ALLWINNER;
    }

    /** Loads the setting items for the given camera model. */
    public List<SJCameraSettingItem> setCameraParams(Context context, CameraInfoModel cameraInfo, ParamInterceptor mInterceptor) {
        // For a non-empty model name the old items are cleared in place before loading; if no
        // parameter definition is found or it is disabled, the method returns null and leaves that
        // emptied list in mSettingItems rather than null.
        isPanoramCam = false;
        if (cameraInfo != null && !TextUtils.isEmpty(cameraInfo.getCameraModel())) {
            if (mSettingItems != null) {
                mSettingItems.clear();
            }
            CameraParamPresenter mParamPresenter = new CameraParamPresenter(context);
            CameraParamModel mCameraParam = mParamPresenter.getParams(cameraInfo.getCameraModel(), mInterceptor);
            if (mCameraParam == null || !mCameraParam.isEnable()) return null;
            // The returned Bundle is ignored; the subclass call runs before the items are parsed.
            getCameraExInfo();
            mSettingItems = mParamPresenter.parseCameraParams(mCameraParam);
            // Has to follow the parse so the resolution fields point at the new items; a marker
            // missing from the new items leaves that field on the previous item.
            initData();
            return mSettingItems;
        }
        return null;
    }

    /** Loads the setting categories for the new UI. */
    protected List<CameraModelCategory> setCameraParams2(Context context, CameraInfoModel cameraInfo, ParamInterceptor mInterceptor){
        // Same loading path as setCameraParams, but it builds categories only; mSettingItems and
        // the resolution fields are untouched, so getCurrentResolution still reflects the last
        // setCameraParams.
        isPanoramCam = false;
        if (cameraInfo != null && !TextUtils.isEmpty(cameraInfo.getCameraModel())) {
            if (cameraModelCategories != null) {
                cameraModelCategories.clear();
            }

            CameraParamPresenter mParamPresenter = new CameraParamPresenter(context);
            CameraParamModel mCameraParam = mParamPresenter.getParams(cameraInfo.getCameraModel(), mInterceptor);
            if (mCameraParam == null || !mCameraParam.isEnable()) return null;
            getCameraExInfo();

            cameraModelCategories = mParamPresenter.parseCameraParamsv2(mCameraParam);
            initCameraData(cameraModelCategories);
            return cameraModelCategories;
        }
        return null;
    }

    private void initCameraData(List<CameraModelCategory> lists){
        // Values come from the manager's shared map keyed by command; if that map is null, the
        // items keep the paramValue parsing gave them.
        Map<String, String> defaultValues = SJCamManager.getSjCamManager().getMap();
        if (null==defaultValues){
            return;
        }
        List<String> cmds = new ArrayList<>();



        // items without a value from the camera fall back to "0"
        for (int i = 0; i < lists.size(); i++){
            CameraModelCategory categroy = lists.get(i);
            List<SJCameraSettingItem> items = categroy.getSettingItem();
            for (int j = 0; j< items.size(); j++){
                SJCameraSettingItem item = items.get(j);
                String defult = defaultValues.get(item.cmd);
                // Example: a map entry "EV" to "2" gives the EV item paramValue "2"; a missing or
                // empty entry gives "0".
                item.paramValue =  TextUtils.isEmpty(defult) ? "0" : defult;
                if (!TextUtils.isEmpty(item.cmd) && !TextUtils.isEmpty(defult)) {
                    cmds.add(item.cmd);
                }
            }
        }
    }

    public void setSettingItems(List<SJCameraSettingItem> items) {
        mSettingItems = items;
    }

    /** @return all non-null items that have a command and are not categories */
    public List<SJCameraSettingItem> getAllCommands() {
        // A new list on each call, so callers may change it without touching mSettingItems, though
        // the items in it are shared.
        List<SJCameraSettingItem> commands = new ArrayList<>();
        if (mSettingItems != null)
            for (SJCameraSettingItem item : mSettingItems) {
                if (item != null
                        && !TextUtils.isEmpty(item.cmd)
                        && item.type != SJCameraSettingItem.Type.CATEGORY) {
                    commands.add(item);
                }
            }
        return commands;
    }

    public List<SJCameraSettingItem> getCameraParams() {
        return mSettingItems;
    }
    /** Returns the EV setting item. */
    public SJCameraSettingItem getEVSettingItem(){
        if (!ListUtils.isEmpty(mSettingItems)) {
            for (SJCameraSettingItem item : mSettingItems) {
                // Exact, case-sensitive match on "EV"; the first such item wins.
                if (!TextUtils.isEmpty(item.cmd) && item.cmd.equals("EV")) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Picks the resolution items by their quick-settings marker.
     */
    private void initData() {
        if (mSettingItems != null && mSettingItems.size() != 0) {
            // The loop does not stop at a match, so if several items share a marker, the last one
            // in list order is kept; markers other than 1, 2 and 3 are ignored.
            for (SJCameraSettingItem item : mSettingItems) {
                if (item.isQuickSettings == 1) {
                    mImageResolution = item;
                } else if (item.isQuickSettings == 2) {
                    mVideoResolution = item;
                }else if (item.isQuickSettings ==3){
					mTlVideoResolution = item;
				}
            }
        }
    }

    /**
     * Finds the setting item for a command.
     *
     * @param key
     * @return
     */
    protected SJCameraSettingItem getSettingItem(String key) {
        if (mSettingItems != null && mSettingItems.size() != 0) {
            for (SJCameraSettingItem item : mSettingItems) {
                // First match wins; TextUtils.equals treats two nulls as equal, so a null key
                // returns the first item whose cmd is null.
                if (item != null && TextUtils.equals(item.cmd, key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Syncs the camera's current values into the setting items.
     *
     * @param defaultValueMap
     */
    public void syncSettingDefaultValue(Map<String, String> defaultValueMap) {
        if (mSettingItems != null && mSettingItems.size() != 0 && defaultValueMap != null
                && defaultValueMap.size() != 0) {
            // Every item is overwritten, so one whose cmd is absent from the map gets "0"; for
            // example a map {A: "3"} with items A and B gives A "3" and B "0".
            for (SJCameraSettingItem item : mSettingItems) {
                String defaultValue = defaultValueMap.get(item.cmd);
                defaultValue = TextUtils.isEmpty(defaultValue) ? "0" : defaultValue;
                item.paramValue = defaultValue;
            }
        } else {
            // log writes only when isDebug is set.
            log(android.util.Log.INFO, "syncSettingDefaultValue--->>>\u5931\u8d25\uff01SJCameraSettingItem:List or defaultValues:Map is null");
        }
    }

    /**
     * Syncs one camera value into its setting item.
     *
     * @param cmd
     * @param defaultValue
     */
    protected void syncSettingDefaultValue(String cmd, String defaultValue) {
        // Unlike the map overload, an empty value is rejected instead of becoming "0", and a
        // command with no matching item is ignored.
        if (mSettingItems != null && mSettingItems.size() != 0 && !TextUtils.isEmpty(cmd)
                && !TextUtils.isEmpty(defaultValue)) {
            SJCameraSettingItem mSetting = getSettingItem(cmd);
            if (mSetting != null) {
                mSetting.paramValue = defaultValue;
            }
        } else {
            log(android.util.Log.INFO, "syncSettingDefaultValue--->>>\u5931\u8d25\uff01");
        }
    }

    /**
     * Syncs the command lists into the setting items.
     *
     * @param cmds
     */
    protected void syncSettingCmd(Map<String, List<String>> cmds) {
        if (mSettingItems != null && mSettingItems.size() != 0 && cmds != null && cmds.size() != 0) {
            // Keys with no matching item are skipped; this overload does not record into mCmdMap,
            // so syncSettingCmdNewUI will not replay these lists.
            for (Map.Entry<String, List<String>> cmd : cmds.entrySet()) {
                SJCameraSettingItem mSetting = getSettingItem(cmd.getKey());
                if (mSetting != null && !TextUtils.isEmpty(mSetting.cmd)) {
                    mSetting.setListCommand(cmd.getValue());
                }
            }
        } else {
            log(android.util.Log.INFO, "syncSettingCmd--->>>\u5931\u8d25\uff01SJCameraSettingItem:List or cmds:Map is null");
        }
    }

    /**
     * Syncs a single command list and remembers it for the new UI.
     *
     * @param key
     * @param cmds
     */
    protected void syncSettingCmd(String key, List<String> cmds) {
        SJCameraSettingItem mSetting = getSettingItem(key);
        // Records into mCmdMap only when an item was found, so the map holds only commands the
        // current item set knows.
        if (mSetting != null && !TextUtils.isEmpty(mSetting.cmd)) {
            mSetting.setListCommand(cmds);
            mCmdMap.put(key, cmds);
        }
    }

    protected void syncSettingCmdNewUI() {
        // Works on the manager's item list, not on mSettingItems; for a command missing from
        // mCmdMap, get returns null and setListCommand returns at once, so that item is left
        // unchanged.
        List<SJCameraSettingItem> settingItems = SJCamManager.getSjCamManager().getSettingItems();
        if (settingItems != null && settingItems.size() != 0 && mCmdMap != null && mCmdMap.size() != 0) {
            for (int i = 0; i < settingItems.size(); i++) {
                SJCameraSettingItem mSetting = settingItems.get(i);
                if (!TextUtils.isEmpty(mSetting.cmd)) {
                    List<String> cmds = mCmdMap.get(mSetting.cmd);
                    mSetting.setListCommand(cmds);
                }
            }
            // Posted only on this branch, after every item has been updated.
            EventBusUtils.post(new MFEvent(ConfFactory.EVENT_UPDATE_CAMERA_SETTINGVIEW, null));
        } else {
            log(android.util.Log.INFO, "syncSettingCmd--->>>\u5931\u8d25\uff01SJCameraSettingItem:List or cmds:Map is null");
        }
    }

    /**
     * @return
     */
    protected boolean isConnection() {
        // True as soon as any item list has been set, including one emptied by a failed reload.
        return mSettingItems != null;
    }

    /**
     * Returns the resolution item matching the current mode: photo for capture modes,
     * video for record, time-lapse video (or video) for record time-lapse.
     */
    public SJCameraSettingItem getCurrentResolution() {
        switch (getCameraMode()) {
            case SJCamera.CamMode.CAPTURE:
            case SJCamera.CamMode.CAPTURE_TIMELAPSE:
                return mImageResolution;
            case SJCamera.CamMode.RECORD:
                return mVideoResolution;
            case SJCamera.CamMode.RECORD_TIMELAPSE:
                return mTlVideoResolution != null ? mTlVideoResolution : mVideoResolution;
        }
        // Reached for PLAYBACK, SHOOT_CAPTURE and the other modes that have no resolution item.
        return null;
    }

    public String getCurrentResolutionValue() {
        SJCameraSettingItem mCurrentResolution = getCurrentResolution();
        if (mCurrentResolution != null) {
            // getDefaultValue also updates the item's paramValueIndex.
            return mCurrentResolution.getDefaultValue();
        }
        return "";
    }

    /**
     * @return
     */

    public int getCurrentResolutionIndex() {
        SJCameraSettingItem mCurrentResolution = getCurrentResolution();
        if (mCurrentResolution != null) {
            return mCurrentResolution.getDefaultId();
        }
        // Same as the first entry's index, so a caller cannot tell a missing item from position 0.
        return 0;
    }

    /**
     * Returns the selectable resolutions for the current mode; a missing item falls through to the next one.
     */

    public List<SJCameraSettingItem.Items> getResolution() {
        // Example: in CAPTURE mode with mImageResolution null and mVideoResolution set, control
        // falls into the RECORD case and returns the video list.
        switch (getCameraMode()) {
            case CamMode.CAPTURE:
            case CamMode.CAPTURE_TIMELAPSE:
                if (mImageResolution != null) {
                    return mImageResolution.list;
                }
            case CamMode.RECORD:
                if (mVideoResolution != null) {
                    return mVideoResolution.list;
                }
            case CamMode.RECORD_TIMELAPSE:
                // Also reached by fall-through from CAPTURE or RECORD when their item is null;
                // this check keeps resolution non-null.
                if (mVideoResolution != null || mTlVideoResolution != null ) {
                    SJCameraSettingItem resolution = mTlVideoResolution != null ? mTlVideoResolution : mVideoResolution;
                    return resolution.list;
                }
                break;
        }
        return null;
    }

    /**
     * @param recording
     */
    protected void syncRecordingStatus(boolean recording) {
        isRecording = recording;
    }


    /**
     * @param mode
     */
    public void syncCamMode(int mode) {
        // Only stores the mode; no listener is called here, and syncCameraModeChange notifies
        // separately.
        mCamMode = mode;
    }


    /**
     * @return
     */
    public boolean isRecording() {
        return isRecording;
    }

    public int getCameraMode() {
        return mCamMode;
    }



    public void release() {
        // Only the camera listener is dropped; the config and disconnect listeners stay
        // registered.
        mCameraListener = null;
    }

    public void setRefreshConfigListener(OnRefreshCameraConfigListener refreshConfigListener) {
        mConfigListener = refreshConfigListener;
    }

    public void syncRefreshCameraConfig() {
        if (mConfigListener != null) {
            mConfigListener.onRefreshCameraConfig();
        }
    }

    public void onResume() {
        // isPreviewVideo starts false until the first onResume.
        isPreviewVideo = true;
    }

    public void onPause() {
        isPreviewVideo = false;
    }

    /**
     * Set by onResume and cleared by onPause.
     *
     * @return
     */
    protected boolean isPreviewVideo() {
        return isPreviewVideo;
    }


    private void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Logs only when debug is enabled.
     *
     * @param level
     * @param msg
     */
    protected void log(int level, String msg) {
        if (isDebug) {
            // level is an android.util.Log priority such as Log.INFO; messages use the class
            // simple name as tag.
            Log.println(level, TAG, msg);
        }
    }

    protected void postResponseListener(SJCamResponseListener responseSuccess, Object object, SJCamResponseListener responseError) {
        // Each listener is called independently: when both are non-null, success receives object
        // first and then error is called too.
        if (responseSuccess != null) {
            responseSuccess.onResponseSuccess(object);
        }
        if (responseError != null) {
            responseError.onResponseError();
        }
    }

    public static void setUseCameraModel(Context context, String cameraModel) {
        // Stored under the preference key "cameraModel", replacing any earlier value.
        PreferencesUtils.putString(context, "cameraModel", cameraModel);
    }

    public static int getCameraModelConver(Context context) {
        return 0;
    }

    /**
     * @param listener
     */
    public abstract void reSetCamera(SJCamResponseListener<SJCamResponse> listener);

    public abstract void syncCameraClock();

    public abstract void shutdown();

    /**
     * @return
     */
    public abstract String getPreviewVideoUrl();

    /**
     * @param ssid
     * @param password
     * @param listener
     */
    public abstract void setCameraWifi(String ssid, String password, SJCamResponseListener<SJCamResponse> listener);

    public abstract void refreshStorageStatus();

    public abstract void refreshBatteryStatus();

    /**
     * @param shutter
     * @param listener
     */
    public abstract void shutter(boolean shutter, SJCamResponseListener<SJCamResponse> listener);

    public abstract void setting(String key, String value, SJCamResponseListener<SJCamResponse> listener);

    public abstract void startCameraEventlistener();

    /**
     * @param filepath
     * @param listener
     */
    public abstract void deleteMediaFile(String filepath, SJCamResponseListener<SJCamResponse> listener);

    /**
     * @param listener
     */
    public abstract void formatCameraSDCard(SJCamResponseListener<SJCamResponse> listener);

    /**
     * @param storageStyle
     */
    public abstract void setStorageStyle(String storageStyle);

    public abstract void getMediaList(MediaType type, SJCamResponseListener<List<MediaModel>> listener);

    /**
     * @param context
     */
    public abstract void connection(Context context, OnConnectionCameraListener onConnectionCameraListener);




    /**
     * @param mode
     */
    public abstract void changeResolution(int mode, SJCamResponseListener<SJCamResponse> listener);

    /**
     * @param mode
     */
    public abstract void changeCameraMode(int mode, SJCamResponseListener<SJCamResponse> listener);

    /**
     * @param start_stop
     */
    public abstract void zoom(int start_stop);


    /**
     *  @param isOpen
     *
     */
    public abstract void setLowLightModel(boolean isOpen);


    /**
     * Synchronous overload that reports the result as a boolean, next to the callback-based
     * deleteMediaFile.
     */
    public abstract boolean deleteMediaFile(String filePath);

    /**
     * @param mOnDataChangeListener
     */
    public abstract void setDataChangeListener(AmbaCamera.OnDataChangeListener mOnDataChangeListener);

    /**
     * Both setCameraParams methods call this before parsing and ignore the returned Bundle.
     */
    public abstract  Bundle getCameraExInfo();

    public abstract CameraInfoModel getSCameraInfo();

    /**
     * Instance-level chip id, separate from the static sCurrentChip set by the Wi-Fi check.
     */
    public  abstract int getCameraChip();

    public abstract boolean isNewUi();

}
