/*
 * Drives a Wi-Fi action camera of the AMBA chip family over AmbProtocol: it sends commands with
 * per-call listeners, and it handles replies and notices that arrive without a listener.
 * connection runs an ordered RequestQueue that reads the model, mode, recording time and settings,
 * then builds the setting items; the isAmba12 and isSJ8Pro flags it sets steer almost every later
 * command, path and notice branch. Camera notices reach onResponseCallback and then
 * handleCameraNotice, which updates the recording state and the count timer and emits numbered
 * CamEvents. SJ8Pro media listings are fetched page by page into mediaCache, using the shared
 * counters total and received. A firmware upload keeps its size and MD5 in fields and moves
 * through battery, free-space and notice replies.
 */
package com.selvitia.camera.amba;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvitia.camera.amba.firmware.ISFwUpdateListener;
import com.selvitia.camera.core.CameraHandler;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.CountCallback;
import com.selvitia.camera.core.CountTimerWrapper;
import com.selvitia.camera.core.EmptySJCamResponse;
import com.selvitia.camera.core.ResponseQueue;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.SJCameraSettingItem;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.core.params.CameraParamPresenter;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.SJCamTools;
import com.selvitia.camera.utils.StrUtils;
import com.selvitia.camera.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机命令执行响应实现
 */
public class AmbaCamera extends SJCamera implements ResponseQueue.OnResponseCallback<SJCamResponse>, CountCallback, AmbProtocol.OnSocketDisconnectCallback {


    /**
     * Receives a one-entry map from handleCameraNotice for every notice except menu_on and
     * menu_off: the notice value is the key and the notice parameter, as a string, is the value.
     */
    public interface OnDataChangeListener {
        void onDataChange(Map<String, String> data);
    }

    /**
     * Set through setDataChangeListener; while it is null, notices are still handled but are not
     * forwarded.
     */
    private OnDataChangeListener onDataChangeListener;

    /**
     * AMBA芯片录像状态机切换使用
     */
    private int amb_7_take_state;
    /**
     * Built in the constructor around this camera. It is used for delayed events, for the periodic
     * battery and storage refresh started in onResume, and for reporting a lost connection.
     */
    private final CameraHandler mCameraHandler;
    /**
     * Created lazily by startRecord with this camera as its count callback, so each tick arrives
     * in countTimer; release frees it.
     */
    private CountTimerWrapper mCountTimer;
    /**
     * Taken from the caller's context at the end of connection; getIPAddress returns it.
     */
    private String mIPAddress;
    /**
     * 是否为AMBA12芯片型号
     */
    private boolean isAmba12;
    /**
     * 是否为SJ8PRO型号
     */
    private boolean isSJ8Pro = false;
    /**
     * Seconds reported by the record-time step of connection. startCameraEventlistener resumes
     * counting from this value plus one.
     */
    private int mRecordeTime;
    /**
     * Replaced with a new instance on each connection. getCameraExInfo dereferences it, so
     * connection has to run before that call.
     */
    private CameraInfoModel cameraInfoModel;
    /**
     * Application context stored by connection and set to null by release; parserOptions does
     * nothing while it is null.
     */
    private Context mContext;

    /**
     * SJ8PRO对应型号
     */
    public static String SJCAMSJ8PRO = "SJCAMSJ8PRO";

    /**
     * 相机HTTP根地址
     */
    private static final String MEDIAS_HTTP_URL = AmbProtocol.AMB_HTTP_URL + "/";
    /**
     * amba7
     */
    private static final String AMBA7_MEDIA = MEDIAS_HTTP_URL + "DCIM/100MEDIA/";
    /**
     * amba12
     */
    private static final String AMBA12_MEDIA = MEDIAS_HTTP_URL + "SD/AMBA/";
    /**
     * AMBA媒体文件解析
     */
    private static final String AMBA_MEDIA_PARSER = "class=\"link\" href=\"(.*?)\".*?<span class=\"size\">(.*?)</span><span class=\"unit\">(.*?)</span>";

    /**
     * Bundle key set by getCameraExInfo to true for AMBA7 cameras, that is, whenever isAmba12 is
     * false.
     */
    public static final String EX_MODE_R_C = "model_r_c";
    public static final String EX_IS_SJ8PRO = "is_sj8pro";
    public static final String EX_MODEL = "model";
    //是否是上传升级文件
    public static boolean SJ8UPFILE = true;
    /**
     * A single listener, replaced on each add, that receives get_file_complete notices; it is
     * called only on an SJ8Pro camera.
     */
    private DownBitmapEvent mDownBitmapEvent;
    /**
     * Prefix for SJ8Pro thumbnail URLs; getFileSJ8Pro builds the same prefix inline for the media
     * paths.
     */
    public static final String SJ8_PRO_URL = MEDIAS_HTTP_URL + "DCIM/DCIM/100MEDIA/";
    public static final String SJ8_PRO_DELETE_URL = "/SD0/DCIM/100MEDIA/";
    private static final String SJ8_PLAYBACK_MODE_TEXT = "phone_app_pic_in";

    /**
     * Created once in the constructor, which registers this camera for both unsolicited responses
     * and socket disconnects.
     */
    private final AmbProtocol mProtocol;
    /**
     * Firmware upload state set together by preUploadFw. Replies with cmd 261 and 1283 are acted
     * on only when mFwSize is above zero, mFwMd5 is non-empty and this listener is non-null.
     */
    private ISFwUpdateListener mFwUpdateListener;
    private String mFwMd5;
    /**
     * Compared byte for byte with "bytes received" in put_file_complete. It is also divided by
     * 1024 for the free-space check in preUploadFw.
     */
    private int mFwSize;
    /**
     * Built in the constructor with the CONNECT_TIMEOUT and READ_TIMEOUT values, in seconds.
     */
    private final OkHttpClient client;
    /**
     * Setting name to required value. During connection, any reported setting whose name is a key
     * here and whose value differs is set back to this value.
     */
    private Map<String, String> defaultSettingMap = new HashMap<>();
    private OnRefreshDataListener onRefreshDataListener;
    /**
     * The cmd of the last setting item, or of the item before it when the last one is "Set WiFi
     * Info". A reply carrying this cmd ends the getAllCmdTrueCommand chain.
     */
    private String lastCmd = "";
    /**
     * Holds the page parsed most recently. getMediaList resets it to an empty list, and
     * sendCmd2051 and sendCmd2052 set it to null.
     */
    private List<MediaModel> fileBeans;
    /**
     * The entry count last reported by the camera's file list, compared with received to decide
     * on another page.
     */
    private int total;
    /**
     * The entries of the camera's file list received in this listing, kept or left out.
     */
    private int received;
    //SJ8PRO媒体文件
    private List<MediaModel> files = new ArrayList<>();
    /**
     * Collects every entry kept from every page. While it is non-empty, getMediaList filters it
     * instead of asking the camera again.
     */
    private List<MediaModel> mediaCache = new ArrayList<>();
    private SJCamResponseListener<List<MediaModel>> mListener;
    /**
     * Set true by sendCmd2051 and false by sendCmd2052, so that on an SJ8Pro changeCameraMode
     * sends each of these only when the media state actually flips.
     */
    private boolean isGoToMedia = false;


