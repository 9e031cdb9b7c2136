package com.selvitia.camera.amba;

/**
 * A file pushed by the camera over the data port is complete (the get_file_complete notice).
 */
public interface DownBitmapEvent {

    /**
     * @param md5sum    the camera's md5 of the file
     * @param bytesSent the number of bytes the camera sent
     */
    void onSCEvent(String md5sum, long bytesSent);
}
