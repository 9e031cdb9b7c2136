package com.selvitia.camera.core.params;

/**
 * A hook to filter or alter the parsed parameters of a model. Callers pass it through to
 * CameraParamPresenter.getParams, which accepts null.
 */
public interface ParamInterceptor {
}
