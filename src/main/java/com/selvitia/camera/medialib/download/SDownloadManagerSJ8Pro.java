package com.selvitia.camera.medialib.download;

import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.amba.AmbProtocol;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Downloads camera files through the camera's push on port 8787. Tasks are only queued by addTask
 * and run after start(), one at a time: the file's byte size is looked up in the camera's listing,
 * the camera is given this phone's address (261), a receiver is opened, and the camera is asked to
 * push the file (1285). Progress and results reach the listener on the main thread, as with
 * SDownloadManager.
 */
public class SDownloadManagerSJ8Pro {

    /**
     * Seconds to wait for the camera's listing or for its answer to 261.
     */
    private static final int ANSWER_TIMEOUT = 15;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<String[]> mQueue = new ArrayList<>();
    private SDownloadManager.OnSDownloadListener mListener;
    private SDownloadTaskSJ8Pro mCurrentTask;

    private int mTotalCount;
    private int mFinishCount;
    private int mErrorType;
    private boolean isRunning;
    private boolean isCancel;

    public void setDownloadListener(SDownloadManager.OnSDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * @param url       the file's URL under the camera's media URL (or its path on the camera)
     * @param localPath where the file is saved
     */
    public synchronized void addTask(String url, String localPath) {
        mQueue.add(new String[]{url, localPath});
        mTotalCount++;
    }

    /**
     * Runs the queued tasks one after another; tasks added while running join the same round.
     */
    public synchronized void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        mExecutor.execute(this::runQueue);
    }

    /**
     * Stops the running transfer and drops the waiting tasks. Nothing more is reported for this
     * round.
     */
    public synchronized void cancelAllTask() {
        isCancel = true;
        mQueue.clear();
        if (mCurrentTask != null) {
            mCurrentTask.stopReceive();
        }
    }

    /**
     * Clears the queue and counters for a new round.
     */
    public synchronized void reSet() {
        mQueue.clear();
        mTotalCount = 0;
        mFinishCount = 0;
        mErrorType = 0;
        isCancel = false;
    }

    private void runQueue() {
        while (true) {
            String[] task;
            synchronized (this) {
                if (isCancel || mQueue.isEmpty()) {
                    isRunning = false;
                    break;
                }
                task = mQueue.remove(0);
            }
            runTask(task[0], task[1]);
        }
        final int finish;
        final int total;
        final int error;
        synchronized (this) {
            if (isCancel) return;
            finish = mFinishCount;
            total = mTotalCount;
            error = mErrorType;
        }
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onAllDownloadFinish(finish, total, error);
            }
        });
    }

    /**
     * Runs one transfer and returns when it has ended.
     */
    private void runTask(String url, String localPath) {
        AmbaCamera camera = SJCamManager.getCamera();
        long size = camera == null ? 0 : lookUpSize(camera, url);
        // A file the camera does not list cannot be received: the receiver needs its size.
        if (size <= 0) {
            endTask(null, SDownloadTaskSJ8Pro.ERROR_UNKNOWN);
            return;
        }

        final boolean[] ready = {false};
        final CountDownLatch answered = new CountDownLatch(1);
        camera.send261(StrUtils.getlocalip(), new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseSuccess(SJCamResponse response) {
                ready[0] = response != null && response.isSuccess();
                answered.countDown();
            }

            @Override
            public void onResponseError() {
                answered.countDown();
            }
        });
        await(answered, ANSWER_TIMEOUT);
        synchronized (this) {
            if (isCancel) return;
        }
        if (!ready[0]) {
            endTask(null, SDownloadTaskSJ8Pro.ERROR_UNKNOWN);
            return;
        }

        TaskListener listener = new TaskListener();
        SDownloadTaskSJ8Pro receiver = new SDownloadTaskSJ8Pro();
        synchronized (this) {
            mCurrentTask = receiver;
        }
        // The receiver is opened before the camera is asked to send, as ThumbnailsHelp does.
        receiver.startReceive(localPath, size, listener);
        camera.getFile(toCameraPath(url), null);
        // The receiver always ends with onFinishDownload: its reads time out after 20 s.
        await(listener.done, 0);
        synchronized (this) {
            mCurrentTask = null;
        }
        endTask(listener.savedPath, listener.errorType);
    }

    private void endTask(String savedPath, int errorType) {
        synchronized (this) {
            if (isCancel) return;
            if (savedPath != null && errorType == 0) {
                mFinishCount++;
            } else {
                mErrorType = errorType != 0 ? errorType : SDownloadTaskSJ8Pro.ERROR_UNKNOWN;
            }
        }
        if (savedPath != null && errorType == 0) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onSDownloadFinish(savedPath);
                }
            });
        }
    }

    /**
     * The byte size of the file the url names, from the camera's listing (served from
     * AmbaCamera's cache once it holds the files), or 0 when the camera does not list it.
     */
    private long lookUpSize(AmbaCamera camera, String url) {
        final String name = url.substring(url.lastIndexOf('/') + 1);
        final long[] size = {0};
        final CountDownLatch listed = new CountDownLatch(1);
        camera.getMediaList(SJCamera.MediaType.VIDEO, new SJCamResponseListener<List<MediaModel>>() {
            @Override
            public void onResponseSuccess(List<MediaModel> response) {
                if (response != null) {
                    for (MediaModel model : response) {
                        if (name.equals(model.getName())) {
                            size[0] = model.getSj8FileSize();
                        }
                    }
                }
                listed.countDown();
            }

            @Override
            public void onResponseError() {
                listed.countDown();
            }
        });
        await(listed, ANSWER_TIMEOUT);
        return size[0];
    }

    /**
     * Maps a URL under the camera's HTTP root to the camera's file system, as ThumbnailsHelp does;
     * a path already on the camera is kept.
     */
    private static String toCameraPath(String url) {
        return url.replace(AmbProtocol.AMB_HTTP_URL, "/tmp");
    }

    /**
     * @param seconds 0 waits without limit
     */
    private static void await(CountDownLatch latch, int seconds) {
        try {
            if (seconds > 0) {
                latch.await(seconds, TimeUnit.SECONDS);
            } else {
                latch.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Listener of one transfer. The receiver can report its end more than once; only the first
     * report counts.
     */
    private class TaskListener implements SDownloadTaskListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String savedPath;
        volatile int errorType;

        @Override
        public void onStartDownload() {
            progress(0);
        }

        @Override
        public void onProgress(int taskId, int percent, long doneBytes, long totalBytes, boolean finished) {
            if (done.getCount() > 0) {
                progress(percent);
            }
        }

        @Override
        public void onErrorDownload() {
            // The error type comes with onFinishDownload.
        }

        @Override
        public synchronized void onFinishDownload(String path, int error) {
            if (done.getCount() == 0) {
                return;
            }
            savedPath = error == 0 ? path : null;
            errorType = path == null && error == 0 ? SDownloadTaskSJ8Pro.ERROR_UNKNOWN : error;
            done.countDown();
        }

        private void progress(int percent) {
            final int finish;
            final int total;
            synchronized (SDownloadManagerSJ8Pro.this) {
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
    }
}
