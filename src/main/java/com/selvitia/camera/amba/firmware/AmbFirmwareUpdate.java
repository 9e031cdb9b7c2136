package com.selvitia.camera.amba.firmware;

import android.content.Context;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamera;

/**
 * amb固件升级类
 */
public class AmbFirmwareUpdate extends FirmwareUpdate {
    private static final int CODE_SUCCESS = 2;
    private AmbFwUpdate mAmbFwUpdate;
    private AmbaCamera mCamera;

    /**
     * Throws IllegalArgumentException unless the camera is an AmbaCamera, because preUploadFw and
     * the upload both need one.
     */
    public AmbFirmwareUpdate(Context context,SJCamera camera) {
        super(context,camera);
        if(!(camera instanceof AmbaCamera)){
            throw new IllegalArgumentException("Look here--->>>camera is not AmbaCamera");
        }
        mCamera = (AmbaCamera)camera;
        mAmbFwUpdate = new AmbFwUpdate(context,this);
    }

    /**
     * Every failure path, including a null model, reports onFwFail and then onFwFinish.
     */
    @Override
    public void upload(FirmwareInfoModel model) {
        if(model == null){
            if(mListener != null) {
                mListener.onFwFail(384);
                mListener.onFwFinish();
            }
            return ;
        }

        if(mListener != null){
            mListener.onFwStart();
        }

        String path = model.getPath();
        checkCameraStatus(model.getMd5(), model.getSize(), path);
    }

    /**
     * The size is narrowed to int, so a file over Integer.MAX_VALUE bytes wraps to a wrong size.
     * The upload starts only once the camera calls onReadyUploadFw.
     */
    private void checkCameraStatus(String md5, final long fileSize, final String fwPath){
        mCamera.preUploadFw(new ISFwUpdateListener() {
            @Override
            public void onReadyUploadFw() {
                mAmbFwUpdate.uploadFw(fwPath, (int)fileSize, mCamera);
            }

            // Success is reported before onFwUploadFinish.
            @Override
            public void onUploadFwComplete() {
                beginUpdate();
                if(mListener != null){
                    mListener.onFwUploadFinish();
                }
            }

            @Override
            public void onUploadFwFail() {
                if(mListener != null) {
                    mListener.onFwFail(384);
                    mListener.onFwFinish();
                }
            }

            @Override
            public void onBatteryLow() {
                if(mListener != null) {
                    mListener.onFwFail(385);
                    mListener.onFwFinish();
                }
            }

            @Override
            public void onSpaceFreeLow() {
                if(mListener != null) {
                    mListener.onFwFail(386);
                    mListener.onFwFinish();
                }
            }
        }, md5, (int)fileSize);
    }

    @Override
    public void release(){
        super.release();
        mListener = null;
        mAmbFwUpdate.release();
    }

    @Override
    public void onUIRequestProgress(long writeByte, long contentLength, boolean done) {
        if(mListener != null && !done) {
            int round = Math.round(writeByte * 100 / contentLength);
            mListener.onFwUploadProgress(round);
        }
    }

    @Override
    public void onUIRequestProgressFail() {
        super.onUIRequestProgressFail();

        if(mListener != null){
            mListener.onFwFail(384);
            mListener.onFwFinish();
        }
    }

    private void beginUpdate(){
        if(mListener != null){
            mListener.onFwSuccess();
        }
    }

    /**
     * 384 and 388 are reported as failures. Any code ends with onFwFinish.
     */
    @Override
    protected void handlerCustomMsg(int customMsg) {
        super.handlerCustomMsg(customMsg);

        if(mListener == null){
            return;
        }

        switch (customMsg){
            case 384:
                mListener.onFwFail(384);
                break;
            case 388:
                mListener.onFwFail(388);
                break;
        }

        mListener.onFwFinish();
    }
}
