package com.selvitia.camera.core.callback;

/**
 * Asynchronous result of a camera command.
 */
public interface SJCamResponseListener<T> {

    void onResponseSuccess(T response);

    void onResponseError();
}
