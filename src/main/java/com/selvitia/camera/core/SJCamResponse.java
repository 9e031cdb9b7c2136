package com.selvitia.camera.core;

/**
 * One reply or notice from the camera.
 */
public interface SJCamResponse {

    /**
     * @return the raw message text as received
     */
    String getSource();

    /**
     * @return the "param" value as its JSON type (Integer, String, JSONArray, ...), or null when
     * there is none
     */
    Object getParam();

    /**
     * @return the "param" value as text, or "" when there is none
     */
    String getParamStr();

    /**
     * @return the "type" field, or "" when there is none
     */
    String getValue();

    /**
     * @return the message id
     */
    int getCmd();

    /**
     * @return true when the camera reported no error
     */
    boolean isSuccess();
}
