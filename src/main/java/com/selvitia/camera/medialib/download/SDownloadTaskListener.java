package com.selvitia.camera.medialib.download;

/**
 * Events of one download task, raised on the task's own thread.
 */
public interface SDownloadTaskListener {

    void onStartDownload();

    /**
     * @param taskId     id of the task
     * @param percent    0-100 of the file received
     * @param doneBytes  bytes received so far
     * @param totalBytes bytes expected
     * @param finished   true on the last report of the task
     */
    void onProgress(int taskId, int percent, long doneBytes, long totalBytes, boolean finished);

    void onErrorDownload();

    /**
     * @param savedPath the saved file, null on failure
     * @param errorType 0, {@link SDownloadTask#ERROR_UNKNOWN} or {@link SDownloadTask#ERROR_ENOSPC}
     */
    void onFinishDownload(String savedPath, int errorType);
}
