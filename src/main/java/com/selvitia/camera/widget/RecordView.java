/*
 * Draws a round record button: a translucent disc, a light ring, and a red center that is a circle
 * when idle and a rounded square while recording. START or STOP runs along an arc above the center
 * and RECORDING along an arc below it. onSizeChanged derives the radius and arc control offset
 * from the view size. onDraw draws everything around the view center, and setState swaps the
 * center shape and label and redraws.
 */
package com.selvitia.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.selvitia.camera.utils.DUtils;

/**
 * 录像按钮绘制
 */
public class RecordView extends View {

    public enum State {
        NORMAL,                     //点击开始录像
        RECORDING                   //点击结束录像
    }

    /**
     * Control-point factor for approximating a quarter circle with one cubic Bézier curve, as a
     * fraction of that circle's radius.
     */
    private static final float C = 0.55191505f;

    private Paint mPaint;
    private Path mPath;
    private int radius;         //半径
    private float mDifference = radius * C;
    private RectF mRoundRectF;

    private int centerX;        //中心点坐标
    private int centerY;        //中心点坐标

    private State mState;       //当前的状态

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    private void init() {

        mState = State.NORMAL;

        mPaint = new Paint();

        mPath = new Path();
        mRoundRectF = new RectF();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All drawing below uses coordinates relative to the center.
        canvas.translate(centerX, centerY);

        //1. 画中心背景圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(50, 0, 0, 0));                  //设置半透明黑色
        canvas.drawCircle(0, 0, radius, mPaint);

        //绘制外层的圈和文字
        mPaint.setStyle(Paint.Style.STROKE);                                    //空心圆环
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.rgb(212, 211, 211));                           //白色
        mPath.reset();
        mPath.addCircle(0, 0, (float) (radius * 0.55), Path.Direction.CW);      //顺时针
        canvas.drawPath(mPath, mPaint);

        mPaint.setTextSize(DUtils.dip2Px(getContext(), 10));        //绘制文字
        mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The center shape below is drawn with this fill style.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        //绘制上方翻转弧的文字
        mPath.reset();
        final float RADIUS = (float) (radius * 0.50);
        // The two curves run from the left through the top to the right, so text along them reads
        // left to right. For example, a width of 200 gives radius 100, RADIUS 50 and mDifference
        // of about 27.6.
        mPath.moveTo(-RADIUS, 0);
        mPath.cubicTo(-RADIUS, -mDifference, -mDifference, -RADIUS, 0, -RADIUS);
        mPath.cubicTo(mDifference, -RADIUS, RADIUS, -mDifference, RADIUS, 0);
        mPaint.setColor(Color.rgb(236, 24, 63));

        //绘制中间的圆或者圆角矩形
        float TEXT_OFFSET = DUtils.dip2Px(getContext(), 10);
        if (mState == State.NORMAL) {
            canvas.drawCircle(0, 0, (float) (radius * 0.4), mPaint);
            mPaint.setColor(Color.rgb(212, 211, 211));
            // The negative vertical offset lifts the label above the upper arc.
            canvas.drawTextOnPath("START", mPath, 0.0f, -TEXT_OFFSET, mPaint);          //原始文字
        } else {
            final float RECT_LENGTH = (float) (radius * 0.35);
            mRoundRectF.left = -RECT_LENGTH;
            mRoundRectF.top = -RECT_LENGTH;
            mRoundRectF.right = RECT_LENGTH;
            mRoundRectF.bottom = RECT_LENGTH;
            canvas.drawRoundRect(mRoundRectF, 20, 20, mPaint);
            mPaint.setColor(Color.rgb(212, 211, 211));
            canvas.drawTextOnPath("STOP", mPath, 0.0f, -TEXT_OFFSET, mPaint);          //当录像时，文字更改为 STOP
        }


        //绘制下方翻转弧的文字
        mPath.reset();
        mPath.moveTo(-RADIUS, 0);
        mPath.cubicTo(-RADIUS, mDifference, -mDifference, RADIUS, 0, RADIUS);
        mPath.cubicTo(mDifference, RADIUS, RADIUS, mDifference, RADIUS, 0);
        final float TEXT_OFFSET_2 = DUtils.dip2Px(getContext(), 18);
        // This arc runs left to right through the bottom, and the positive offset pushes RECORDING
        // below it. It is drawn in the light color set in either branch above.
        canvas.drawTextOnPath("RECORDING", mPath, 0, TEXT_OFFSET_2, mPaint);


    }

    public void setState(State state) {
        mState = state;
        // Requests a redraw so the new center shape and label appear.
        invalidate();
    }

    public State getState() {
        return mState;
    }

    public boolean isRecording() {
        return mState == State.RECORDING;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Radius and centerX come from the width alone and centerY from the height. For example, a
        // 200 by 160 view draws around (100, 80) with radius 100.
        radius = w / 2;
        mDifference = (float) (radius * 0.50) * C;     // the control offset of a circle of RADIUS
        centerX = radius;
        centerY = h / 2;

        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
