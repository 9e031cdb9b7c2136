package com.selvitia.camera.core.params;

/**
 * The setting definitions of one camera model, as read by CameraParamPresenter.getParams. It is
 * not enabled when no definitions exist for the model.
 */
public class CameraParamModel {
    private final String model;
    private final String source;

    /**
     * @param source the definition text, or null when the model has none
     */
    public CameraParamModel(String model, String source) {
        this.model = model;
        this.source = source;
    }

    public boolean isEnable() {
        return source != null;
    }

    String getModel() {
        return model;
    }

    String getSource() {
        return source;
    }
}
