/*
 * Builds one command for the camera as a map of keys to values and turns it into a JSON string on
 * request. Each setter writes into the map and returns this, so calls can be chained, and a key
 * that is set twice keeps its last value.
 */
package com.selvitia.camera.amba;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

/**
 * Command for amba device
 * <p>
 * AmbCommand.build()
 * .setToken(-99)
 * .setMsgId(3)
 * .setType("none")
 * .setParam("none")
 * .getComand();
 */

public class AmbCommand {

    public final static String KEY_TYPE = "type";
    public final static String KEY_OPTIONS = "options";
    public final static String KEY_MSG_ID = "msg_id";
    public final static String KEY_TOKEN = "token";
    public final static String KEY_PARAM = "param";
    public final static String KEY_RVAL = "rval";

    /**
     * Because the map is raw, set() accepts any key and value, and keys that were never set are
     * left out of the JSON.
     */
    private Map mComands = new ArrayMap<>();

    public AmbCommand() {

    }

    public AmbCommand(int token, int msgId, String type, String param) {
        mComands.put(KEY_TOKEN, token);
        mComands.put(KEY_MSG_ID, msgId);
        mComands.put(KEY_TYPE, type);
        mComands.put(KEY_PARAM, param);

    }

    /**
     * Any key can be written here, including the KEY_ constants, which replaces a value set by the
     * typed setters.
     */
    public AmbCommand set(String key, Object value) {
        mComands.put(key, value);
        return this;
    }

    /**
     * Unboxes the stored value. It throws NullPointerException if msg_id was never set, and
     * ClassCastException if set() stored a non-Integer.
     */
    public int getMsgId() {
        return (int) mComands.get(KEY_MSG_ID);
    }

    public AmbCommand setToken(int value) {
        mComands.put(KEY_TOKEN, value);
        return this;
    }

    public AmbCommand setMsgId(int value) {
        mComands.put(KEY_MSG_ID, value);
        return this;
    }

    public AmbCommand setType(String value) {
        mComands.put(KEY_TYPE, value);
        return this;
    }

    public AmbCommand setParam(String value) {
        mComands.put(KEY_PARAM, value);
        return this;
    }

    /**
     * A new string is built from the current map on every call. For example, token -99 and msg_id
     * 3 give an object containing "token":-99 and "msg_id":3.
     */
    public String getComand() {
        JSONObject json = new JSONObject(mComands);
        return json.toString();
    }

    public static AmbCommand build() {
        return new AmbCommand();
    }
}
