package com.selvitia.camera.amba;

/**
 * Device info parsed from the msg_id 11 reply.
 */
public class AmbaDevModel {
    public String model;
    public boolean isAmba12;
    public String fwVersion;

    @Override
    public String toString() {
        return "AmbaDevModel{model=" + model + ", isAmba12=" + isAmba12 + ", fwVersion=" + fwVersion + "}";
    }
}
