package com.selvitia.camera.core;

/**
 * A successful reply without data, for actions that complete locally with no camera round trip.
 */
public class EmptySJCamResponse implements SJCamResponse {

    public static SJCamResponse make() {
        return new EmptySJCamResponse();
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public Object getParam() {
        return null;
    }

    @Override
    public String getParamStr() {
        return "";
    }

    @Override
    public String getValue() {
        return "";
    }

    @Override
    public int getCmd() {
        return 0;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public String toString() {
        return "EmptySJCamResponse";
    }
}
