package com.selvitia.camera.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Listeners waiting for replies, one FIFO per msg_id. A reply goes to the oldest listener for its
 * msg_id, and every reply, notices included, also goes to the OnResponseCallback. A listener that
 * gets no reply within the timeout is removed and told onResponseError on the main thread.
 */
public class ResponseQueue<T> {
    private final int mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, LinkedList<Pending>> mPendings = new HashMap<>();
    private OnResponseCallback<T> mCallback;
    private boolean isRelease;

    /**
     * @param timeout milliseconds each listener waits for its reply
     */
    public ResponseQueue(int timeout) {
        mTimeout = timeout;
    }

    public synchronized void setCallback(OnResponseCallback<T> callback) {
        mCallback = callback;
    }

    public void add(int msgId, TimeOutResponseListener listener) {
        if (listener == null) {
            return;
        }
        Pending pending = new Pending(msgId, listener);
        synchronized (this) {
            if (isRelease) {
                return;
            }
            LinkedList<Pending> list = mPendings.get(msgId);
            if (list == null) {
                list = new LinkedList<>();
                mPendings.put(msgId, list);
            }
            list.add(pending);
        }
        mHandler.postDelayed(pending, mTimeout);
    }

    /**
     * Listeners are called on the caller's thread, outside the lock, so they may send new commands.
     */
    public void response(int msgId, T response) {
        Pending pending = null;
        OnResponseCallback<T> callback;
        synchronized (this) {
            if (isRelease) {
                return;
            }
            LinkedList<Pending> list = mPendings.get(msgId);
            if (list != null) {
                pending = list.poll();
                if (list.isEmpty()) {
                    mPendings.remove(msgId);
                }
            }
            callback = mCallback;
        }
        if (pending != null) {
            mHandler.removeCallbacks(pending);
            pending.listener.onResponseSuccess(response);
        }
        if (callback != null) {
            callback.onResponseCallback(response);
        }
    }

    public void release() {
        synchronized (this) {
            isRelease = true;
            mPendings.clear();
            mCallback = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @return true when the listener was still waiting, and is now removed
     */
    private synchronized boolean remove(Pending pending) {
        LinkedList<Pending> list = mPendings.get(pending.msgId);
        if (list == null || !list.remove(pending)) {
            return false;
        }
        if (list.isEmpty()) {
            mPendings.remove(pending.msgId);
        }
        return true;
    }

    /**
     * A waiting listener; it runs as its own timeout.
     */
    private class Pending implements Runnable {
        final int msgId;
        final TimeOutResponseListener listener;

        Pending(int msgId, TimeOutResponseListener listener) {
            this.msgId = msgId;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (remove(this)) {
                listener.onResponseError();
            }
        }
    }

    public interface OnResponseCallback<T> {
        void onResponseCallback(T response);
    }
}
