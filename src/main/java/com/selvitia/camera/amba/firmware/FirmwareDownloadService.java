/*
 * Android service that queues firmware zip downloads, one per model and version, and stops itself
 * when the last one ends. Callers start it through addDownloadTask with a parcelable model.
 * onStartCommand builds the target path under the app's external files directory and skips files
 * already on disk or already queued. Otherwise it records the model under the path's hash and
 * enqueues a DownloadRequest with this service as listener. The done and error callbacks remove
 * that record and decrement the task counter, and a finished file whose MD5 differs from the
 * model's value is deleted.
 */
package com.selvitia.camera.amba.firmware;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.selvitia.camera.utils.MD5Utils;

import java.io.File;

public class FirmwareDownloadService extends Service implements DownloadHelper.OnDownloadListener, SNetWorkConnHelper.OnNetWorkConnListener {
    private static final String TAG = "下载服务";
    private static final String EX_MODEL = "model";
    private static final String DIR = "firmware";
    private DownloadHelper mDownloadHelper;
    private File mFile;
    private SparseArrayCompat<FirmwareModelNew> mDownloadInfos;
    private int mTaskCount;
    private SNetWorkConnHelper mNetWorkConnHelper;

    /**
     * Rejects models lacking a URL, version or model name before starting the service, so
     * onStartCommand normally sees models with those fields set.
     */
    public static void addDownloadTask(Context context, FirmwareModelNew fmn) {
        if (fmn == null || TextUtils.isEmpty(fmn.getFileUrl()) || TextUtils.isEmpty(fmn.getVersion()) || TextUtils.isEmpty(fmn.getModel())) {
            Log.i(TAG, "添加固件下载任务失败--->" + (fmn == null ? null : String.format("%s|%s|%s|", fmn.getFileUrl(), fmn.getVersion(), fmn.getModel())));
            return;
        }
        Log.i(TAG, "添加固件下载任务成功");
        Intent intent = new Intent(context, FirmwareDownloadService.class);
        intent.putExtra(EX_MODEL, fmn);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, FirmwareDownloadService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All downloads land in this directory; it must be set before buildLocalPath runs.
        mFile = new File(getExternalFilesDir(DIR).getAbsolutePath());
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // Counts enqueued downloads that have not yet reported done or error; the service stops
        // itself when this reaches zero.
        mTaskCount = 0;
        mNetWorkConnHelper = new SNetWorkConnHelper();
        mNetWorkConnHelper.listener(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            FirmwareModelNew fmn = intent.getParcelableExtra(EX_MODEL);
            if (fmn != null) {
                String localPath = buildLocalPath(fmn);
                // The firmware is already on disk; the service stops only if no other download is
                // running, so in-flight tasks are not cut off.
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    if (mTaskCount <= 0) {
                        stopSelf();
                    }
                    return START_NOT_STICKY;
                }
                if (TextUtils.isEmpty(localPath)) {
                    Log.i(TAG, "添加下载任务失败：localPath==null");
                    return START_NOT_STICKY;
                }
                if (mDownloadInfos == null) {
                    mDownloadInfos = new SparseArrayCompat<>();
                }
                // Keys are the path's hashCode, so a second request for the same model and version
                // is ignored while the first is still pending.
                if (mDownloadInfos.indexOfKey(localPath.hashCode()) >= 0) {
                    Log.i(TAG, "添加下载任务失败：任务已经存在");
                    return START_NOT_STICKY;

                }
                mDownloadInfos.put(localPath.hashCode(), fmn);
                Log.i(TAG, "下载地址--->" + fmn.getFileUrl());
                DownloadRequest downloadRequest = new DownloadRequest(fmn.getFileUrl(), localPath, this);
                if (mDownloadHelper == null) {
                    mDownloadHelper = new DownloadHelper();
                }
                mTaskCount++;
                mDownloadHelper.enqueue(downloadRequest);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Builds <dir>/<model without underscores>#<version>#.zip; for model "X_1" and version "2.0"
     * this gives <dir>/X1#2.0#.zip, and a missing field gives null.
     */
    private String buildLocalPath(FirmwareModelNew fmn) {
        if (fmn == null) return null;
        if (TextUtils.isEmpty(fmn.getModel()) ||
                TextUtils.isEmpty(fmn.getVersion()) || TextUtils.isEmpty(fmn.getModel())) {
            return null;
        }

        String name = fmn.getModel().replace("_", "");
        return mFile.getAbsolutePath() + "/" + String.format("%s#%s#", name, fmn.getVersion()) + ".zip";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after stopSelf or stop; the network listener registered in onCreate is removed
        // here.
        if (mDownloadHelper != null) mDownloadHelper.release();
        mNetWorkConnHelper.unListener(this);
        Log.i(TAG, "关闭");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDownloadProgress(String localPath, int progress) {
        FirmwareModelNew fmn = mDownloadInfos.get(localPath.hashCode());
        if (fmn == null) return;
    }

    @Override
    public void onDownliadDone(String localPath) {
        Log.i(TAG, "下载完成：" + localPath);
        if (mDownloadInfos != null && !TextUtils.isEmpty(localPath)) {
            FirmwareModelNew fmn = mDownloadInfos.get(localPath.hashCode());
            mDownloadInfos.remove(localPath.hashCode());
            File f = new File(localPath);
            if (fmn != null && f.exists()) {
                //校验下载文件的md5
                String md5 = MD5Utils.md5(f);
                // The comparison ignores case, so upper- or lower-case hex digests both match.
                if (fmn.getFileMD5().equalsIgnoreCase(md5)) {
                    Log.i(TAG, "文件md5一致 " + md5);
                } else {
                    f.delete();
                    Log.i(TAG, "文件md5不一致，已经删除文件 " + md5);
                }
            }
        }
        // Counted down even when the file was missing or deleted, so every finished task frees its
        // slot.
        mTaskCount--;
        if (mTaskCount <= 0) {
            Log.i(TAG, "自杀");
            stopSelf();
        }
    }

    @Override
    public void onDownloadError(String localPath) {
        Log.i(TAG, "下载失败：" + localPath);
        FirmwareModelNew fmn = mDownloadInfos.get(localPath.hashCode());
        mDownloadInfos.remove(localPath.hashCode());

        // Failures free a slot the same way as successes; any partial .bstmp file is not removed
        // here.
        mTaskCount--;
        if (mTaskCount <= 0) {
            Log.i(TAG, "自杀");
            stopSelf();
        }
    }

    @Override
    public void onNetWorkConnListener(int state) {

    }
}
