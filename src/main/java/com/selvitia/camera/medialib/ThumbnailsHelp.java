/*
 * Fetches thumbnails for a list of media items one at a time from the camera and keeps each one in
 * a local cache file. start arms the queue after a delay. The handler's MSG_START_GET takes the
 * item at mCurrentPosition, and getThumbnails either reports an existing cache file or sends
 * send261, opens a socket receiver on the cache path and asks the camera for the thumbnail or THM
 * file. When the download event arrives, the file's MD5 is checked against the event's msg_id.
 * sendSuccess then posts MSG_GET_SUCCESS, which hands the item to the callback and either advances
 * or finishes. pauseGet and stopGet are checked along the way so that late replies do not advance
 * the queue.
 */
package com.selvitia.camera.medialib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.selvitia.camera.amba.AmbProtocol;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.amba.DownBitmapEvent;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.EncryptUtils;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.SJCamTools;
import com.sjcam.decoder.FFDecode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.WeakHandler;

public class ThumbnailsHelp {

    private static final String TAG = "ThumbnailsHelp>>>>>";

    private static final String THUMB = "thumb";
    public static final String IDR = "idr";
    /**
     * MSG_START_GET asks the handler to fetch the item at mCurrentPosition, and MSG_GET_SUCCESS
     * reports that item and moves on.
     */
    private static final int MSG_START_GET = 1;
    private static final int MSG_GET_SUCCESS = 2;
    /**
     * Gap before the next fetch after a device download: 50 ms when isSJ8Pro, otherwise 100 ms. A
     * cached hit uses 10 ms instead.
     */
    private static final int SJ8Pro_DELAY_TIME = 50;
    private static final int DELAY_TIME = 100;


    /**
     * Bundle keys that carry the path and the cache flag from sendSuccess to the MSG_GET_SUCCESS
     * case.
     */
    private static final String KEY_PATH = "key_path";
    private static final String KEY_CACHE = "key_cache";

    /**
     * Passed to send261 before each device fetch.
     */
    private final String mIPAddress;
    private final String CACHE_DIR;
    private final AmbaCamera mAmbaCamera;
    /**
     * A single receiver is reused for every item. Each device fetch starts it on the cache path,
     * and the download event stops it.
     */
    private final ThumbnailsReceive mThumbnailsReceive;

    private Category mCategory;

    /**
     * Items of the current run. mCurrentPosition indexes into this list, and stop clears both.
     */
    private List<MediaModel> mTaskList = new ArrayList<>();

    private int mRepeatCount = 0;
    private int mCurrentPosition = 0;
    private String mMd5sum;

    /**
     * pauseGet and stopGet are checked by sendSuccess, the send261 reply and both handler cases,
     * so a result that arrives after pause or stop is dropped rather than advancing the queue.
     * startGet is only read by pause.
     */
    private boolean pauseGet;
    private boolean startGet;
    private boolean stopGet;
    private FFDecode mFFDecode;

    private Map<Integer, byte[]> mBytesList = new HashMap<>();
    private byte[] nv12bytes;
    private ThumbCallBack mCallBack;

    private boolean isSJ8Pro = false;

    /**
     * Items whose downloaded file was missing or did not match the checksum are appended here.
     */
    private List<MediaModel> failedThumbs = new ArrayList<>();

    /**
     * handleMessage returns early when getOwner gives null.
     */
    private WHandler mHandler = new WHandler(this);

    public ThumbnailsHelp(Context ctx, Category category, ThumbCallBack callBack) {
        this.mIPAddress = SJCamTools.getIpAddress(ctx);
        this.CACHE_DIR = FileUtils.getExternalCacheDirectory(ctx);
        // The cast requires the manager's current camera to be an AmbaCamera, otherwise the
        // constructor throws ClassCastException.
        this.mAmbaCamera = (AmbaCamera) SJCamManager.getCamera();
        this.mCategory = category;
        this.mCallBack = callBack;
        mThumbnailsReceive = new ThumbnailsReceive();
        isSJ8Pro = mAmbaCamera.isSJ8Pro();
        // The decoder is set up only for video on cameras where isSJ8Pro is false.
        if (mCategory == Category.VIDEO && !isSJ8Pro) {
            FFDecode.init();
            mFFDecode = new FFDecode();
        }
    }


