/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget, 2.x API), which no registry
 * serves. Listener of an IndicatorSeekBar.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /**
     * Called whenever the progress changes, by a drag or by setProgress.
     */
    void onSeeking(SeekParams seekParams);

    /**
     * Called when a finger goes down on the bar.
     */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * Called when the finger is lifted (or the gesture is cancelled).
     */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
