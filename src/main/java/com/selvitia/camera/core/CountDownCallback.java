package com.selvitia.camera.core;

/**
 * Countdown events of CountTimerWrapper.
 */
public interface CountDownCallback {

    void onCountDown(int count);

    void onStartCountdwon();

    void onStopCountdown();
}
