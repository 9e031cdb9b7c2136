/*
 * Abstract base for pushing firmware to a camera. check looks up the file details for a name and
 * version through FirmwareUpdateHelper, and subclasses implement upload and report through
 * OnFirmwareUpdateListener. The CODE_ constants are the declared failure codes. release drops the
 * listener and the context, and check needs that context.
 */
package com.selvitia.camera.amba.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.selvitia.camera.core.SJCamera;

/**
 * 固件升级
 */
public abstract class FirmwareUpdate extends UIProgressRequestListener {

    protected OnFirmwareUpdateListener mListener;
    //升级错误码
    public static final int CODE_FAIL = 0x180;
    /**
     * 电量不足
     */
    public static final int CODE_BATTERY_LOW = 0x181;
    /**
     * 存储空间不足
     */
    public static final int CODE_SPACE_LOW = 0x182;
    /**
     * 升级失败
     */
    public static final int CODE_UPDATE_FIAL = 0x183;
    /**
     * 升级错误
     */
    public static final int CODE_UPDATE_ERROR = 0x184;
    /**
     * Passed to each FirmwareUpdateHelper that check creates; cleared by release.
     */
    private Context mContext;

    public FirmwareUpdate(Context context, SJCamera camera) {
        super();
        this.mContext = context;
    }

    /**
     * 升级检查，获取固件信息
     */
    public FirmwareInfoModel check(String fileName,String version){
        // Blank arguments return null without creating a helper, so callers must handle a null
        // result.
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(version)) return null;
        return new FirmwareUpdateHelper(mContext).checkFirmwareUpdate(fileName, version);
    }

    @Override
    public void release() {
        super.release();
        this.mListener = null;
        this.mContext = null;
    }

    /**
     * Replaces any earlier listener; passing null stops further callbacks through mListener.
     */
    public void setOnFirmwareUpdateListener(OnFirmwareUpdateListener listener) {
        this.mListener = listener;
    }

    public abstract void upload(FirmwareInfoModel firmwareInfoModel);

    public interface OnFirmwareUpdateListener {
        void onFwStart();

        void onFwFinish();

        void onFwUploadProgress(int progress);

        void onFwUploadFinish();

        void onFwSuccess();

        void onFwFail(int code);
    }
}
