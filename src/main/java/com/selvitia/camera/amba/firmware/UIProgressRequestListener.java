/*
 * Forwards progress, failure and custom integer messages from any thread to a Handler on the main
 * Looper, which calls the matching overridable method there. The handler holds the listener only
 * weakly, so queued messages are dropped once the listener is collected, and release removes any
 * still pending.
 */
package com.selvitia.camera.amba.firmware;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class UIProgressRequestListener implements ProgressRequestListener {

    private static final int REQUEST_UPDATE = 0x01;
    private static final int REQUEST_UPDATE_FAILE = 0x02;
    private final static int REQUEST_CUSTOM = 0x03;
    private final Handler mHandler;

    public UIProgressRequestListener() {
        mHandler = new UIHandler(Looper.getMainLooper(), this);
    }

    /**
     * The value arrives on the main thread in handlerCustomMsg as arg1.
     */
    protected void sendMessage(int arg) {
        Message message = Message.obtain();
        message.what = REQUEST_CUSTOM;
        message.arg1 = arg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onRequestProgress(long bytesRead, long contentLength, boolean done) {
        Message message = Message.obtain();
        message.obj = new ProgressModel(bytesRead, contentLength, done);
        message.what = REQUEST_UPDATE;
        mHandler.sendMessage(message);
    }

    /**
     * Removes all queued messages, so none of the pending callbacks run afterwards.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onRequestFail() {
        mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILE);
    }

    /**
     * 在UI线程执行
     */
    public abstract void onUIRequestProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * Empty by default; override to react to values sent through sendMessage.
     */
    protected void handlerCustomMsg(int customMsg) {

    }

    /**
     * Empty by default; runs on the main thread after onRequestFail.
     */
    public void onUIRequestProgressFail() {

    }

    private static class UIHandler extends Handler {

        /**
         * Weak so a pending message does not keep the listener reachable; each case checks for
         * null before calling it.
         */
        private final WeakReference<UIProgressRequestListener> mUIProgressRequestListenerWeakReference;

        public UIHandler(Looper looper, UIProgressRequestListener uiProgressRequestListener) {
            super(looper);
            mUIProgressRequestListenerWeakReference = new WeakReference<>(uiProgressRequestListener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_UPDATE:
                    UIProgressRequestListener uiProgressRequestListener = mUIProgressRequestListenerWeakReference.get();
                    if (uiProgressRequestListener != null) {
                        ProgressModel progressModel = (ProgressModel) msg.obj;
                        uiProgressRequestListener.onUIRequestProgress(progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                    }
                    break;
                case REQUEST_UPDATE_FAILE:
                    UIProgressRequestListener uiProgressRequestListener1 = mUIProgressRequestListenerWeakReference.get();
                    if (uiProgressRequestListener1 != null) {
                        uiProgressRequestListener1.onUIRequestProgressFail();
                    }
                    break;
                case REQUEST_CUSTOM:
                    UIProgressRequestListener listener = mUIProgressRequestListenerWeakReference.get();
                    if (listener != null) {
                        listener.handlerCustomMsg(msg.arg1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
