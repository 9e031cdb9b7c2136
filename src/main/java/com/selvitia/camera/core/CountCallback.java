package com.selvitia.camera.core;

/**
 * Once-per-second count-up tick of the recording timer.
 */
public interface CountCallback {

    void countTimer(int seconds);
}
