/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget, 2.x API), which no registry
 * serves. What OnSeekChangeListener.onSeeking reports: the index of the tick the thumb is on.
 */
package com.warkiz.widget;

public class SeekParams {
    /**
     * Index of the tick nearest the thumb, 0 at the left end; 0 when the bar has under 2 ticks.
     */
    public int thumbPosition;
}