    /**
     * 获取缩略图的方式
     */
    public enum Category {
        PHOTO,
        VIDEO
    }

    /**
     * 添加缩略图到任务列表
     */
    public void addThumbTask(List<MediaModel> dataSource) {
        // Replaces the list rather than appending to it. The position is not reset here; only stop
        // resets it to 0.
        mTaskList.clear();
        mTaskList.addAll(dataSource);
    }

    /**
     * 开始获取任务列表中的缩略图
     */
    public void start() {

        // With an empty list nothing is scheduled, so onThumbFinish is never called for that run.
        if (mTaskList.size() == 0)
            return;

        // The flags are set only when this runnable runs, after 50 ms for isSJ8Pro or 4000 ms
        // otherwise, and the first MSG_START_GET follows 100 ms later. A pause inside that window
        // does nothing because startGet is still false, and the runnable then clears pauseGet
        // anyway.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseGet = false;
                stopGet = false;
                startGet = true;
                mHandler.sendEmptyMessageDelayed(MSG_START_GET, 100);
            }
        }, isSJ8Pro ? 50 : 4000);

    }

    /**
     * 暂停接收缩略图
     */
    public void pause() {
        // Only a running queue can be paused. Both pending messages are removed, but
        // mCurrentPosition is kept, so a later start resumes at the same item.
        if (startGet) {
            pauseGet = true;
            startGet = false;
            mHandler.removeMessages(MSG_START_GET);
            mHandler.removeMessages(MSG_GET_SUCCESS);
        }
    }

    /**
     * 停止获取缩略图
     */
    public void stop() {
        // Besides resetting the queue, this closes any open receiver socket. stopGet makes
        // sendSuccess ignore any result that arrives later.
        stopGet = true;
        startGet = false;
        mTaskList.clear();
        mCurrentPosition = 0;
        mThumbnailsReceive.stopReceive();
        mHandler.removeMessages(MSG_GET_SUCCESS);
        mHandler.removeMessages(MSG_START_GET);
    }

    /**
     * onThumbCallBack receives the item at the current position together with a file path.
     * onThumbFinish follows the result for the last item.
     */
    public interface ThumbCallBack {
        void onThumbCallBack(MediaModel model, String path);

        void onThumbFinish();
    }

    /**
     * 获取缩略图
     * <p>
     * <p>缩略图：本地缓存 | 设备 ======> success回调
     */
    public void getThumbnails(String ambaUrl, String type) {

        // A URL without the camera's HTTP prefix is passed through unchanged as a cached result,
        // so a local path skips the device entirely.
        if (!ambaUrl.contains(AmbProtocol.AMB_HTTP_URL)) {
            sendSuccess(ambaUrl, true);
            return;
        }


        // Maps the HTTP URL to a camera path. The prefix becomes "/tmp" and every "SD" becomes
        // "SD0", for example prefix + "/SD/a.MP4" becomes "/tmp/SD0/a.MP4". Any other "SD" in the
        // name changes too.
        String newAmbaUrl = ambaUrl.replace(AmbProtocol.AMB_HTTP_URL, "/tmp").replace("SD", "SD0");

        //本地缓存路径
        String b64Name = EncryptUtils.enBase64(ambaUrl);
        // The cache name comes from the original URL, not from the mapped camera path.
        final String cachePath = CACHE_DIR + File.separator + b64Name;

        //缩略图是否缓存过了
        if (FileUtils.isFileValid(cachePath)) {
            // A valid cache file skips the device and the receiver. Because it is marked cached,
            // the next fetch follows after 10 ms.
            sendSuccess(cachePath, true);
        }
        //缩略图没有缓存需要到设备中拉取
        else {
            // The mapped path is what the camera is asked for, and cachePath is where the receiver
            // writes.
            getThumbnailsSJ8Pro(cachePath, type, newAmbaUrl);
        }
    }

    /**
     * 获取缩略图失败 需要去重新获取
     */
    private boolean repeatGet(final String path) {
        if (mRepeatCount < 3) {
            mHandler.postDelayed(() -> {
                getThumbnails(path, mCategory == Category.VIDEO ? IDR : THUMB);
                mRepeatCount++;
            }, 100);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 发送获取成功消息
     *
     * @param path  缩率图路径
     * @param cache 是否是本地缓存
     */
    private void sendSuccess(String path, boolean cache) {
        if (!pauseGet && !stopGet) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PATH, path);
            bundle.putBoolean(KEY_CACHE, cache);
            message.setData(bundle);
            message.what = MSG_GET_SUCCESS;
            mHandler.sendMessage(message);
        }
    }


    //视频流
    private boolean YV12toNV12(byte[] byteBuffer, int width, int height) {
        int sizeY = width * height;
        int planeSize = sizeY / 4;
        int chromaSize = 2 * (sizeY / 4);

        if (nv12bytes == null)
            nv12bytes = new byte[4147200];

        try {
            System.arraycopy(byteBuffer, sizeY, nv12bytes, 0, chromaSize);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        for (int i = 0; i < planeSize; ++i) {
            try {
                byteBuffer[sizeY + i * 2 + 1] = nv12bytes[i];
                byteBuffer[sizeY + i * 2] = nv12bytes[planeSize + i];
            } catch (ArrayIndexOutOfBoundsException ex) {
                return false;
            }
        }

        return true;
    }

    /**
     * 缩略图的获取方式
     *
     * @param cachePath 缓存路径
     * @param type      缩略图类型
     * @param ambaUrl   缩略图的url
     */
    private void getThumbnailsSJ8Pro(String cachePath, String type, String ambaUrl) {
        // Each device fetch starts with send261. Only a successful reply starts the receiver and
        // the transfer.
        mAmbaCamera.send261(mIPAddress, new SJCamResponseListener<SJCamResponse>() {
            @Override
            public void onResponseError() {

            }

            @Override
            public void onResponseSuccess(SJCamResponse response) {

                // A reply that arrives after pause or stop is dropped before any receiver is
                // started.
                if (pauseGet || stopGet)
                    return;

                if (response.isSuccess()) {

                    if (Category.VIDEO == mCategory) {
                        // The receiver thread connects and writes to cachePath, and the listener
                        // is registered before getFile asks the camera to send the data.
                        mThumbnailsReceive.startReceive(cachePath, null);
                        //添加事件监听
                        mAmbaCamera.addDownBitmapEventListener(new DownBitmapEvent() {
                            @Override
                            public void onSCEvent(String msg_id, long param) {
                                // The listener serves this one transfer and is taken off at its
                                // event, so a later file's event (a download) does not reach it.
                                mAmbaCamera.addDownBitmapEventListener(null);
                                // The receiver keeps writing for 500 ms after the event. Only then
                                // is it stopped and the file hashed.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mThumbnailsReceive.stopReceive();
                                        String md5SocketFile = null;
                                        //下载完成之后去 与sdk返回的md5进行比较 计算本地的md5
                                        try {
                                            if (FileUtils.isFileValid(cachePath)) {
                                                md5SocketFile = EncryptUtils.md5(new File(cachePath));
                                            }
                                        } catch (Exception e) {
                                        }
                                        // A missing file, an empty msg_id or a checksum mismatch
                                        // deletes the cache file and records the current item in
                                        // failedThumbs. sendSuccess runs either way, so the
                                        // queue moves on.
                                        if (TextUtils.isEmpty(md5SocketFile)
                                                || TextUtils.isEmpty(msg_id)
                                                || !TextUtils.equals(md5SocketFile.trim(), msg_id.trim())
                                                ) {
                                            FileUtils.delete(cachePath);
                                            // The item recorded is whichever one sits at the
                                            // current position. While only one fetch is in flight,
                                            // that is the item whose file is at cachePath.
                                            if (mTaskList != null && mTaskList.size() > 0)
                                                failedThumbs.add(mTaskList.get(mCurrentPosition));
                                        }
                                        // Reported as not cached, so the next fetch waits 50 or
                                        // 100 ms.
                                        sendSuccess(cachePath, false);
                                    }
                                }, 500);
                            }
                        });
                        // Video thumbnails come from the clip's THM file. Every "MP4" in the path
                        // becomes "THM", so "/tmp/SD0/a.MP4" becomes "/tmp/SD0/a.THM".
                        mAmbaCamera.getFile(ambaUrl.replace("MP4", "THM"), null);
                    } else {
                        mThumbnailsReceive.startReceive(cachePath, null);
                        //添加事件监听
                        mAmbaCamera.addDownBitmapEventListener(new DownBitmapEvent() {
                            @Override
                            public void onSCEvent(String msg_id, long param) {
                                // Same as the video branch, with a 300 ms wait.
                                mAmbaCamera.addDownBitmapEventListener(null);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mThumbnailsReceive.stopReceive();
                                        String md5SocketFile = null;
                                        //下载完成之后去 与sdk返回的md5进行比较 计算本地的md5
                                        try {
                                            if (FileUtils.isFileValid(cachePath)) {
                                                md5SocketFile = EncryptUtils.md5(new File(cachePath));
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (TextUtils.isEmpty(md5SocketFile)
                                                || TextUtils.isEmpty(msg_id)
                                                || !TextUtils.equals(md5SocketFile.trim(), msg_id.trim())
                                                ) {
                                            FileUtils.delete(cachePath);
                                            if (mTaskList != null && mTaskList.size() > 0)
                                                failedThumbs.add(mTaskList.get(mCurrentPosition));
                                        }
                                        sendSuccess(cachePath, false);
                                    }
                                }, 300);
                            }
                        });
                        // Photos use getThumb with the type string, which MSG_START_GET sets to
                        // "thumb" for the PHOTO category.
                        mAmbaCamera.getThumb(ambaUrl, type, null);
                    }
                } else {
                    // A refused request moves the queue on, as a failed transfer does.
                    sendSuccess(cachePath, false);
                }

            }
        });
    }

    /**
     * Drives the queue. Each MSG_START_GET leads through getThumbnails to one MSG_GET_SUCCESS, and
     * that message schedules the next MSG_START_GET.
     */
    private class WHandler extends WeakHandler<ThumbnailsHelp> {
        public WHandler(ThumbnailsHelp owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ThumbnailsHelp handlerInstance = getOwner();
            if (handlerInstance == null)
                return;
            switch (msg.what) {
                case MSG_START_GET:
                    /**
                     * 1、从任务列表中取一个url
                     * 2、获取缩略图{@link ThumbnailsHelp#getThumbnails(String, String)}
                     */
                    mRepeatCount = 0;
                    if (pauseGet || stopGet)
                        return;
                    // If the position is past the end, for example after stop cleared the list,
                    // nothing is fetched and no further message is sent.
                    if (mTaskList.size() > 0 && mTaskList.size() > mCurrentPosition) {
                        MediaModel model = mTaskList.get(mCurrentPosition);
                        getThumbnails(model.getThumbUrl(), mCategory == Category.VIDEO ? IDR : THUMB);
                    }
                    break;
                case MSG_GET_SUCCESS:
                    if (pauseGet || stopGet)
                        return;
                    /**
                     * {@link ThumbnailsHelp#getThumbnails(String, String)}
                     */
                    Bundle data = msg.getData();
                    if (data != null) {
                        String path = data.getString(KEY_PATH);
                        boolean cache = data.getBoolean(KEY_CACHE);
                        // An empty path skips this item's callback but still advances the queue.
                        if (mCallBack != null && !TextUtils.isEmpty(path) && mTaskList.size() > 0) {
                            mCallBack.onThumbCallBack(mTaskList.get(mCurrentPosition), path);
                        }
                        // Finishing needs a callback. With mCallBack null, the position keeps
                        // rising past the end and the next MSG_START_GET finds nothing to fetch.
                        // With 3 items, positions 0 and 1 advance, and the result at position 2
                        // calls onThumbFinish and stop, which resets the position to 0.
                        if (mTaskList.size() - 1 == mCurrentPosition && mCallBack != null) {
                            mCallBack.onThumbFinish();

                            stop();
                            mBytesList.clear();
                        } else {
                            mCurrentPosition++;
                            // Waits 10 ms after a cached hit and 50 or 100 ms after a device
                            // fetch.
                            mHandler.sendEmptyMessageDelayed(MSG_START_GET, cache ? 10 : (isSJ8Pro ? SJ8Pro_DELAY_TIME : DELAY_TIME));
                        }
                    }
                    break;
            }
        }
    }
}
