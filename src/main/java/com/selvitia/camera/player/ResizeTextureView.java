/*
 * Measures a TextureView to the video's shape. Each setter stores one input (video size, sample
 * aspect ratio, rotation or scale mode) and calls requestLayout, and onMeasure turns the stored
 * values and the parent's measure specs into the view's size. Rotation is applied to the drawn
 * view with setRotation, so at 90 and 270 degrees onMeasure works on the parent's sides swapped,
 * and the turned result then covers the parent the other way round. Until a positive video size is
 * set, only the fill mode departs from the framework's default size.
 */
package com.selvitia.camera.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that sizes itself from the video's size, sample aspect ratio and rotation, in
 * one of the SCREEN_SCALE_* modes of BShitPlayer: 0 fit the video's ratio, 1 fit 16:9, 2 fit 4:3,
 * 3 fill the parent, 4 the video's own size (fitted if larger), 5 fill and crop.
 */
public class ResizeTextureView extends TextureView {

    private static final int SCALE_DEFAULT = 0;
    private static final int SCALE_16_9 = 1;
    private static final int SCALE_4_3 = 2;
    private static final int SCALE_MATCH_PARENT = 3;
    private static final int SCALE_ORIGINAL = 4;
    private static final int SCALE_CENTER_CROP = 5;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    /**
     * Starts in fit-the-video's-ratio mode. Any int other than the six modes acts as that mode,
     * since onMeasure only singles out 1, 2, 3, 4 and 5.
     */
    private int mScreenScale = SCALE_DEFAULT;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
        requestLayout();
    }

    /**
     * The same modes as setScreenScale.
     */
    public void setDispalyRatio(int ratio) {
        setScreenScale(ratio);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        mVideoSarNum = num;
        mVideoSarDen = den;
        requestLayout();
    }

    /**
     * Turns the view by the video's rotation; at 90 and 270 degrees it is measured on the
     * parent's swapped sides.
     */
    public void setVideoRotation(int degrees) {
        mVideoRotationDegree = degrees;
        setRotation(degrees);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean turned = mVideoRotationDegree == 90 || mVideoRotationDegree == 270;
        if (turned) {
            int swap = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = swap;
        }

        // With no video size yet, these give the spec size under AT_MOST or EXACTLY and 0 under
        // UNSPECIFIED, and that is what gets measured when no later branch applies.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mScreenScale == SCALE_MATCH_PARENT) {
            width = widthSize;
            height = heightSize;
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            // A missing sample aspect ratio counts as square pixels; e.g. 720x576 at 64:45 gives
            // 720 × 1.422 / 576 ≈ 1.778, a 16:9 picture.
            float sar = mVideoSarNum > 0 && mVideoSarDen > 0 ? (float) mVideoSarNum / mVideoSarDen : 1f;
            float videoRatio = mVideoWidth * sar / mVideoHeight;
            float displayRatio;
            switch (mScreenScale) {
                case SCALE_16_9:
                    displayRatio = turned ? 9f / 16f : 16f / 9f;
                    break;
                case SCALE_4_3:
                    displayRatio = turned ? 3f / 4f : 4f / 3f;
                    break;
                default:
                    displayRatio = videoRatio;
                    break;
            }

            // Both sides are bounded, so the size is fitted or cropped against the spec's ratio;
            // e.g. 16:9 in an exact 1200x1920 parent: 1.778 > 0.625, so fit gives 1200x675 and
            // crop gives 3413x1920.
            if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED
                    && widthSize > 0 && heightSize > 0) {
                float specRatio = (float) widthSize / heightSize;
                boolean wider = displayRatio > specRatio;
                if (mScreenScale == SCALE_CENTER_CROP) {
                    // Fill both sides; the longer one overflows and is cut by the parent.
                    if (wider) {
                        height = heightSize;
                        width = Math.round(height * displayRatio);
                    } else {
                        width = widthSize;
                        height = Math.round(width / displayRatio);
                    }
                } else if (mScreenScale == SCALE_ORIGINAL
                        && Math.round(mVideoWidth * sar) <= widthSize && mVideoHeight <= heightSize) {
                    width = Math.round(mVideoWidth * sar);
                    height = mVideoHeight;
                } else {
                    // Fit inside the parent with the display ratio.
                    if (wider) {
                        width = widthSize;
                        height = Math.round(width / displayRatio);
                    } else {
                        height = heightSize;
                        width = Math.round(height * displayRatio);
                    }
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
                height = Math.round(width / displayRatio);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
                width = Math.round(height * displayRatio);
            } else {
                // There is no usable bound, so the view takes the video's own size, widened by its
                // sample aspect ratio.
                width = Math.round(mVideoWidth * sar);
                height = mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
