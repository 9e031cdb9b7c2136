/*
 * Drives two independent timers on the main thread: a countdown from a given count to zero, and an
 * elapsed-seconds counter. startCountdown posts a start notice at once and the first tick 1.5 s
 * later; each tick reports the current count, decrements it and posts the next tick one second on.
 * At zero the count resets, the callback hears the stop, an optional event goes to the
 * CameraHandler, and in loop mode the cycle restarts 1.4 s later. The counter reports its value
 * every second until stopped or until no CountCallback is set.
 */
package com.selvitia.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>
 * 用于处理倒计时
 * </p>
 */

public class CountTimerWrapper {

    /**
     * what codes: MSG is a countdown tick, MSG_COUNT a counter tick, and CALL_START and CALL_STOP
     * announce start and stop to the callback.
     */
    private static final int MSG = 0x1;
    private static final int MSG_COUNT = 0x4;
    private static final int CALL_START = 0x2;
    private static final int CALL_STOP = 0x3;
    private int maxCount;
    private boolean loop;
    private CountDownCallback mCallback;
    private CountCallback mCountCallback;
    private CameraHandler mCameraHandler;
    /**
     * Event sent through the CameraHandler when a countdown reaches zero; a negative value means
     * none.
     */
    private int mPostEvent = -1;
    private int count;
    private int elapsedSeconds;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG) {
                // Worked example: startCountdown(3, false) reports 3, 2 and 1 at 1.5, 2.5 and 3.5
                // s. At 4.5 s count is 0, so this branch resets it to 3, calls onStopCountdown and
                // sends the event. A starting count of zero or below stops on the first tick.
                if (count <= 0) {
                    count = maxCount;
                    if (mCallback != null) {
                        mCallback.onStopCountdown();
                    }
                    if (mCameraHandler != null && mPostEvent >= 0) {
                        mCameraHandler.sendCamEvent(mPostEvent);
                    }
                    if (!loop) {
                        return;
                    }
                    mHandler.removeMessages(MSG);
                    mHandler.removeMessages(CALL_START);
                    // Both messages share the 1400 ms delay and CALL_START is queued first, so the
                    // start notice precedes the tick that reports maxCount again.
                    mHandler.sendEmptyMessageDelayed(CALL_START, 1400);
                    mHandler.sendEmptyMessageDelayed(MSG, 1400);
                } else {
                    if (mCallback != null) {
                        mCallback.onCountDown(count);
                    }
                    count--;
                    sendEmptyMessageDelayed(MSG, 1000);
                }
            } else if (msg.what == CALL_START) {
                if (mCallback != null) {
                    mCallback.onCountDown(maxCount);
                    mCallback.onStartCountdwon();
                }
            } else if (msg.what == CALL_STOP) {
                if (mCallback != null) {
                    mCallback.onStopCountdown();
                }
            } else if (msg.what == MSG_COUNT) {
                if (mCountCallback != null) {
                    // Reports the current value before incrementing, so startCount(5) yields 5 at
                    // once, then 6, 7 and so on each second.
                    mCountCallback.countTimer(elapsedSeconds++);
                    // Reposting sits inside the null check, so clearing the CountCallback ends the
                    // chain on its next tick.
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
                }
            }
        }
    };

    public CountTimerWrapper(CameraHandler cameraHandler) {

        this.mCameraHandler = cameraHandler;
    }

    public void setCountdownCallback(CountDownCallback callback) {
        this.mCallback = callback;
    }

    public void setCountCallback(CountCallback callback) {
        this.mCountCallback = callback;
    }

    public void startCountdown(int count, boolean loop) {
        startCountdown(count, loop, -1);
    }

    public void startCountdown(int count, boolean loop, int postEvent) {
        this.loop = loop;
        maxCount = count;
        this.count = maxCount;
        mPostEvent = postEvent;
        mHandler.removeMessages(CALL_START);
        mHandler.sendEmptyMessage(CALL_START);
        mHandler.removeMessages(MSG);
        // The first tick comes 1500 ms after the start notice and reports maxCount again, since
        // count still equals it.
        mHandler.sendEmptyMessageDelayed(MSG, 1500);
    }

    public void startCount() {
        startCount(0);
    }

    public void startCount(int startCount){
        this.elapsedSeconds = startCount;
        mHandler.removeMessages(MSG_COUNT);
        mHandler.sendEmptyMessageDelayed(MSG_COUNT,0);
    }

    public void stopCount(){
        mHandler.removeMessages(MSG_COUNT);
    }

    public void stopCountdown() {
        mHandler.removeMessages(MSG);
        mHandler.removeMessages(CALL_START);
        // Cancels pending ticks but leaves count as it is and sends no post event; only the stop
        // notice is delivered.
        mHandler.sendEmptyMessage(CALL_STOP);
    }

    public void release() {
        // Callbacks are dropped and all four message kinds removed; a later startCountdown still
        // runs its ticks but reports to no one until a callback is set again.
        this.mCallback = null;
        this.mCountCallback = null;
        mHandler.removeMessages(MSG);
        mHandler.removeMessages(MSG_COUNT);
        mHandler.removeMessages(CALL_START);
        mHandler.removeMessages(CALL_STOP);
    }

}
