/*
 * Downloads one URL over HTTP into a temporary file beside localPath. The file gets its final name
 * only when its byte count matches the length the server reported. run reports to the listener in
 * this order: onStartDownload, then onProgress for each chunk, then one more onProgress with the
 * done flag, then onFinishDownload with the saved path (or null) and an error code. Failures also
 * call onErrorDownload. cancel sets a flag that the read loop tests after each read.
 */
package com.selvitia.camera.medialib.download;

import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.SJCamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SDownloadTask implements Runnable {

    /**
     * Error codes passed to onFinishDownload. 0 means no error.
     */
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_ENOSPC = 2;

    private String url;
    private String localPath;
    private boolean cancelled;
    private int taskId;
    private SDownloadTaskListener listener;

    public SDownloadTask(String url, String localPath, SDownloadTaskListener listener) {
        this.url = url;
        this.localPath = localPath;
        // The id is the URL's hash, so two tasks for the same URL share an id.
        this.taskId = url.hashCode();
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        long fileSize = 0L;
        int errorType = 0;
        String savedPath = null;

        if (listener != null) {
            listener.onStartDownload();
        }

        // The do-while(false) lets a break skip the copy. The finally block still runs, so an
        // early exit still ends in onFinishDownload with its error code.
        do {
            try {
                URL u = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(30000);

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorType = ERROR_UNKNOWN;
                    break;
                }

                // getContentLength gives -1 when no length is known. The header is then parsed
                // directly, and if that fails too the size falls back to 0.
                fileSize = connection.getContentLength();
                if (fileSize == -1L) {
                    try {
                        fileSize = Long.parseLong(connection.getHeaderField("Content-Length"));
                    } catch (Exception e) {
                        fileSize = 0L;
                    }
                }
                // For example, 500 MB reported against 400 MB free gives ERROR_ENOSPC before any
                // file is opened. An unknown size of 0 passes unless free space is 0 or less.
                if (fileSize >= FileUtils.getFreeSize(FileUtils.getMediaPath())) {
                    errorType = ERROR_ENOSPC;
                    break;
                }
                is = connection.getInputStream();
                // Data goes to localPath plus ".tmp" so a partial file never carries the final
                // name.
                fos = new FileOutputStream(localPath + ".tmp");
                byte[] buf = new byte[1024 * 1024 * 4];
                int len;
                long hasFinishSize = 0L;
                int hasFinishPercent = 0;
                // The read comes before the cancel test, so one more chunk is read after cancel
                // but not written.
                while ((len = is.read(buf)) > 0 && !cancelled) {
                    try {
                        fos.write(buf, 0, len);
                        hasFinishSize += len;
                        // For example, 3 MiB of 12 MiB gives round(0.25 × 100) = 25. With an
                        // unknown size of 0, the percent stays 0.
                        hasFinishPercent = fileSize > 0 ? Math.round(hasFinishSize * 1.0f / fileSize * 100) : 0;
                        if (listener != null && !cancelled) {
                            listener.onProgress(taskId, hasFinishPercent, hasFinishSize, fileSize, false);
                        }
                    } catch (InterruptedIOException e) {
                        // a timed-out write marks the task as failed, reading goes on
                        errorType = ERROR_UNKNOWN;
                        listener.onErrorDownload();
                    }
                }
                // A last progress call with the done flag set, skipped when cancelled.
                if (listener != null && !cancelled) {
                    listener.onProgress(taskId, hasFinishPercent, hasFinishSize, fileSize, true);
                }
            } catch (Exception e) {
                // Any other failure, such as a malformed URL or a read error, is reported through
                // onErrorDownload and mapped to ERROR_UNKNOWN.
                errorType = ERROR_UNKNOWN;
                listener.onErrorDownload();
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File tempFile = new File(localPath + ".tmp");
                // A missing, cancelled or cut-short file fails this check and is deleted, and the
                // listener then gets a null path.
                if (!tempFile.exists() || tempFile.length() != fileSize) {
                    tempFile.delete();
                    // A size mismatch with no earlier error counts as unknown. An earlier code
                    // such as ERROR_ENOSPC is kept.
                    errorType = errorType == 0 ? ERROR_UNKNOWN : errorType;
                } else {
                    // The final name is SJCamTools.replaceMOV applied to localPath. On every
                    // failure path savedPath stays null.
                    savedPath = SJCamTools.replaceMOV(localPath);
                    tempFile.renameTo(new File(savedPath));
                }
                if (listener != null) {
                    listener.onFinishDownload(savedPath, errorType);
                }
            }
            return;
        } while (false);
    }
}
