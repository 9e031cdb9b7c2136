package com.selvitia.camera.core;

/**
 * Listener held by ResponseQueue for one pending reply.
 */
public interface TimeOutResponseListener {

    void onResponseSuccess(Object response);

    /**
     * No reply arrived within the queue's timeout.
     */
    void onResponseError();
}
