/*
 * Shows a full-width dialog that the user can't cancel, with a progress bar and status text, while
 * files download through one of two download managers, and passes each download callback on to an
 * outer listener. Callers queue work with an addTask overload: the three-argument one feeds the
 * SJ8Pro manager, which starDownTask starts. The dialog registers itself as each manager's
 * listener. Views are updated only while the fragment is added. The outer listener hears of the
 * overall end at most once per round: isFinish guards it until reSet clears it.
 */
package com.selvitia.camera.medialib.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selvitia.camera.R;

public class SDownloadDialog extends AppCompatDialogFragment implements View.OnClickListener, SDownloadManager.OnSDownloadListener {

    private ProgressBar mProgressBar;
    private TextView mTvTip;
    private SDownloadManager mDownloadManager;
    private SDownloadManagerSJ8Pro mDownloadManagerSJ8Pro;
    /**
     * Outer listener. It gets every progress and per-file callback, but the overall end only once
     * per round.
     */
    private SDownloadManager.OnSDownloadListener mTaskListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_camera_mediadownload, container);
        mProgressBar = rootView.findViewById(R.id.pb_progress);
        mTvTip = rootView.findViewById(R.id.tv_tip);

        rootView.findViewById(R.id.ib_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps can't close the dialog. It closes through the close
        // button, or by itself after a successful finish.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // isVisible is true between onStart and onStop, and onAllDownloadFinish only dismisses
        // inside that window.
        isVisible = true;
        // The dialog window exists by onStart, so it is widened to the full screen width here.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
        // After reSet, the bar from the last round is zeroed once when the dialog shows again. The
        // null check covers a reSet made before the view was created.
        if (isReSet && mProgressBar != null) {
            isReSet = false;
                mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public void onClick(View v) {
        if (mDownloadManager != null) {
            mDownloadManager.cancelAllTask();
        }
        if (mDownloadManagerSJ8Pro != null) {
            mDownloadManagerSJ8Pro.cancelAllTask();
        }
        // Closing reports an end with all-zero counts and error 0, unless the end was already
        // reported this round.
        if (mTaskListener != null && !isFinish) {
            mTaskListener.onAllDownloadFinish(0, 0, 0);
        }
        isFinish = true;
        dismiss();
    }

    /**
     * Queues on the plain manager, which is created and hooked to this dialog on the first call.
     */
    public void addTask(String url, String localPath) {
        if (mDownloadManager == null) {
            mDownloadManager = new SDownloadManager();
            mDownloadManager.setDownloadListener(this);
        }
        mDownloadManager.addTask(url, localPath);
    }

    public void setOnDownloadListener(SDownloadManager.OnSDownloadListener listener) {
        this.mTaskListener = listener;
    }

    @Override
    public void onSDownload(int finish, int total, int percent) {
        // getString and the views need the fragment attached, so they are only touched then. The
        // outer listener is called either way.
        if (isAdded()) {
            // A percent of 0 is drawn as 1 so the bar moves from the first callback. The tip reads
            // as the downloading string followed by, for example, "...3/10" for finish 3 of total
            // 10.
            mProgressBar.setProgress(percent == 0 ? 1 : percent);
            StringBuilder buf = new StringBuilder();
            buf.append(getString(R.string.downloading))
                    .append("...")
                    .append(finish)
                    .append("/")
                    .append(total);
            mTvTip.setText(buf.toString());
        }
        if (mTaskListener != null) {
            mTaskListener.onSDownload(finish, total, percent);
        }
    }

    @Override
    public void onSDownloadFinish(String localPath) {
        if (mTaskListener != null) {
            mTaskListener.onSDownloadFinish(localPath);
        }
    }

    /**
     * Set once the overall end has been reported to the outer listener, so the cancel paths and
     * the real finish never report twice. reSet clears it.
     */
    private boolean isFinish;
    private boolean isVisible;

    @Override
    public void onAllDownloadFinish(int finish, int total, int errorType) {
        Log.e("SDownloadDialog", "==================onSDownloadFinish:" + isAdded());
        if (isAdded()) {

            // Error 2 (no space) and error 1 (unknown) keep the dialog open with the message
            // shown. Any other value counts as success and closes the dialog if it is showing.
            if (errorType == SDownloadTask.ERROR_ENOSPC) {
                mTvTip.setText(getString(R.string.enospc));
            } else if (errorType == SDownloadTask.ERROR_UNKNOWN) {
                mTvTip.setText(getString(R.string.unknow));
            } else {
                mTvTip.setText(getString(R.string.downloadcompleted));
            }
            if (errorType != SDownloadTask.ERROR_ENOSPC && errorType != SDownloadTask.ERROR_UNKNOWN) {
                if (isVisible) {
                    dismiss();
                }
            }
        }
        if (mTaskListener != null && !isFinish) {
            isFinish = true;
            mTaskListener.onAllDownloadFinish(finish, total, errorType);
        }
    }


    /**
     * Set by reSet so the next onStart clears the progress bar.
     */
    private boolean isReSet;
    /**
     * Prepares for another round by resetting each existing manager and re-arming the finish
     * report. If neither manager was created, nothing changes.
     */
    public void reSet(){
        if(mDownloadManager != null) {
            mDownloadManager.reSet();
            isFinish = false;
            isReSet = true;
        }
        if(mDownloadManagerSJ8Pro != null) {
            mDownloadManagerSJ8Pro.reSet();
            isFinish = false;
            isReSet = true;
        }
    }
    /**
     * Queues a task on the SJ8Pro manager, which is created and hooked to this dialog on first
     * use.
     */
    public void addTask(String url, String localPath, Context context) {
        if (mDownloadManagerSJ8Pro == null) {
            mDownloadManagerSJ8Pro = new SDownloadManagerSJ8Pro();
            mDownloadManagerSJ8Pro.setDownloadListener(this);
        }
        mDownloadManagerSJ8Pro.addTask(url, localPath);

    }
    /**
     * Needs an earlier three-argument addTask, because the SJ8Pro manager is only created there.
     * Re-registers this dialog as listener before starting.
     */
    public void starDownTask(){
        mDownloadManagerSJ8Pro.setDownloadListener(this);
        mDownloadManagerSJ8Pro.start();
    }
    /**
     * Does the same as the close button but leaves the dialog shown.
     */
    public void cancelAllTask() {
        if (mDownloadManager != null) {
            mDownloadManager.cancelAllTask();
        }
        if (mDownloadManagerSJ8Pro != null) {
            mDownloadManagerSJ8Pro.cancelAllTask();
        }
        if (mTaskListener != null && !isFinish) {
            mTaskListener.onAllDownloadFinish(0, 0, 0);
        }
        isFinish = true;
    }
}
