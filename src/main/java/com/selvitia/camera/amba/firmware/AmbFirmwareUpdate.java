/*
 * Runs a firmware update on an Amba camera. upload() checks the model and then asks the camera,
 * through preUploadFw with the md5 and size, whether it can take the file. The answer arrives on
 * an ISFwUpdateListener; when ready, AmbFwUpdate streams the file and reports progress back
 * through onUIRequestProgress, and upload completion is passed to the listener as success. Each
 * failure path here reports a fail code followed by onFwFinish.
 */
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
     * Anything but an AmbaCamera is rejected, since preUploadFw and the upload are run against it;
     * AmbFwUpdate gets this object as its progress listener.
     */
    public AmbFirmwareUpdate(Context context,SJCamera camera) {
        super(context,camera);
        if(!(camera instanceof AmbaCamera)){
            throw new IllegalArgumentException("Look here--->>>camera is not AmbaCamera");
        }
        mCamera = (AmbaCamera)camera;
        mAmbFwUpdate = new AmbFwUpdate(context,this);
    }

    @Override
    public void upload(FirmwareInfoModel model) {
        // A null model fails at once, without onFwStart.
        if(model == null){
            if(mListener != null) {
                mListener.onFwFail(CODE_FAIL);
                mListener.onFwFinish();
            }
            return ;
        }

        if(mListener != null){
            mListener.onFwStart();
        }

        // fileSize is narrowed to int before it reaches both the camera check and the uploader.
        checkCameraStatus(model.getMd5(), model.getSize(), model.getPath());
    }

    private void checkCameraStatus(String md5, final long fileSize, final String fwPath){
        mCamera.preUploadFw(new ISFwUpdateListener() {
            @Override
            public void onReadyUploadFw() {
                mAmbFwUpdate.uploadFw(fwPath, (int)fileSize, mCamera);
            }

            @Override
            public void onUploadFwComplete() {
                // onFwSuccess is reported before onFwUploadFinish, as soon as the upload
                // completes.
                beginUpdate();
                if(mListener != null){
                    mListener.onFwUploadFinish();
                }
            }

            @Override
            public void onUploadFwFail() {
                if(mListener != null) {
                    mListener.onFwFail(CODE_FAIL);
                    mListener.onFwFinish();
                }
            }

            @Override
            public void onBatteryLow() {
                if(mListener != null) {
                    mListener.onFwFail(CODE_BATTERY_LOW);
                    mListener.onFwFinish();
                }
            }

            @Override
            public void onSpaceFreeLow() {
                if(mListener != null) {
                    mListener.onFwFail(CODE_SPACE_LOW);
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
            int progress = Math.round(writeByte * 100 / contentLength);
            mListener.onFwUploadProgress(progress);
        }
    }

    @Override
    public void onUIRequestProgressFail() {
        super.onUIRequestProgressFail();

        if(mListener != null){
            mListener.onFwFail(CODE_FAIL);
            mListener.onFwFinish();
        }
    }

    private void beginUpdate(){
        if(mListener != null){
            mListener.onFwSuccess();
        }
    }

    @Override
    protected void handlerCustomMsg(int customMsg) {
        super.handlerCustomMsg(customMsg);

        if(mListener == null){
            return;
        }

        switch (customMsg){
            case CODE_FAIL:
                mListener.onFwFail(CODE_FAIL);
                break;
            case CODE_UPDATE_ERROR:
                mListener.onFwFail(CODE_UPDATE_ERROR);
                break;
        }

        mListener.onFwFinish();
    }
}
