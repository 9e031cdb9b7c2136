package com.selvitia.camera.amba;

import com.selvitia.camera.core.SJCamResponse;

import org.json.JSONObject;

/**
 * One JSON message of the camera control port: {"rval":..,"msg_id":..,"type":..,"param":..}.
 * Malformed text gives msg_id 0 and rval -1 instead of an exception. A message without "rval"
 * (a msg_id 7 notice) reads as rval 0.
 */
public class AmbaCamResponse implements SJCamResponse {
    private final String mSource;
    private int mRval = -1;
    private int mMsgid;
    private String mType = "";
    private Object mParam;

    public AmbaCamResponse(String json) {
        mSource = json;
        try {
            JSONObject root = new JSONObject(json);
            mRval = root.optInt(AmbCommand.KEY_RVAL, 0);
            mMsgid = root.optInt(AmbCommand.KEY_MSG_ID, 0);
            mType = root.optString(AmbCommand.KEY_TYPE);
            Object param = root.opt(AmbCommand.KEY_PARAM);
            // An explicit JSON null counts as no param.
            mParam = param == JSONObject.NULL ? null : param;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRval() {
        return mRval;
    }

    public int getMsgid() {
        return mMsgid;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public Object getParam() {
        return mParam;
    }

    @Override
    public String getParamStr() {
        return mParam == null ? "" : mParam.toString();
    }

    @Override
    public String getValue() {
        return mType;
    }

    @Override
    public int getCmd() {
        return mMsgid;
    }

    @Override
    public boolean isSuccess() {
        return mRval == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(mSource);
    }
}
