package com.selvitia.camera.model;

/**
 * An event-bus message: a code (see ConfFactory) and optional data.
 */
public class MFEvent {
    private final int code;
    private final Object data;

    public MFEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