    /**
     * The protocol must exist before the handler and callbacks are wired, because both callbacks
     * point back at this camera. The default map is filled here so it is ready before any
     * connection compares settings against it.
     */
    public AmbaCamera() {
        mProtocol = new AmbProtocol();
        mProtocol.setResponseCallback(this);
        mCameraHandler = new CameraHandler(this);
        mProtocol.setDisconnectCallback(this);
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        defaultSettingMap.put("Power-On Record", "Off");
        defaultSettingMap.put("White Balance", "Auto");
        defaultSettingMap.put("Color Profile", "SJCAM - Vivid");
        defaultSettingMap.put("Metering Mode", "Center");
        defaultSettingMap.put("Gyro Stabilizer", "Off");
        defaultSettingMap.put("Encoding", "H.264");
        defaultSettingMap.put("Volume", "8");
        defaultSettingMap.put("Sharpness", "Standard");
        defaultSettingMap.put("Distortion Correction", "Off");
        defaultSettingMap.put("Loop Recording", "Off");
        defaultSettingMap.put("File Size", "10 Minutes");
        defaultSettingMap.put("Video Quality", "Standard");
        defaultSettingMap.put("Audio", "On");
        defaultSettingMap.put("Time Stamp", "Off");

    }

    /**
     * 添加监听事件
     *
     * @param downBitmapEvent
     */
    public void addDownBitmapEventListener(DownBitmapEvent downBitmapEvent) {
        this.mDownBitmapEvent = downBitmapEvent;
    }

    public AmbProtocol getProtocol() {
        return mProtocol;
    }

    @Override
    public void release() {
        // Tears down in this order: base class, protocol socket, count timer, handler, the SJ8Pro
        // result list, then the context. mediaCache is left as it is.
        super.release();
        mProtocol.release();
        if (mCountTimer != null) {
            mCountTimer.release();
        }
        if (mCameraHandler != null) {
            mCameraHandler.release();
        }
        files.clear();
        mContext = null;
    }

    public boolean isAmba12() {
        return isAmba12;
    }

