/*
 * Receives byte-count progress of a request, with a completion flag.
 */
package com.selvitia.camera.amba.firmware;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesRead, long contentLength, boolean done);
}
