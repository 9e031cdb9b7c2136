/*
 * Downloads one remote file over HTTP into a temporary sibling file with the .bstmp suffix, and
 * renames it to the final path once the stream ends. If the server answers 206, it resumes from
 * that temp file's current length. run opens the connection and picks the write offset, then hands
 * the stream to save. save copies it in 1 KB chunks and reports percent progress to the listener.
 * release may be called while the copy runs: it stops the loop at the next chunk and drops the
 * listener, and the temp file stays so a later request can resume it.
 */
package com.selvitia.camera.amba.firmware;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 下载任务
 */
public class DownloadRequest implements Runnable {
    private String mRemoteUrl;
    private String mLocalPath;
    private String mTmpLocalPath;
    private int mOldProgress;
    private static final String TAG = "DownloadRequest";
    private static final String MARK = ".bstmp";
    private DownloadHelper.OnDownloadListener mListener;
    private boolean isCancel;

    public DownloadRequest(String url, String localPath, DownloadHelper.OnDownloadListener listener) {
        this.mRemoteUrl = url;
        this.mLocalPath = localPath;
        // The temp path depends only on the local path, so a later request for the same target
        // finds and resumes the partial file.
        this.mTmpLocalPath = mLocalPath + MARK;
        this.mListener = listener;
    }

    /**
     * Only checks that both the URL and the local path are non-empty; the URL format is not
     * validated here.
     */
    public boolean check() {
        return !(TextUtils.isEmpty(mRemoteUrl) || TextUtils.isEmpty(mLocalPath));
    }

    /**
     * Cancellation takes effect at the next chunk read in save; clearing the listener means no
     * done or error callback fires afterwards.
     */
    public void release() {
        this.isCancel = true;
        this.mListener = null;
    }

    @Override
    public void run() {
        try {
            File file = new File(mTmpLocalPath);
            long localLength = file.length();
            URL url = new URL(mRemoteUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // A non-empty temp file means an earlier attempt stopped partway, so only the
            // remaining bytes are requested.
            if (localLength > 0) {
                Log.i(TAG, "断点下载：" + localLength);
                httpURLConnection.setRequestProperty("RANGE", "bytes=" + localLength + "-");
            } else {
                Log.i(TAG, "正常下载");
            }
            long remoteLength = 0;
            // A missing or non-numeric length leaves remoteLength at 0, which turns off progress
            // reports in save.
            try {
                remoteLength = Long.valueOf(httpURLConnection.getHeaderField("content-length"));
            } catch (Exception e) {
            }
            Log.i(TAG, "状态码:" + httpURLConnection.getResponseCode() + "|" + remoteLength);

            int responseCode=httpURLConnection.getResponseCode();

            if (responseCode >= 400) {
                if (mListener != null) {
                    mListener.onDownloadError(mLocalPath);
                }
                return;
            }

            long start = localLength;
            // If the server ignored the range and sent the whole file, the partial data is dropped
            // and writing restarts at offset 0; on 206 it appends at the old length.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                file.delete();
                start = 0;
            }
            save(httpURLConnection.getInputStream(), mRemoteUrl, mTmpLocalPath, start, remoteLength);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) mListener.onDownloadError(mLocalPath);
        }
    }

    /**
     * Writes the stream into the temp file from the given position, then renames it to the local path.
     */
    private void save(InputStream in, String remoteUrl, String tmpLocalPath, long start, long remoteLength) {
        int len = 0;
        FileChannel fileChannel = null;
        RandomAccessFile fileAccess = null;
        try {
            fileAccess = new RandomAccessFile(tmpLocalPath, "rw");
            fileChannel = fileAccess.getChannel();
            fileChannel.position(start);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((len = in.read(buffer)) != -1) {
                if (isCancel) break;
                count += len;
                fileChannel.write(ByteBuffer.wrap(buffer, 0, len));
                if (mListener != null && remoteLength > 0) {
                    // count and remoteLength both cover only this response's bytes, so a resumed
                    // download reports the percentage of the remaining part; for example 1024 of
                    // 2048 bytes gives 50.
                    int progress = Math.round(count * 100L / remoteLength);
                    // Only changes in the percentage are reported, so many small chunks do not
                    // flood the listener with the same value.
                    if (mOldProgress != progress) {
                        mListener.onDownloadProgress(mLocalPath, progress);
                    }
                    mOldProgress = progress;
                }
            }
            // A cancelled download is not renamed, which leaves the .bstmp file in place for a
            // later resume.
            if (!isCancel) {
                new File(tmpLocalPath).renameTo(new File(mLocalPath));
                if (mListener != null) mListener.onDownliadDone(mLocalPath);
            }
            Log.i(TAG, "下载完成：");
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) mListener.onDownloadError(mLocalPath);
        } finally {
            try {
                in.close();
                if (fileChannel != null) {
                    fileChannel.close();
                }
                if (null != fileAccess) {
                    fileAccess.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
