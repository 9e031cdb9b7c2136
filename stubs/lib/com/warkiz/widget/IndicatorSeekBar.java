/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget, 2.x API), which no registry
 * serves. A horizontal seek bar drawn as a track, tick dots and a round thumb. Its range and
 * ticks come from the layout attributes isb_min (default 0), isb_max (default 100),
 * isb_progress (default 0) and isb_ticks_count (default 0, i.e. no ticks), read by name, so
 * the app must declare them (attrs.xml) to set them. With 2 or more ticks the bar is discrete:
 * a drag snaps the progress to the nearest tick. Touches: down reports onStartTrackingTouch,
 * every progress change onSeeking, up/cancel onStopTrackingTouch; a disabled bar ignores
 * touches. setProgress also reports onSeeking when the progress changes.
 * Not done: the indicator bubble, tick texts and the other styling attributes.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private static final int TRACK_BACKGROUND_COLOR = Color.parseColor("#D7D7D7");
    private static final int TRACK_PROGRESS_COLOR = Color.parseColor("#FF4081");

    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private int mTicksCount = 0;
    private OnSeekChangeListener mSeekChangeListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mTrackSize;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 7 * density;
        mTrackSize = 2 * density;
        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (name == null || value == null) {
                continue;
            }
            try {
                switch (name) {
                    case "isb_min":
                        mMin = Float.parseFloat(value);
                        break;
                    case "isb_max":
                        mMax = Float.parseFloat(value);
                        break;
                    case "isb_progress":
                        mProgress = Float.parseFloat(value);
                        break;
                    case "isb_ticks_count":
                        mTicksCount = (int) Float.parseFloat(value);
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                // A value that is not a number (e.g. a resource reference) keeps the default.
            }
        }
        if (mMax < mMin) {
            mMax = mMin;
        }
        mProgress = clamp(mProgress);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mSeekChangeListener = listener;
    }

    /**
     * Moves the thumb to the given progress, kept within min..max. Reports onSeeking when the
     * progress changes.
     */
    public synchronized void setProgress(float progress) {
        updateProgress(clamp(progress));
    }

    /**
     * The current progress, rounded to a whole number.
     */
    public synchronized int getProgress() {
        return Math.round(mProgress);
    }

    private void updateProgress(float progress) {
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        postInvalidate();
        if (mSeekChangeListener != null) {
            SeekParams params = new SeekParams();
            params.thumbPosition = getThumbPosOnTick();
            mSeekChangeListener.onSeeking(params);
        }
    }

    private float clamp(float progress) {
        return progress < mMin ? mMin : (progress > mMax ? mMax : progress);
    }

    private int getThumbPosOnTick() {
        if (mTicksCount < 2 || mMax <= mMin) {
            return 0;
        }
        return Math.round((mProgress - mMin) / (mMax - mMin) * (mTicksCount - 1));
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    /**
     * The progress under x, snapped to the nearest tick when the bar has ticks.
     */
    private float progressAt(float x) {
        float length = trackEnd() - trackStart();
        float fraction = length > 0 ? (x - trackStart()) / length : 0;
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (mTicksCount >= 2) {
            int tick = Math.round(fraction * (mTicksCount - 1));
            fraction = tick / (float) (mTicksCount - 1);
        }
        return mMin + fraction * (mMax - mMin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = trackEnd();
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        float thumbX = start + fraction * (end - start);
        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(TRACK_BACKGROUND_COLOR);
        canvas.drawLine(thumbX, centerY, end, centerY, mPaint);
        mPaint.setColor(TRACK_PROGRESS_COLOR);
        canvas.drawLine(start, centerY, thumbX, centerY, mPaint);
        if (mTicksCount >= 2) {
            for (int i = 0; i < mTicksCount; i++) {
                float x = start + i * (end - start) / (mTicksCount - 1);
                mPaint.setColor(x <= thumbX ? TRACK_PROGRESS_COLOR : TRACK_BACKGROUND_COLOR);
                canvas.drawCircle(x, centerY, mTrackSize * 1.5f, mPaint);
            }
        }
        mPaint.setColor(TRACK_PROGRESS_COLOR);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mPaint);
    }
}
