package com.selvitia.camera.medialib.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads camera files over HTTP. Each task is handed to a background thread as soon as it is
 * added and the tasks run in the order added. Progress and results reach the listener on the main
 * thread: each saved file through onSDownloadFinish, and onAllDownloadFinish once, when every task
 * added in the round has ended, carrying the last error type (0 when all succeeded).
 */
public class SDownloadManager implements SDownloadTaskListener {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<SDownloadTask> mTasks = new ArrayList<>();
    private OnSDownloadListener mListener;

    private int mTotalCount;
    private int mFinishCount;
    private int mEndCount;
    private int mErrorType;
    private boolean isCancel;

    /**
     * Progress of a whole round of downloads.
     */
    public interface OnSDownloadListener {

        /**
         * @param finishedCount files saved so far
         * @param totalCount    files in the round
         * @param percent       0-100 of the file being received
         */
        void onSDownload(int finishedCount, int totalCount, int percent);

        void onSDownloadFinish(String localPath);

        void onAllDownloadFinish(int finishedCount, int totalCount, int errorType);
    }

    public void setDownloadListener(OnSDownloadListener listener) {
        this.mListener = listener;
    }

    public synchronized void addTask(String url, String localPath) {
        SDownloadTask task = new SDownloadTask(url, localPath, this);
        mTasks.add(task);
        mTotalCount++;
        mExecutor.execute(task);
    }

    /**
     * Stops the running task and drops the waiting ones. Nothing more is reported for this round.
     */
    public synchronized void cancelAllTask() {
        isCancel = true;
        for (SDownloadTask task : mTasks) {
            task.cancel();
        }
        mTasks.clear();
    }

    /**
     * Clears the counters for a new round.
     */
    public synchronized void reSet() {
        mTasks.clear();
        mTotalCount = 0;
        mFinishCount = 0;
        mEndCount = 0;
        mErrorType = 0;
        isCancel = false;
    }

    @Override
    public void onStartDownload() {
        onProgress(0, 0, 0, 0, false);
    }

    @Override
    public void onProgress(int taskId, int percent, long doneBytes, long totalBytes, boolean finished) {
        final int finish;
        final int total;
        synchronized (this) {
            if (isCancel) return;
            finish = mFinishCount;
            total = mTotalCount;
        }
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onSDownload(finish, total, percent);
            }
        });
    }

    @Override
    public void onErrorDownload() {
        // The result, with its error type, follows through onFinishDownload.
    }

    @Override
    public void onFinishDownload(String savedPath, int errorType) {
        final int finish;
        final int total;
        final int error;
        final boolean allEnd;
        synchronized (this) {
            if (isCancel) return;
            mEndCount++;
            if (savedPath != null && errorType == 0) {
                mFinishCount++;
            } else {
                mErrorType = errorType != 0 ? errorType : SDownloadTask.ERROR_UNKNOWN;
            }
            finish = mFinishCount;
            total = mTotalCount;
            error = mErrorType;
            allEnd = mEndCount >= mTotalCount;
        }
        mMainHandler.post(() -> {
            if (mListener == null) return;
            if (savedPath != null && errorType == 0) {
                mListener.onSDownloadFinish(savedPath);
            }
            if (allEnd) {
                mListener.onAllDownloadFinish(finish, total, error);
            }
        });
    }
}
