/*
 * Holds the numbers and strings used to talk to the camera: negative error codes, numeric message
 * ids, and string values for command types, notification types, camera modes, events, parameters
 * and paths. It has no behaviour of its own; other code uses these names instead of literals.
 */
package com.selvitia.camera.amba;

/**
 * Fields of an interface are implicitly public static final, so each value here is a compile-time
 * constant that can serve as a case label.
 */
public interface AmbConstant {
    /**
     * 厂家通信错误码
     */
    int ERROR_UNKNOWN =                   -1;
    /**
     * Every error code is negative, which keeps errors apart from the positive message ids below.
     * The numbering skips some values, such as -2, -6 and -10 to -12.
     */
    int ERROR_SESSION_START_FAIL =         -3;

    int ERROR_SESSONID_INVALID =           -4;
    int ERROR_REACH_MAX_CLNT=               -5;
    int ERROR_JSON_PACKAGE_ERROR =          -7;
    int ERROR_JSON_PACKAGE_TIMEOUT =        -8;
    int ERROR_JSON_SYNTAX_ERROR =           -9;
    int ERROR_INVALID_OPTION_VALUE =        -13;
    int ERROR_INVALID_OPERATION =           -14;
    int ERROR_HDMI_INSERTED=-16;
    int ERROR_NO_MORE_SPACE =-17;
    int ERROR_CARD_PROTECTED = -18;
    int ERROR_NO_MORE_MEMORY= -19;
    int ERROR_PIV_NOT_ALLOWED=              -20;
    int ERROR_SYSTEM_BUSY=                  -21;
    int ERROR_APP_NOT_READY=                -22;
    int ERROR_INVALID_PATH=                 -26;

    /**
     * 厂家通信消息码
     */
    int MSGID_START_SESSION=                257;

    /**
     * Session start and stop and RTSP start and stop use the consecutive ids 257 to 260. They are
     * not declared in numeric order, since 261 comes before 260.
     */
    int MSGID_STOP_SESSION=                 258;

    int MSGID_START_RTSP=                   259;

    int MSGID_261=                          261;

    int MSGID_STOP_RTSP=                    260;


    int MSGID_TAKE_PHOTO=                   769;
    int MSGID_GET_THUMB=                    1025;
    /**
     * The settings and device ids are small numbers, separate from the ids of 257 and above.
     * MSGID_GET_STORAGE, at 2056, is the largest.
     */
    int MSGID_GET_SETTING=                  1;
    int MSGID_GET_ALL_CURRENT_SETTINGS=     3;
    int MSGID_GET_CURRENT_SETTINGS=         9;
    int MSGID_SHUTDOWN=                     12;
    int MSGID_GET_DEVICEINFO=               11;
    int MSGID_GET_BATTERY=                  13;
    int MSGID_FORMAT=                       4;
    int MSGID_GET_STORAGE=                  2056;
    int MSGID_GET_RECORD_TIME=              515;
    int MSGID_SET=                          2;
    int MSGID_NOTIFICATION=                 7;
    int MSGID_START_RECORD=                 513;
    int MSGID_STOP_RECORD=                  514;
    int MSGID_DELETE_FILE=                  1281;
    int MSGID_GET_MEDIA=                    1282;
    int MSGID_UPLOAD_FW=                    1286;
    int MSGID_FILE_MODE=1543;

    /**
     * GET指令Type
     */
    String TYPE_GET_CAM_MODEL =                   "camera_mode";

    /**
     * GET ALL CURRENT SETTINGS指令Type
     */
    String TYPE_DEFAULT_SETTING =                 "default_setting";
    /**
     * A second spelling of the default setting type, with a space and capital letters, so a string
     * match against one spelling does not match the other.
     */
    String TYPE_DEFAULT_SETTING_SJ8 =                 "Default Setting";
    String TYPE_ADAPTER =                         "adapter";
    String TYPE_LOW_LIGHT =                       "low_light";
    String TYPE_STORAGE_TYPE =                       "system_type";
    /**
     * ALL GET MEDIA指令Type
     */
     String TYPE_GET_THUMB_TCP =                 "TCP";