    @Override
    public void connection(final Context con, final OnConnectionCameraListener listener) {
        // Stores the application context rather than con, so the kept reference is not tied to the
        // caller's own lifecycle.
        mContext = con.getApplicationContext();
        cameraInfoModel = new CameraInfoModel();
        // Filled by the all-settings step with the values the camera reported, and applied by the
        // final step only after the setting items have been built.
        final Map<String, String> defaultValueMap = new HashMap<>();
        //判断设备型号
        RequestQueue connectionQueue = new RequestQueue(mProtocol);
        // The steps run in order, each starting the next through nextTask. The model step must
        // come first, because isAmba12 and isSJ8Pro decide how the later steps and commands
        // behave. If no model is parsed, nextTask is not called, the remaining steps do not
        // run and the listener is told of the error.
        connectionQueue.addNext(AmbCommand.build().setMsgId(AmbConstant.MSGID_GET_DEVICEINFO), new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // Parsed from the raw reply. A null result stops the chain here, because nextTask
                // is not called.
                AmbaDevModel model = mProtocol.parseDevModelForSourceData(response.getSource());
                if (model != null) {
                    isAmba12 = model.isAmba12;
                    cameraInfoModel.setFirVersion(model.fwVersion);
                    cameraInfoModel.setCameraModel(model.model);
                    // Exact, case-sensitive match of the model string against SJCAMSJ8PRO; any
                    // other model leaves isSJ8Pro false.
                    isSJ8Pro = SJCAMSJ8PRO.equals(model.model);
                    Console.log("连接成功");
                    Console.log(model.toString());
                    nextTask();
                } else {
                    Console.log("连接失败");
                    if (listener != null) {
                        listener.onConnectionToCameraError();
                    }
                }
            }

            @Override
            public void onResponseError() {
                if (listener != null) {
                    listener.onConnectionToCameraError();
                }
            }

        }).addNext(AmbCommand.build().setMsgId(AmbConstant.MSGID_GET_SETTING).setType("camera_mode"), new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // ambModeToLyMode also syncs the mode as a side effect. An empty or unknown mode
                // string gives 1.
                int lyMode = ambModeToLyMode((String) response.getParam());
                cameraInfoModel.setMode(lyMode);
                // Re-enters record mode through changeCameraMode, so the local mode and resolution
                // are refreshed as for a user change. With a null listener no result comes back
                // here.
                if ("normal_record".equalsIgnoreCase((String) response.getParam())) {
                    changeCameraMode(CamMode.RECORD, null);//连接后处于录像模式时切换到录像模式
                }
                Console.log("相机模式：" + response.getParam());
                nextTask();
            }

            @Override
            public void onResponseError() {
                if (listener != null) {
                    listener.onConnectionToCameraError();
                }
            }
        }).addNext(AmbCommand.build().setMsgId(AmbConstant.MSGID_GET_RECORD_TIME), new RequestQueue.Callback() {

            @Override
            public void onResponseSuccess(SJCamResponse response) {
                try {
                    // The cast throws if the parameter is not an Integer. That exception is
                    // caught, mRecordeTime keeps its previous value, and the chain still moves on.
                    mRecordeTime = (Integer) response.getParam();
                    // A positive time means the camera is already recording, so this recording
                    // flag lets startCameraEventlistener restart the timer.
                    syncRecordingStatus(mRecordeTime > 0);
                    cameraInfoModel.setRecordeTime(mRecordeTime);
                    Console.log("录像时间：" + mRecordeTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nextTask();
            }

            @Override
            public void onResponseError() {
                if (listener != null) {
                    listener.onConnectionToCameraError();
                }
            }
        }).addNext(AmbCommand.build().setMsgId(AmbConstant.MSGID_GET_ALL_CURRENT_SETTINGS), new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // The name-to-value map is published to SJCamManager before any corrective setting
                // is sent. An empty or null map skips every correction and leaves defaultValueMap
                // empty.
                final Map<String, String> map = mProtocol.parseParamsValue(response.getSource());
                if (map != null && map.size() > 0) {
                    SJCamManager.getSjCamManager().setMap(map);
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Each setting call sends MSGID_SET with no listener, so these corrections
                        // are not awaited and the queue keeps going. A low_light value of
                        // "disable" gives ISO "MAX 400"; any other value gives "1600".
                        if (TextUtils.equals(key, "low_light")) {
                            if (TextUtils.equals(value, "disable")) {
                                setting("ISO", "MAX 400", null);
                            } else {
                                setting("ISO", "1600", null);
                            }
                        }
                        // An NTSC system type selects the 30FPS 4K resolution entry; any other
                        // value selects 25FPS.
                        if (TextUtils.equals(key, "system_type")) {
                            if (TextUtils.equals(value, "NTSC")) {
                                setting("Resolution", "4K UItra (3840X2160) 30FPS", null);

                            } else {
                                setting("Resolution", "4K UItra (3840X2160) 25FPS", null);
                            }
                        }
                        // Example: if the camera reports Volume "5", it differs from the default
                        // "8", so setting("Volume", "8") is sent. A reported "8" sends nothing.
                        if (defaultSettingMap.containsKey(key)) {
                            Log.d("AmbaCamera", "key=" + key + "::value=" + value);
                            final String defaultValue = defaultSettingMap.get(key);
                            if (!TextUtils.equals(defaultValue, value)) {
                                setting(key, defaultValue, null);
                            }
                        }
                    }
                    // Receives the reported values, not the corrected ones. In the Volume example
                    // the map still holds "5" when the final step syncs it.
                    defaultValueMap.putAll(map);
                }
                Console.log("所有默认设置值：" + response.getSource());
                // Ends this step with doneTask(response) instead of nextTask. The next step has a
                // null command, and its callback reads only cameraInfoModel and defaultValueMap.
                doneTask(response);
            }

            @Override
            public void onResponseError() {
                if (listener != null) {
                    listener.onConnectionToCameraError();
                }
            }
        }).addNext(null, new RequestQueue.Callback() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // An empty model name, or setting items that cannot be built for the model,
                // reports a connection error. Otherwise the items and reported values are
                // installed before success is reported.
                if (!TextUtils.isEmpty(cameraInfoModel.getCameraModel())) {
                    List<SJCameraSettingItem> items = setCameraParams(mContext, cameraInfoModel, null);
                    if (items == null) {
                        log(4, "相机设置项参数解析失败：--->>>" + cameraInfoModel.getCameraModel());
                        if (listener != null) {
                            listener.onConnectionToCameraError();
                        }
                        return;
                    }
                    SJCamManager.getSjCamManager().setSettingItems(items);
                    syncSettingDefaultValue(defaultValueMap);
                    if (listener != null) {
                        listener.onConnectionToCameraSuccess(cameraInfoModel);
                    }
                } else {
                    if (listener != null) {
                        listener.onConnectionToCameraError();
                    }
                }
            }
        }).excute();
        // Read from the caller's context after the queue has been started.
        mIPAddress = SJCamTools.getIpAddress(con);
    }

    /**
     * 获取所有命令所支持的真实命令
     */
    public void getAllCmdTrueCommand() {
        // Queues one message-9 request per setting item, with the item's cmd as the parameter.
        // Each reply with a non-empty option list updates that cmd's options through
        // syncSettingCmd. A null or empty item list sends nothing.
        final List<SJCameraSettingItem> items = getAllCommands();
        RequestQueue allCmdTrueCommand = new RequestQueue(mProtocol);
        final long befor = System.currentTimeMillis();
        if (items != null && items.size() > 0) {
            // Example: for items ending in "Video Quality" followed by "Set WiFi Info", lastCmd
            // becomes "Video Quality".
            SJCameraSettingItem item = items.get(items.size() - 1);
            if (item != null && !TextUtils.isEmpty(item.cmd)) {
                lastCmd = item.cmd;
                if (TextUtils.equals("Set WiFi Info", lastCmd)) {
                    SJCameraSettingItem item1 = items.get(items.size() - 2);
                    if (item1 != null && !TextUtils.isEmpty(item1.cmd)) {
                        lastCmd = item1.cmd;
                    }
                }
            }
            for (int i = 0; i < items.size(); i++) {
                SJCameraSettingItem item1 = items.get(i);
                Console.log("=========================item:" + item1.cmd);
                allCmdTrueCommand.addNext(AmbCommand.build().setMsgId(9).setParam(item1.cmd), new RequestQueue.Callback() {
                    @Override
                    public void onResponseSuccess(SJCamResponse response) {
                        String cmd = response.getParamStr();
                        if (!TextUtils.isEmpty(cmd)) {
                            List<String> args = mProtocol.parseOptions(response.getSource());
                            Console.log("=========================:" + cmd + "|" + (args != null ? args.size() : ""));
                            if (args != null && args.size() > 0) {
                                syncSettingCmd(cmd, args);
                            }
                        }
                        //判断是否所有命令发送完毕
                        if (TextUtils.equals(lastCmd, cmd)) {
                            Console.log("获取所有命令完成！！！！！,耗时：" + (System.currentTimeMillis() - befor));
                            syncSettingCmdNewUI();
                            if (onRefreshDataListener != null) {
                                onRefreshDataListener.refreshData();
                            }
                        } else {
                            nextTask();
                        }
                    }
                });
            }
            allCmdTrueCommand.excute();
        }
    }

    /**
     * 所有命令设置完成后
     */
    public interface OnRefreshDataListener {
        public void refreshData();
    }

    /**
     * A single refresh listener, called once the getAllCmdTrueCommand chain reaches lastCmd.
     */
    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        this.onRefreshDataListener = listener;
    }

    /**
     * 将命令组合写入文件
     *
     * @param allcmd
     */
    private void saveOptions(Map<String, List<String>> allcmd) {
        // Writes the map as JSON to amba12Options or amba7Options in the public Documents
        // directory. Any failure is printed and otherwise ignored.
        try {
            JSONObject object = new JSONObject(allcmd);
            String jcontent = object.toString();
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            String fileName = (isAmba12 ? "amba12" : "amba7") + "Options";
            File file = new File(direct.getAbsolutePath() + File.separator + fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] b = jcontent.getBytes();
            fileOutputStream.write(b);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取并解析命令组合
     */
    private void parserOptions() {
        // Reads the option set named after the chip through CameraParamPresenter, turns it into a
        // map from cmd to option list, and hands the map to syncSettingCmd. Parse errors are
        // printed and nothing is synced.
        if (mContext == null) return;
        try {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
            // String to List of String instead of raw maps.
            Type type = new TypeToken<Map<String, List<String>>>() {
            }.getType();
            String fullUrl = "amba12Options";
            if (!isAmba12) {
                fullUrl = "amba7Options";
            }
            String content = CameraParamPresenter.getParamsSource(mContext, fullUrl);
            Gson json = new Gson();
            Map<String, List<String>> allSettingCmd = json.fromJson(content, type);
            syncSettingCmd(allSettingCmd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startCameraEventlistener() {
        // Example: if connection read 42 seconds of recording, the timer restarts at 43. When the
        // camera is not recording, nothing starts.
        if (isRecording()){
            startRecord(mRecordeTime+1);
        }
    }

    @Override
    public void shutter(boolean start, final SJCamResponseListener<SJCamResponse> listener) {
        // Any of the three capture modes sends a take-photo command whatever start is. In other
        // modes start picks between start-record and stop-record.
        int cmdId = AmbConstant.MSGID_STOP_RECORD;
        if (getCameraMode() == CamMode.CAPTURE || getCameraMode() == CamMode.CAPTURE_TIMELAPSE || getCameraMode() == CamMode.CAMERA_MODEL_CAPTURE_SHOOT) {
            cmdId = AmbConstant.MSGID_TAKE_PHOTO;
        } else {
            if (start) {
                cmdId = AmbConstant.MSGID_START_RECORD;
            }
        }
        mProtocol.sendCommand(cmdId, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                // A successful reply refreshes the video stream unless the mode is plain CAPTURE.
                // A reply that reports failure reaches the listener first and then triggers
                // SHUTTER_ACTION_ERROR.
                if (response.isSuccess()) {
                    if (getCameraMode() != CamMode.CAPTURE) {
                        sendCamEvent(CamEvent.VIDEO_STREAM_REFRESH);
                    }
                }
                postResponseListener(listener, response, null);
                if (!response.isSuccess()) {
                    sendCamEvent(CamEvent.SHUTTER_ACTION_ERROR);
                }
            }

            @Override
            public void onResponseError() {
                // On a transport error, plain CAPTURE mode first emits CAPTURE_STOP; then the
                // listener's error and SHUTTER_ACTION_ERROR follow in every mode.
                if (getCameraMode() == CamMode.CAPTURE) {
                    sendCamEvent(CamEvent.CAPTURE_STOP);
                }
                postResponseListener(null, null, listener);
                sendCamEvent(CamEvent.SHUTTER_ACTION_ERROR);
            }
        });
    }

    @Override
    public void refreshBatteryStatus() {
        // No listener is passed, so this call gives its caller no result.
        mProtocol.sendCommand(AmbConstant.MSGID_GET_BATTERY, null);
    }

    @Override
    public void refreshStorageStatus() {
        mProtocol.sendCommand(AmbConstant.MSGID_GET_STORAGE, null);
    }

    @Override
    public void changeResolution(int demandIndex, final SJCamResponseListener<SJCamResponse> listener) {
        // These events go out before the index is checked. A null list, or an index outside 0 to
        // size minus one, returns without calling the listener.
        sendCamEvent(CamEvent.BUSY);
        sendCamEvent(CamEvent.PREVIEW_VIDEO_STOP);
        List<SJCameraSettingItem.Items> items = getResolution();
        if (items == null || demandIndex < 0 || demandIndex >= items.size()) {
            return;
        }
        final SJCameraSettingItem.Items item = items.get(demandIndex);
        // Uses the current resolution item's cmd with the chosen option's command. On success,
        // setting's resolution branch refreshes the resolution and emits IDLE, which pairs with
        // the BUSY sent above.
        setting(getCurrentResolution().cmd, item.command, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                postResponseListener(listener, response, null);
            }

            @Override
            public void onResponseError() {
                sendCamEvent(CamEvent.IDLE);
                postResponseListener(null, null, listener);
            }
        });
    }

    @Override
    public Bundle getCameraExInfo() {
        Bundle b = new Bundle();
        // The bundle keys are the EX_ constants. This line reads cameraInfoModel, so it assumes
        // connection has run.
        b.putBoolean(EX_MODE_R_C, !isAmba12);
        b.putBoolean(EX_IS_SJ8PRO, isSJ8Pro);
        b.putString(EX_MODEL, cameraInfoModel.getCameraModel());
        return b;
    }

    @Override
    public void changeCameraMode(int lyMode, final SJCamResponseListener<SJCamResponse> listener) {
        // Playback is reported as a success at once, without waiting for a camera reply. On an
        // SJ8Pro, message 2051 is sent only if media mode is not already entered.
        if (lyMode == CamMode.PLAYBACK) {//进入媒体模式
            if (isSJ8Pro && !isGoToMedia) {
                sendCmd2051();
            }
            if (listener != null) {
                listener.onResponseSuccess(EmptySJCamResponse.make());
            }
        } else {
            // Leaving media mode on an SJ8Pro sends 2052 and asks for a stream refresh 200 ms
            // later. The requested lyMode itself is not applied in this branch.
            if (isSJ8Pro && isGoToMedia) {
                sendCmd2052();
                mCameraHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCamEvent(CamEvent.VIDEO_STREAM_REFRESH);
                    }
                }, 200);
                if (listener != null) {
                    listener.onResponseSuccess(EmptySJCamResponse.make());
                }
            } else {
                sendCamEvent(CamEvent.BUSY);
                syncCamMode(lyMode);
                // On AMBA7 the mode changes only on the app side: the listener succeeds first,
                // then mode and resolution are synced and IDLE ends the BUSY state. AMBA12 instead
                // sends camera_mode and passes the listener through.
                if (!isAmba12) {//AMBA7型号
                    if (listener != null) {
                        listener.onResponseSuccess(EmptySJCamResponse.make());
                    }
                    syncCameraModeChange();
                    syncCameraResolutionChange();
                    sendCamEvent(CamEvent.IDLE);
                } else {//AMBA12型号
                    mProtocol.sendCommand(AmbConstant.MSGID_SET, "camera_mode", lyModeToAmbMode(lyMode), listener);
                }
            }
        }
    }

    @Override
    public void setting(final String cmd, final String value, final SJCamResponseListener<SJCamResponse> listener) {
        // An empty cmd or value reports an error to the listener and sends nothing.
        if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(value)) {
            postResponseListener(null, null, listener);
            return;
        }

        mProtocol.sendCommand(AmbConstant.MSGID_SET, cmd, value, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                if (response.isSuccess()) {
                    // The local value is updated only when the camera reports success. The three
                    // resolution keys also re-sync the resolution and emit IDLE.
                    syncSettingDefaultValue(cmd, value);
                    if (TextUtils.equals(cmd, "photo_size") || TextUtils.equals(cmd, "video_resolution") || TextUtils.equals(cmd, "tl_video_res")) {
                        syncCameraResolutionChange();
                        sendCamEvent(CamEvent.IDLE);
                    }
                }
                postResponseListener(listener, response, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
                // When a live preview is open, a stream refresh is scheduled 2000 ms after the
                // failure.
                if (isPreviewVideo()) {
                    mCameraHandler.sendCamEvent(CamEvent.VIDEO_STREAM_REFRESH, null, 2000L);
                }
            }
        });
    }

    @Override
    public void syncCameraClock() {
        // Sends the phone's local time in the default zone, formatted as year-month-day and
        // 24-hour hours:minutes:seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(new Date());
        mProtocol.sendCommand(AmbConstant.MSGID_SET, "camera_clock", dateStr, null);
    }

    @Override
    public void reSetCamera(SJCamResponseListener<SJCamResponse> listener) {
        // The reset key and value differ by model: SJ8Pro uses "Default Setting"/"ok", and other
        // models use "default_setting"/"on".
        if (isSJ8Pro) {
            mProtocol.sendCommand(AmbConstant.MSGID_SET, "Default Setting", "ok", listener);
        } else {
            mProtocol.sendCommand(AmbConstant.MSGID_SET, "default_setting", "on", listener);
        }
    }

    @Override
    public void formatCameraSDCard(SJCamResponseListener<SJCamResponse> listener) {
        // The format parameter is "C" on AMBA12 and an empty string on AMBA7.
        mProtocol.sendCommand(AmbConstant.MSGID_FORMAT, null, isAmba12 ? "C" : "", listener);
    }

    @Override
    public void setCameraWifi(String camSsid, String camPsw, SJCamResponseListener<SJCamResponse> listener) {
        // Message 2055 carries the SSID as its type and the password as its parameter. A
        // successful reply's raw source is rewrapped as an AmbaCamResponse for the listener, and a
        // failed one becomes an error.
        mProtocol.sendCommand(new AmbCommand().setMsgId(2055).setType(camSsid).setParam(camPsw), new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                if (response.isSuccess()) {
                    AmbaCamResponse resp = new AmbaCamResponse(response.getSource());
                    postResponseListener(listener, resp, null);
                } else {
                    postResponseListener(null, null, listener);

                }
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    @Override
    public void shutdown() {
        // Sends "cam_off" with no listener, so the caller gets no confirmation.
        mProtocol.sendCommand(AmbConstant.MSGID_SHUTDOWN, null, "cam_off", null);
    }

    public void send261(String param, SJCamResponseListener<SJCamResponse> listener) {
        // Message 261 with type "TCP" and the caller's parameter. preUploadFw sends the same
        // message with the phone's local IP.
        mProtocol.sendCommand(261, "TCP", param, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                postResponseListener(listener, response, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    public void getThumb(String path, String style, SJCamResponseListener<SJCamResponse> listener) {
        // The style goes in the type slot and the camera path in the parameter slot; the reply is
        // passed to the listener unchanged.
        mProtocol.sendCommand(AmbConstant.MSGID_GET_THUMB, style, path, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                postResponseListener(listener, response, null);
            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });
    }

    @Override
    public void deleteMediaFile(String path, SJCamResponseListener<SJCamResponse> listener) {
        if (TextUtils.isEmpty(path))
            return;
        // Example: "/DCIM/a.MP4" becomes "/tmp/DCIM/a.MP4" on AMBA12 and "/tmp/fuse_d/DCIM/a.MP4"
        // on AMBA7. An empty path returns without calling the listener.
        String cameraPath = isAmba12 ? "/tmp" + path : "/tmp/fuse_d" + path;
        mProtocol.sendCommand(AmbConstant.MSGID_DELETE_FILE, null, cameraPath, listener);
    }

    @Override
    public boolean deleteMediaFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // Returns true as soon as the command is handed to the protocol; it does not wait for the
        // camera's answer.
        String cameraPath = isAmba12 ? "/tmp" + path : "/tmp/fuse_d" + path;
        mProtocol.sendCommand(AmbConstant.MSGID_DELETE_FILE, null, cameraPath, null);
        return true;
    }

    /**
     * 读取全部媒体文件
     *
     * @param listener
     */
    @Override
    public void getMediaList(MediaType mediaType, SJCamResponseListener<List<MediaModel>> listener) {
        // Once mediaCache holds entries, listings are served from it by type without contacting the
        // camera. clearData empties it so the next call reloads from the camera.
        if (!ListUtils.isEmpty(mediaCache)) {
            // Filters the cache by type. A MediaType other than VIDEO or PHOTO yields an empty,
            // sorted list.
            List<MediaModel> files = new ArrayList<>();
            for (MediaModel mediaModel : mediaCache) {
                if (mediaType == MediaType.VIDEO) {
                    if (mediaModel.isVideo()) {
                        files.add(mediaModel);
                    }
                }
                if (mediaType == MediaType.PHOTO) {
                    if (!mediaModel.isVideo()) {
                        files.add(mediaModel);
                    }
                }
            }
            Collections.sort(files);
            postResponseListener(listener, files, null);
        } else {
            // Starts a fresh listing: received goes back to zero, and total is left for the first
            // page to overwrite.
            fileBeans = new ArrayList<>();
            received = 0;
            getSJ8ProFlieList(mediaType, listener);
        }
    }

    @Override
    public CameraInfoModel getSCameraInfo() {
        return cameraInfoModel;
    }

    @Override
    public boolean isNewUi() {
        return isSJ8Pro;
    }

    @Override
    public void setDataChangeListener(OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    @Override
    public void zoom(int type) {
        // Type 1 maps to zoom_in, 2 to zoom_out, and any other value to zoom_cancel; the result is
        // sent as message 2054 with no listener.
        String todo = "zoom_cancel";
        switch (type) {
            case 1:
                todo = "zoom_in";
                break;
            case 2:
                todo = "zoom_out";
                break;
            default:
                break;
        }
        AmbCommand command = new AmbCommand().setMsgId(2054).setParam(todo);
        mProtocol.sendCommand(command, null);
    }

    @Override
    public void setLowLightModel(boolean isOpen) {
        // The shared setting map is updated before the camera answers, so it shows the new state
        // even if the command fails.
        AmbCommand command = new AmbCommand().setMsgId(AmbConstant.MSGID_SET).setType("low_light").setParam((isOpen ? "enable" : "disable"));
        SJCamManager.getSjCamManager().getMap().put("low_light", isOpen ? "enable" : "disable");
        mProtocol.sendCommand(command, null);
    }

    @Override
    public void setStorageStyle(String param) {
        AmbCommand command = new AmbCommand().setMsgId(AmbConstant.MSGID_SET).setType("system_type").setParam(param);
        mProtocol.sendCommand(command, null);
    }

    /**
     * @param input 页面内容
     * @param base  基础地址
     * @param flag  true 从路径解析时间，false 读取修改时间并设置缩略图
     */
    private List<MediaModel> parser(String input, String base, boolean flag) {
        // Newlines are removed because ".*?" does not cross line breaks, so an entry split over
        // lines would otherwise not match. Groups 1 to 3 are the href, the size and the unit; for
        // example "12.3" and "MB" give size "12.3MB".
        String content = input.replaceAll("\n", "");
        Pattern p = Pattern.compile(AMBA_MEDIA_PARSER);
        Matcher m = p.matcher(content);
        List<MediaModel> fs = new ArrayList<>();
        while (m.find()) {
            MatchResult rs = m.toMatchResult();
            String name = rs.group(1);
            String url = base + name;
            // Each match makes a blocking HTTP request for its time. When flag is false, the file
            // URL also serves as the thumbnail URL.
            if (flag) {
                getFileTime(url, name);
            } else {
                getFilModifiedTime(url);
            }
            MediaModel md = new MediaModel();
            md.setPath(url);
            if (!flag) {
                md.setThumbUrl(url);
            }
            md.setName(name);
            md.setSize(rs.group(2) + rs.group(3));
            md.setModel(AmbaCamera.class.getSimpleName());
            fs.add(md);
        }
        return fs;
    }

    //解析amba的文件时间
    private String getFileTime(String fullPath, String fileName) {
        // Only names ending in .jpg or .mp4, in any case, are parsed; other names give "". The six
        // characters after the first "A/" in the path are read as two-digit year, month and day
        // with "20" prepended, and the first six characters of the name as hours, minutes and
        // seconds.
        if (TextUtils.isEmpty(fullPath) || TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = fileName.toLowerCase();
        if (!(name.endsWith(".jpg") || name.endsWith(".mp4"))) {
            return "";
        }
        // If "A/" is missing, indexOf gives -1, so start is 1 and the date is taken from
        // characters 1 to 6 of the URL.
        int start = fullPath.indexOf("A/") + 2;
        int end = start + 6;
        try {
            String date = fullPath.substring(start, end);
            // A name shorter than seven characters throws here, which sends the lookup to the HTTP
            // last-modified fallback.
            String time = name.substring(0, 7);
            String datePart = "20"
                    + date.substring(0, 2) + "-"
                    + date.substring(2, 4) + "-"
                    + date.substring(4, 6);
            String timePart = time.substring(0, 2) + ":"
                    + time.substring(2, 4) + ":"
                    + time.substring(4, 6);
            return datePart + " " + timePart;
        } catch (Exception e) {
            return getFilModifiedTime(fullPath);
        }
    }

    /**
     * Opens the URL and reads the Last-Modified header; a missing header or any failure leaves 0.
     * The raw zone offset is subtracted before formatting in the default zone. With a +2 h offset,
     * a header at 12:00 UTC is therefore printed as 12:00, and a failure prints the epoch shifted
     * the same way.
     */
    private String getFilModifiedTime(String filePath) {
        long itime = 0L;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(filePath).openConnection();
            connection.connect();
            itime = connection.getLastModified();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        itime -= TimeZone.getDefault().getRawOffset();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return (sdf.format(new Date(itime)));
    }

    /**
     * 读取页面内容
     *
     * @param url
     * @return
     */
    private String request(String url) {
        // Reads the whole response body in 1024-character chunks with the platform's default
        // charset. On any error, whatever was read so far, possibly an empty string, is returned.
        final StringBuilder sb = new StringBuilder();
        InputStreamReader isr = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            isr = new InputStreamReader(connection.getInputStream());
            char[] buffer = new char[1024];
            int length = 0;
            while ((length = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, length);
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null)
                    isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    @Override
    public void onResponseCallback(SJCamResponse response) {
        // Dispatches on the reply's cmd number. Replies with cmd 2 are handled only for low_light
        // and system_type. Cmd 13 updates the battery level, and 769 is also handled as a notice.
        // 261 and 1283 advance the firmware upload, and 1286 sets SJ8UPFILE back to true.
        if (response == null) return;
        switch (response.getCmd()) {
            case 7:
                handleCameraNotice(response);
                break;
            case 2:
                Console.log("set:" + response);
                // Replies to low_light and system_type settings go to the notice handler.
                if (response.getValue().equals("low_light") || response.getValue().equals("system_type")) {
                    handleCameraNotice(response);
                    break;
                }
                break;
            case 13:
                formatBatteryLevel(response);
                break;
            case 769:
                if (response.getParam() == null) {
                    // A 769 reply with no parameter schedules handler event 9 to run 2000 ms
                    // later.
                    mCameraHandler.sendCamEvent(9, null, 2000L);
                }
                handleCameraNotice(response);
                break;
            case 1286:
                SJ8UPFILE = true;
                break;
            case 261:
                // A successful 261 reply clears SJ8UPFILE on an SJ8Pro and sends 1283 with
                // "/tmp/SD0". A failed one reports an upload failure. Without the state from
                // preUploadFw, the reply is ignored.
                if (mFwSize > 0 && !TextUtils.isEmpty(mFwMd5) && mFwUpdateListener != null) {
                    if (response.isSuccess()) {
                        if (isSJ8Pro) {
                            SJ8UPFILE = false;
                        }
                        AmbCommand command = new AmbCommand().setMsgId(1283).setParam("/tmp/SD0");

                        mProtocol.sendCommand(command, null);

                    } else {
                        mFwUpdateListener.onUploadFwFail();
                    }
                }
                break;
            case 1283:
                // A successful 1283 reply tells the listener it can start sending the firmware
                // file.
                if (mFwSize > 0 && !TextUtils.isEmpty(mFwMd5) && mFwUpdateListener != null) {
                    if (response.isSuccess()) {
                        if (mFwUpdateListener != null) {
                            mFwUpdateListener.onReadyUploadFw();
                        }
                    } else {
                        mFwUpdateListener.onUploadFwFail();
                    }
                }
                break;
            default:
                break;
        }
    }

    //发送固件文件信息
    public void send1286() {
        // Uses mFwMd5 and mFwSize, so it depends on preUploadFw having stored them; the offset is
        // fixed at 0.
        AmbCommand cmd = new AmbCommand().setMsgId(AmbConstant.MSGID_UPLOAD_FW)
                .setParam("SJ8_FWUPDATE.zip").set("md5sum", mFwMd5).set("offset", 0).set("size", mFwSize);
        mProtocol.sendCommand(cmd, null);
    }


    /**
     * An empty md5 or a non-positive size fails at once, without touching the stored firmware
     * state. Otherwise the steps run in a chain: battery check, free-space check, then message 261
     * with the phone's IP. Each later step is sent only from the previous step's success callback.
     */
    public void preUploadFw(final ISFwUpdateListener listener, final String md5, final int fwSize) {
        if (TextUtils.isEmpty(md5) || fwSize <= 0) {
            if (listener != null) {
                listener.onUploadFwFail();
            }
            return;
        }
        mFwUpdateListener = listener;
        mFwMd5 = md5;
        mFwSize = fwSize;
        //查询电量
        mProtocol.sendCommand(AmbConstant.MSGID_GET_BATTERY, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                if (response != null && !response.isSuccess()) {
                    if (mFwUpdateListener != null) {
                        mFwUpdateListener.onUploadFwFail();
                    }
                    return;
                }
                // A reply whose value is "adapter" counts as 100% power; any other value takes the
                // parameter as the percentage. Exactly 60 counts as low, because the level has to
                // exceed 60.
                int power = 100;
                if (!TextUtils.equals(Objects.requireNonNull(response).getValue(), "adapter"))
                    power = (int) response.getParam();


                // When the listener is null, the free-space check runs even on low battery.
                if (power > 60 || mFwUpdateListener == null) {
                    //检测是否有足够剩余空间
                    mProtocol.sendCommand(new AmbCommand().setMsgId(5).setType("free"), new SJCamResponseListener<SJCamResponse>() {
                        @Override
                        public void onResponseSuccess(SJCamResponse response) {
                            if (response != null && response.isSuccess()) {
                                int kb = 0;
                                try {
                                    // If the cast fails, kb stays 0. Example: a 5,000,000-byte
                                    // image needs 4882 KB (integer division), so 4000 KB free
                                    // gives onSpaceFreeLow, and 5000 KB proceeds to message 261.
                                    kb = (int) response.getParam();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Console.log("sd卡可用大小：" + response.getSource() + "|" + mFwSize / 1024);
                                if (kb < (mFwSize / 1024) && mFwUpdateListener != null) {
                                    mFwUpdateListener.onSpaceFreeLow();
                                } else {
                                    AmbCommand cmd = new AmbCommand().setMsgId(261).setType("TCP").setParam(StrUtils.getlocalip());
                                    mProtocol.sendCommand(cmd, null);
                                }
                            } else {
                                if (mFwUpdateListener != null) {
                                    mFwUpdateListener.onSpaceFreeLow();
                                }
                            }
                        }

                        @Override
                        public void onResponseError() {
                            if (mFwUpdateListener != null) {
                                mFwUpdateListener.onUploadFwFail();
                            }
                        }
                    });
                } else {
                    if (mFwUpdateListener != null) {
                        mFwUpdateListener.onBatteryLow();
                    }
                }
            }

            @Override
            public void onResponseError() {
                if (mFwUpdateListener != null) {
                    mFwUpdateListener.onUploadFwFail();
                }
            }
        });
    }

    /**
     * 进入文件模式/离开文件模式
     *
     * @param mod {@code true}进入文件模式 {@code false}离开文件模式
     */
    private void changeCamFileMode(boolean mod) {
        // Sends "enter" for true and "exit" for false, with no listener.
        final String cmd = mod ? "enter" : "exit";
        mProtocol.sendCommand(AmbConstant.MSGID_FILE_MODE, null, cmd, null);
    }

    private void formatBatteryLevel(SJCamResponse response) {

        // The parameter is turned into text and parsed. An Integer 75 gives level 75, and
        // non-numeric text throws; that exception is printed and no battery update is made.
        String cmd = response.getValue();
        try {
            int level = Integer.parseInt(response.getParam() + "");
            syncCameraBatteryChange(cmd, level);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the camera's mode name to the app's mode number and syncs it. Example: "slow_video"
     * gives 8. An empty string returns 1 without syncing, and unknown names fall to 1 and do sync.
     */
    private int ambModeToLyMode(String param) {
        if (TextUtils.isEmpty(param)) return 1;
        int lyCode = 1;
        switch (param) {
            case "car_mode":
                lyCode = 10;
                break;
            case "timelapse_video":
                lyCode = 3;
                break;
            case "video_capture":
                lyCode = 9;
                break;
            case "slow_video":
                lyCode = 8;
                break;
            case "normal_capture":
                lyCode = 0;
                break;
            case "burst_capture":
                lyCode = 6;
                break;
            case "timelapse_photo":
                lyCode = 4;
                break;
            case "normal_record":
            default:
                lyCode = 1;
                break;
        }
        syncCamMode(lyCode);
        return lyCode;
    }

    /**
     * Restarts counting from the given second, so startRecord(0) resets the timer to zero,
     * startRecord(1) starts a fresh recording, and resuming continues from a stored count.
     */
    private void startRecord(int second) {
        if (mCountTimer == null) {
            mCountTimer = new CountTimerWrapper(null);
            mCountTimer.setCountCallback(this);
        }
        mCountTimer.startCount(second);
    }

    private void stopRecord() {
        if (mCountTimer != null) {
            mCountTimer.stopCount();
        }
    }

    /**
     * Works in stages. First comes the AMBA7 photo state machine, then forwarding to the
     * data-change listener with a mode sync, then the switch on the notice name that picks an
     * event number. Last, that number is emitted along with its follow-up events.
     */
    private void handleCameraNotice(SJCamResponse response) {
        String cmd = response.getValue();
        int data = -1;
        Console.log("handleCameraNotice:" + response.getSource());
        // The AMBA7 state runs 0, then 1 on start_photo_capture, then 2 on vf_stop, which marks
        // recording and emits 7. A cmd-769 notice carrying a parameter while in state 2 returns it
        // to 0, clears recording and emits 8. photo_taken with a non-empty parameter also returns
        // it to 0.
        if (!isAmba12) {
            if(TextUtils.equals("photo_taken",cmd)&&!TextUtils.isEmpty((String)response.getParam())){
                amb_7_take_state=0;
            }else
            if (TextUtils.equals(cmd, "start_photo_capture")) {
                amb_7_take_state = 1;
            } else if (TextUtils.equals(cmd, "start_video_record")) {
                data = 1;
                syncRecordingStatus(true);
                startRecord(1);
            } else if (TextUtils.equals(cmd, "video_record_complete")) {
                data = 2;
                syncRecordingStatus(false);
                stopRecord();
            } else if (TextUtils.equals(cmd, "vf_stop") && amb_7_take_state == 1) {
                amb_7_take_state = 2;
                syncRecordingStatus(true);
                data = 7;
            } else if (response.getCmd() == 769
                    && amb_7_take_state == 2) {
                if (response.getParam() != null) {
                    amb_7_take_state = 0;
                    syncRecordingStatus(false);
                    data = 8;
                }
            }
        }

        //添加设置类监听事件
        if (!response.getValue().equals("menu_on")
                && !response.getValue().equals("menu_off")) {
            try {
                String param = (String) response.getParam();
                Map<String, String> map = new HashMap<>();
                map.put(cmd, param);
                // parseCameraModel gives -1 for names that are not modes, so most notices leave
                // the mode alone. A mode change goes through the shared SJCamManager camera.
                int cameraMode = parseCameraModel(cmd);
                if (cameraMode != -1) {
                    //如果有模式改变 同步到模式上的属性
                    SJCamManager.getCamera().syncCamMode(cameraMode);
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChange(map);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }


        // Each case either emits its own event at once or sets data for the shared emission below.
        // Names not listed leave data as set by the AMBA7 stage.
        switch (cmd) {
            case "sd_info":
                try {
                    // Reads sd_free and sd_total from the raw JSON. The storage event is sent only
                    // when both are above zero; missing keys read as 0.
                    JSONObject object = new JSONObject(response.getSource());
                    int freeTime = object.optInt("sd_free");
                    int total = object.optInt("sd_total");
                    if (freeTime > 0 && total > 0) {
                        String percentage = TimeUtils.generatePercentage(freeTime, total);
                        Bundle bundle = new Bundle();
                        bundle.putString("percentage", percentage);
                        bundle.putInt("freeTime", freeTime);
                        sendCamEvent(CamEvent.STORAGE_INFO, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "STORAGE_RUNOUT":
            // Running out of storage or having no card ends recording: the flag is cleared, the
            // timer stops, and event 11 is emitted.
            case "no_card"://没有sd卡
                data = 11;
                syncRecordingStatus(false);
                stopRecord();
                break;
            case "start_normal_record":
            case "start_slow_video":
            case "start_video_capture":
            case "start_car_mode":
                data = 1;
                syncRecordingStatus(true);
                startRecord(1);
                break;
            case "stop_normal_record":
            case "stop_slow_video":
            case "stop_video_capture":
            case "stop_car_mode":
                data = 2;
                syncRecordingStatus(false);
                stopRecord();
                break;
            case "stop_normal_capture":
                data = 4;
                break;
            case "start_timelapse_video":
                data = 5;
                syncRecordingStatus(true);
                startRecord(1);
                break;
            case "stop_timelapse_video":
                data = 6;
                syncRecordingStatus(false);
                stopRecord();
                break;
            case "start_timelapse_photo":
                data = 7;
                syncRecordingStatus(true);
                break;
            case "stop_timelapse_photo":
                data = 8;
                syncRecordingStatus(false);
                break;
            case "normal_capture":
                // A mode-name notice syncs that mode and sets data to 10. Data 10 makes the code
                // below re-sync mode and resolution and emit IDLE.
                ambModeToLyMode("normal_capture");
                data = 10;
                break;
            case "normal_record":
                ambModeToLyMode("normal_record");
                data = 10;
                break;
            case "timelapse_photo":
                ambModeToLyMode("timelapse_photo");
                data = 10;
                break;
            case "timelapse_video":
                ambModeToLyMode("timelapse_video");
                data = 10;
                break;
            case "burst_capture":
                ambModeToLyMode("burst_capture");
                data = 10;
                break;
            case "slow_video":
                ambModeToLyMode("slow_video");
                data = 10;
                break;
            case "menu_on":
                data = 12;
                break;
            case "menu_off":
                data = 13;
                break;
            case "start_burst_capture":
                data = 24;
                break;
            case "stop_burst_capture":
                data = 25;
                break;
            case "low_light":
                Bundle bundle = new Bundle();
                bundle.putString("param", (String) response.getParam());
                sendCamEvent(CamEvent.LOW_LIGHT, bundle);
                break;
            case "system_type":
                data = 29;
                break;
            case "zoomin_disable":
                sendCamEvent(CamEvent.ZOOM_IN_DISABLE);
                break;
            case "zoomout_disable":
                sendCamEvent(CamEvent.ZOOM_OUT_DISABLE);
                break;
            case "get_file_complete":
                // The parameter is an array holding "bytes sent" in element 0 and "md5sum" in
                // element 1. It is forwarded only on an SJ8Pro with a listener set.
                if (mDownBitmapEvent != null && isSJ8Pro) {
                    JSONArray array = (JSONArray) response.getParam();
                    try {
                        long bytesSent = array.getJSONObject(0).optLong("bytes sent");
                        String md5 = array.getJSONObject(1).optString("md5sum");
                        mDownBitmapEvent.onSCEvent(md5, bytesSent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "put_file_complete":
                Console.log("上传固件完成：" + response.getSource());
                try {
                    JSONArray params = (JSONArray) response.getParam();
                    JSONObject bytesInfo = params.getJSONObject(0);
                    JSONObject md5Info = params.getJSONObject(1);
                    int bytesReceived = bytesInfo.optInt("bytes received");
                    String md5 = md5Info.optString("md5sum");
                    // Both the byte count and the MD5 must match what preUploadFw stored. Example:
                    // with mFwSize 5,000,000, a count of 4,999,000 reports a failure instead of
                    // sending command 8.
                    if (bytesReceived == mFwSize && TextUtils.equals(md5, mFwMd5)) {
                        mProtocol.sendCommand(8, new SJCamResponseListener<SJCamResponse>() {
                            @Override
                            public void onResponseSuccess(SJCamResponse response) {
                                if (mFwUpdateListener != null) {
                                    if (response != null && response.isSuccess()) {

                                        mFwUpdateListener.onUploadFwComplete();
                                    } else {
                                        mFwUpdateListener.onUploadFwFail();
                                    }
                                }
                            }

                            @Override
                            public void onResponseError() {

                            }
                        });
                    } else {
                        if (mFwUpdateListener != null) {
                            mFwUpdateListener.onUploadFwFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mFwUpdateListener != null) {
                        mFwUpdateListener.onUploadFwFail();
                    }
                }
                // Event 31 is sent after every put_file_complete, whether the check passed or
                // failed.
                sendCamEvent(31);
                break;
            case "video_over_start_time":
                //重置录像计时
                startRecord(0);
                break;
            case "EV":
                bundle = new Bundle();
                bundle.putString("param", (String) response.getParam());
                sendCamEvent(CamEvent.EV, bundle);
                break;
        }
        // Every event except 12 (menu_on) also refreshes the live stream. For example menu_off
        // (13) refreshes it, and menu_on does not.
        if (data != -1) {
            sendCamEvent(data);
            if (data == 10) {
                syncCameraModeChange();
                syncCameraResolutionChange();
                sendCamEvent(CamEvent.IDLE);
            }
            if (data != 12) {
                System.out.println("---data---刷新实时流.." + data);
                sendCamEvent(CamEvent.VIDEO_STREAM_REFRESH);
            }
        }
    }

    /**
     * Same name table as ambModeToLyMode, plus "live" mapped to 11. Unknown names return -1, and
     * nothing is synced here, so callers decide what to do with the result.
     */
    private int parseCameraModel(String cmd) {
        if (TextUtils.isEmpty(cmd)) return -1;
        int lyCode = -1;
        switch (cmd) {
            case "car_mode":
                lyCode = 10;
                break;
            case "timelapse_video":
                lyCode = 3;
                break;
            case "video_capture":
                lyCode = 9;
                break;
            case "slow_video":
                lyCode = 8;
                break;
            case "live":
                lyCode = 11;
                break;
            case "normal_capture":
                lyCode = 0;
                break;
            case "burst_capture":
                lyCode = 6;
                break;
            case "timelapse_photo":
                lyCode = 4;
                break;
            case "normal_record":
                lyCode = 1;
                break;
            default:
                break;

        }
        return lyCode;
    }

    /**
     * The reverse table of ambModeToLyMode. Example: 8 gives "slow_video". Any number not listed,
     * including 11, falls back to "normal_record".
     */
    private String lyModeToAmbMode(int lyMode) {
        String ambMode = "normal_record";
        switch (lyMode) {
            case 10:
                ambMode = "car_mode";
                break;
            case 6:
                ambMode = "burst_capture";
                break;
            case 0:
                ambMode = "normal_capture";
                break;
            case 8:
                ambMode = "slow_video";
                break;
            case 4:
                ambMode = "timelapse_photo";
                break;
            case 3:
                ambMode = "timelapse_video";
                break;
            case 1:
                ambMode = "normal_record";
                break;
            case 9:
                ambMode = "video_capture";
                break;
            default:
                break;
        }
        return ambMode;
    }

    /**
     * Seconds, applied to the OkHttpClient in the constructor.
     */
    private static final int CONNECT_TIMEOUT = 5;
    private static final int READ_TIMEOUT = 10;

    @Override
    public void countTimer(int time) {
        syncCameraRecordTime(SJCamTools.formatTime(time));
    }

    @Override
    public void onResume() {
        // Starts the handler's periodic battery and storage refresh; onPause stops both again.
        super.onResume();
        mCameraHandler.startRefreshBatteryStatus();
        mCameraHandler.startRefreshStorageStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraHandler.stopRefreshBatteryStatus();
        mCameraHandler.stopRefreshStorageStatus();
    }


    @Override
    public void onSocketDisconnect() {
        if (mCameraHandler != null) {
            mCameraHandler.syncCameraLostConnection();
        }
    }



    /**
     * Emptying the cache makes the next getMediaList fetch from the camera again.
     */
    public void clearData() {
        if (!ListUtils.isEmpty(mediaCache)) {
            mediaCache.clear();
        }
    }

    public void remove(MediaModel o) {
        if (!ListUtils.isEmpty(mediaCache)) {
            mediaCache.remove(o);
            // total follows mediaCache after a removal, so a later page loop compares against the reduced
            // count.
            total = mediaCache.size();
        }
    }

    /**
     * Returns the live list that getSJ8ProFlieList appends to, not a copy.
     */
    public List<MediaModel> getFiles() {
        return files;
    }

    /**
     * Replaces the list that later pages are appended to and posted from.
     */
    public void setFiles(List<MediaModel> files) {
        this.files = files;
    }

    /**
     * Sends message 2049 for each page and adds that page's kept entries to mediaCache. Entries of
     * the requested type are appended to files. If mediaCache is still empty after a page, the
     * listener gets an error and no further page is requested.
     */
    private void getSJ8ProFlieList(final MediaType mediaType, final SJCamResponseListener<List<MediaModel>> listener) {
        mProtocol.sendCommand(2049, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                fileBeans = getFileSJ8Pro(response.getSource());
                mediaCache.addAll(fileBeans);
                if (!ListUtils.isEmpty(mediaCache)) {
                    for (MediaModel mediaModel : fileBeans) {
                        if (mediaType == MediaType.VIDEO) {
                            if (mediaModel.isVideo()) {
                                files.add(mediaModel);
                            }
                        }
                        if (mediaType == MediaType.PHOTO) {
                            if (!mediaModel.isVideo()) {
                                files.add(mediaModel);
                            }
                        }
                    }
                    Collections.sort(files);
                    // getFileSJ8Pro overwrites total with the camera's count and adds the page's
                    // entries to received, and mediaCache keeps every entry kept so far. Another page is
                    // requested until received reaches total. The accumulated list is posted once,
                    // then files is emptied for the next call.
                    if (received < total) {
                        getSJ8ProFlieList(mediaType, listener);
                    } else {
                        postResponseListener(listener, files, null);
                        files.clear();
                    }
                } else {
                    postResponseListener(null, null, listener);
                }

            }

            @Override
            public void onResponseError() {
                postResponseListener(null, null, listener);
            }
        });


    }

    /**
     * 获取媒体文件
     *
     * @param source
     * @return
     */
    public List<MediaModel> getFileSJ8Pro(String source) {
        // Strips a leading byte-order mark before parsing. The reply must contain "param", "index"
        // and "total"; if any is missing, JSONException is caught and the list built so far is
        // returned.
        List<MediaModel> files = new ArrayList<>();
        if (TextUtils.isEmpty(source)) return files;
        try {
            if (source.startsWith("\uFEFF")) {
                source = source.substring(1);
            }
            JSONObject object = new JSONObject(source);
            JSONArray params = object.getJSONArray("param");
            object.getInt("index");
            // Both counters are updated before filtering, so received counts every raw entry. A
            // page of 50 entries with 10 non-MP4 names still adds 50.
            total = object.getInt("total");
            received += params.length();
            for (int i = 0; i < params.length(); i++) {
                MediaModel md = new MediaModel();
                String fileInfo = params.getString(i);
                // Each entry is comma-separated. Field 0 is the name and field 3 the byte size,
                // with an optional duration in field 4. Only names ending in upper-case "MP4" are
                // kept. A non-empty field 1 adds a .THM thumbnail URL and sets type 1.
                String[] infos = fileInfo.split(",");
                if (infos.length >= 4) {
                    if (!infos[0].endsWith("MP4")) continue;
                    String path = infos[0];
                    if (!TextUtils.isEmpty(infos[1])) {
                        md.setThumbUrl(SJ8_PRO_URL + path.replace(".MP4", ".THM"));
                        md.setType(1);
                    }
                    md.setName(path);
                    md.setSize(FileUtils.parseFileSize(Long.parseLong(infos[3])));
                    md.setTimeFromName();
                    md.setPath(MEDIAS_HTTP_URL + "DCIM/DCIM/100MEDIA/" + md.getName());
                    md.setSj8FileSize(Long.parseLong(infos[3]));
                    if (infos.length > 4) {
                        md.setDuration(Integer.parseInt(infos[4]));//视频时长
                    }
                    // Entries with a size of 0 are dropped after being built, so they never reach
                    // the cache.
                    if (!TextUtils.isEmpty(infos[3])) {
                        if (Long.parseLong(infos[3]) > 0) {
                            files.add(md);
                        }
                    }

                }

            }
            return files;
        } catch (JSONException e) {
            e.printStackTrace();
            return files;
        }
    }

    /**
     * Marks media mode as entered and clears the last page before sending 2051 with no listener.
     */
    public void sendCmd2051() {
        isGoToMedia = true;
        fileBeans = null;
        mProtocol.sendCommand(2051, null);
    }

    /**
     * Clears the last page and the media flag before sending 2052 with no listener.
     */
    public void sendCmd2052() {
        fileBeans = null;
        isGoToMedia = false;
        mProtocol.sendCommand(2052, null);
    }

    public boolean isSJ8Pro() {
        return isSJ8Pro;
    }

    public void getFile(String path, SJCamResponseListener<SJCamResponse> listener) {
        // Message 1285 with the camera path as its parameter. On an SJ8Pro, completion is reported
        // through the get_file_complete notice.
        mProtocol.sendCommand(1285, null, path, listener);
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    @Override
    public int getCameraChip() {
        return CamChip.AMB;
    }

    @Override
    public String getPreviewVideoUrl() {
        return AmbProtocol.AMB_RSTP_URL;
    }
}
