/*
 * Uploads a firmware file to the camera over a raw TCP socket on a worker thread, and checks
 * versions through FirmwareUpdateHelper. uploadFw replaces any running UploadTask with a new one.
 * The task calls mCamera.send1286() and waits for AmbaCamera.SJ8UPFILE, then streams the file in
 * 50 KB chunks. It reports running byte counts to the UIProgressRequestListener, followed by a
 * final done call or a failure. release() detaches the listener and cancels the task.
 */
package com.selvitia.camera.amba.firmware;

import com.selvitia.camera.amba.AmbProtocol;

import android.content.Context;
import android.text.TextUtils;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.utils.Console;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AmbFwUpdate {
    private Context mContext;
    private UIProgressRequestListener mListener;
    private AmbaCamera mCamera;
    public AmbFwUpdate(Context context, UIProgressRequestListener listener){
        mContext = context;
        mListener = listener;
    }

    /**
     * Either argument empty gives null without a lookup; otherwise FirmwareUpdateHelper decides.
     */
    public FirmwareInfoModel checkUpdate(String cameraModel, String cameraVersion){
        if(!TextUtils.isEmpty(cameraModel) && !TextUtils.isEmpty(cameraVersion)) {
            FirmwareUpdateHelper helper = new FirmwareUpdateHelper(mContext);
            return helper.checkFirmwareUpdate(cameraModel, cameraVersion);
        }

        return null;
    }

    /**
     * With the context null, both uploadFw overloads return at once; a running task loses its
     * listener and is flagged to stop.
     */
    public void release(){
        mListener = null;
        mContext = null;

        if(mUploadTask != null){
            mUploadTask.release();
        }
    }

    private UploadTask mUploadTask;

    /**
     * run() calls mCamera, which only the three-argument overload sets. Any earlier task is
     * released first, which stops its loop and its callbacks. After release() neither overload
     * starts a task.
     */
    public void uploadFw(String fwPath, int fileSize){
        if(mContext == null){
            return;
        }
        if(mUploadTask != null){
            mUploadTask.release();
            mUploadTask = null;
        }

        mUploadTask = new UploadTask(mContext, fwPath, fileSize, mListener);
        mUploadTask.upload();
    }

    /**
     * camera is stored before the task starts, so run() finds it when it begins.
     */
    public void uploadFw(String fwPath, int fileSize, AmbaCamera camera){
        if(mContext == null){
            return;
        }
        if(mUploadTask != null){
            mUploadTask.release();
            mUploadTask = null;
        }
        mCamera = camera;
        mUploadTask = new UploadTask(mContext, fwPath, fileSize, mListener);
        mUploadTask.upload();
    }


    /**
     * True only when newVersion sorts after oldVersion, part by part. For example, "1.10" sorts
     * after "1.9", so the result is true.
     */
    public boolean isNewerVersion(String oldVersion, String newVersion){
        // An empty value on either side returns false rather than comparing.
        if(TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)){
            return false;
        }

        return FirmwareUpdateHelper.compareVersion(newVersion, oldVersion) > 0;
    }

    /**
     * Each task is a one-shot thread: upload() calls start(), which cannot run twice on the same
     * Thread, so uploadFw builds a fresh task each time.
     */
    private class UploadTask extends Thread{
        private String fwPath;
        private UIProgressRequestListener mListener;
        private int mFileSize;
        /**
         * Volatile, so release() on another thread stops the loop at its next check.
         */
        private volatile boolean isCancel;
        private Context mContext;
        public UploadTask(Context context, String fwPath, int fileSize, UIProgressRequestListener listener){
            this.fwPath = fwPath;
            this.mListener = listener;
            this.mFileSize = fileSize;
            // The application context is kept rather than the caller's context.
            mContext = context.getApplicationContext();
        }

        public void release(){
            mListener = null;
            isCancel = true;
            mContext = null;
        }

        public void upload(){
            start();
        }

        @Override
        public void run() {
            super.run();

            Socket socket = new Socket();

            BufferedOutputStream os = null;

            InputStream stream = null;

            try {
                stream = new FileInputStream(fwPath);

                socket.setTcpNoDelay(true);
                // The file goes over port 8787, separate from the command socket; connect without
                // a timeout blocks until it succeeds or fails.
                socket.connect(new InetSocketAddress(AmbProtocol.AMB_IP, 8787));

                os = new BufferedOutputStream(socket.getOutputStream());

                // Called only after the data socket is connected.
                mCamera.send1286();

                // 51,200-byte chunks: a 1,000,000-byte file takes 19 full reads and one of 27,200
                // bytes, then a read of -1 ends the loop.
                byte[] bytes = new byte[50 * 1024];
                int len = 0;
                long count = 0;
                // Cancellation is checked on every pass, including the passes spent waiting on
                // SJ8UPFILE.
                while(!isCancel){
                    // wait until the camera is ready to receive the file
                    if(!AmbaCamera.SJ8UPFILE){
                        continue;
                    }
                    len = stream.read(bytes);
                    if(len <= 0){
                        break;
                    }

                    // An interrupt during this pause throws and is reported as a failure.
                    Thread.sleep(10);
                    os.write(bytes, 0, len);
                    os.flush();

                    count += len;

                    Console.log("上传进度：" + count);

                    if(mListener != null) {
                        // The running total is reported against the size the caller gave, not the
                        // file's actual length.
                        mListener.onRequestProgress(count, mFileSize, false);
                    }
                }

                // The done report goes out only while SJ8UPFILE is still set; after release()
                // there is no listener, so nothing is reported.
                if(mListener != null && AmbaCamera.SJ8UPFILE) {
                    mListener.onRequestProgress(count, mFileSize, true);
                }

                Console.log("固件上传完成");

            } catch (Exception e) {
                Console.log("固件上传失败");
                e.printStackTrace();
                if(mListener != null){
                    mListener.onRequestFail();
                }
            }finally {
                // Closing the buffered stream also closes the socket's output stream and with it
                // the socket.
                if(os != null){
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(stream != null){
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