    /**
     * NOTIFICATION指令Type
     */
    String TYPE_PHOTO_CAPTURE_COMPLETE =          "photo_taken";
    String TYPE_SAVE_LOW_RESOLUTION =             "save_low_resolution_clip";
    String TYPE_VF_STOP =                         "vf_stop";
    String TYPE_MENU_ON =                         "menu_on";
    String TYPE_MENU_OFF =                        "menu_off";

    String TYPE_VIDEO_RECORD_COMPLETE =           "video_record_complete";
    String TYPE_START_CAPTURE_SHOOT =             "start_burst_capture";
    String TYPE_STOP_CAPTURE_SHOOT  =             "stop_burst_capture";
    String TYPE_CAMERA_CLOCK  =                   "camera_clock";
    String TYPE_UPLOAD_FW_FAIL  =                   "put_file_fail";
    String TYPE_UPLOAD_FW_COMPLETE  =               "put_file_complete";

    /**
     * START指令Type(TCP)
     */
    String TYPE_START_PHOTO_CAPTURE =             "start_photo_capture";
    /**
     * This is the same string as EVENT_START_CAPTURE_TIMELAPSE below, so the two names compare
     * equal.
     */
    String TYPE_START_TIMELAPSE_PHOTO =           "start_timelapse_photo";
    String TYPE_COMPLETE_TIMELAPSE_PHOTO =        "complete_timelapse_photo";

    String TYPE_START_VIDEO_RECORD =              "start_video_record";
    String TYPE_START_TIMELAPSE_RECORD =          "start_timelapse_record";
    String TYPE_STOP_TIMELAPSE_RECORD  =          "end_timelapse_record";
    String TYPE_START_VIDEO_CAPTURE =             "start_video_capture";
    String TYPE_START_SLOW_VIDEO =                "start_slow_video";
    String TYPE_STOP_SLOW_VIDEO =                 "stop_slow_video";
    String TYPE_STOP_VIDEO_CAPTURE =              "stop_video_capture";
    String TYPE_START_CAR_MODE =                   "start_car_mode";
    String TYPE_STOP_CAR_MODE =                   "stop_car_mode";

    /**
     * These three hold the setting names for photo size and for video resolution.
     */
    String SET_PHOTO_RESOLUTION =                 "photo_size";
    String SET_VIDEO_RESOLUTION =                 "video_resolution";
    String SET_VIDEO_TL_RESOLUTION =              "tl_video_res";

    // 表示开
    String ON =                   "on";

    // 关闭设备的参数
    String PARAM_VALUE_SHUTDOWN = "cam_off";

    String CAMERA_MODEL_CAPTURE = "normal_capture";
    /**
     * CAPTURE_SHOOT and CAPTURE_BURST hold the same string. A mode read back as this string cannot
     * be told apart, and a switch cannot list both names as cases.
     */
    String CAMERA_MODEL_CAPTURE_SHOOT = "burst_capture";
    String CAMERA_MODEL_CAPTURE_BURST = "burst_capture";
    String CAMERA_MODEL_CAPTURE_TIMELAPSE = "timelapse_photo";
    String CAMERA_MODEL_CAPTURE_RECORD = "video_capture";
    String CAMERA_MODEL_RECORD = "normal_record";
    String CAMERA_MODEL_CAR ="car_mode";
    String CAMERA_MODEL_LIVE ="live";
    String CAMERA_MODEL_RECORD_TIMELAPSE = "timelapse_video";
    String CAMERA_MODEL_SLOW_REC = "slow_video";

    String EVENT_START_RECORD = "start_normal_record";
    String EVENT_STOP_RECORD = "stop_normal_record";
    String EVENT_START_RECORD_TIMELAPSE = "start_timelapse_video";
    String EVENT_STOP_RECORD_TIMELAPSE = "stop_timelapse_video";
    String EVENT_START_CAPTURE_TIMELAPSE = "start_timelapse_photo";
    String EVENT_STOP_CAPTURE_TIMELAPSE = "stop_timelapse_photo";
    String EVENT_STOP_CAPTURE = "stop_normal_capture";

    String PARAM_START_RTSP = "none_force";

    /**
     * DELETE_PATH_7 starts with DELETE_PATH_12, so a startsWith test against DELETE_PATH_12 also
     * matches paths under DELETE_PATH_7. Test the longer prefix first.
     */
    String DELETE_PATH_7 = "/tmp/fuse_d";
    String DELETE_PATH_12 = "/tmp";

}
