/*
 * Draws a slide-to-unlock bar: an outlined background, a filled thumb whose right edge follows the
 * finger, a centred label and a ">>" marker near the right end. onSizeChanged builds the
 * rectangles and paints, and onDraw and onTouchEvent use them, so they rely on layout having
 * happened first. Dragging past the marker snaps the thumb to full width, notifies the listener
 * once and sets mIsSlideEnded. A release before that posts a runnable that pulls the thumb back 10
 * pixels per handler message until it reaches its resting width.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevia.laisim.silver.R;

public class SlideView extends View {

    /**
     * These defaults are replaced by the real size in onSizeChanged before anything is drawn.
     */
    private int layout_width = 720;
    private int layout_height = 50;
    private Paint mBackgroundPainter;
    private Paint mTextPainter;
    private Paint mEndTextPainter;
    private Paint mThumbPainter;

    /**
     * These are ARGB values, but setupPainters overrides their alpha to 50 after setting the
     * colour.
     */
    private int mBackgroundColor = 0xFF9988FF;
    private int mThumbColor = 0xFF9988FF;
    private int mThumbWidth;
    private int mEndTextLeft;

    private Rect mRectThumb;
    private Rect mRectBackground;

    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * view, so pullSlideBack runs there.
     */
    private Handler mPullSlideHandler = new Handler();

    private Context mContext;

    private OnSlideChangedListener mOnSlideChanged;

    /**
     * Set once the thumb passes the marker; no shown code clears it, so after that a release no
     * longer pulls the thumb back.
     */
    private boolean mIsSlideEnded;

    public SlideView(Context context) {
        super(context);
        mContext = context;
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layout_width = w;
        // The resting thumb is a fifth of the width, for example 144 pixels on a 720-pixel view,
        // with the marker at 640.
        mThumbWidth = layout_width / 5;
        mEndTextLeft = layout_width - 80;
        layout_height = h;
        mRectThumb = new Rect(0, 0, mThumbWidth, layout_height);
        mRectBackground = new Rect(0, 0, layout_width, layout_height);
        setupPainters();
    }

    /**
     * Paint objects are reused on later size changes and only reconfigured. Alpha 50 is the idle
     * look, and touch handling raises it to 100 while pressed.
     */
    private void setupPainters() {
        if (mBackgroundPainter == null) {
            mBackgroundPainter = new Paint();
        }
        mBackgroundPainter.setColor(mBackgroundColor);
        mBackgroundPainter.setAntiAlias(true);
        mBackgroundPainter.setStyle(Paint.Style.STROKE);
        mBackgroundPainter.setStrokeWidth(2.0f);
        // setAlpha comes after setColor because setColor also replaces the alpha with the colour's
        // own.
        mBackgroundPainter.setAlpha(50);

        if (mThumbPainter == null) {
            mThumbPainter = new Paint();
        }
        mThumbPainter.setColor(mThumbColor);
        mThumbPainter.setAntiAlias(true);
        mThumbPainter.setStyle(Paint.Style.FILL);
        mThumbPainter.setAlpha(50);

        if (mTextPainter == null) {
            mTextPainter = new TextPaint();
        }
        mTextPainter.setColor(0xFFFFFFFF);
        mTextPainter.setAlpha(50);
        // Paint text sizes are in pixels, so the label does not scale with screen density.
        mTextPainter.setTextSize(25);

        if (mEndTextPainter == null) {
            mEndTextPainter = new TextPaint();
        }
        mEndTextPainter.setColor(0xFFFFFFFF);
        mEndTextPainter.setAlpha(50);
        mEndTextPainter.setTextSize(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mRectBackground, mBackgroundPainter);
        canvas.drawRect(mRectThumb, mThumbPainter);

        String text = mContext.getString(R.string.common_text_slide_to_unlock);
        // The x value centres the label; the baseline is 10 pixels below the middle. For a 720 by
        // 50 view and a label 200 pixels wide this gives x 260 and y 35.
        canvas.drawText(text, layout_width / 2 - mTextPainter.measureText(text)/2, layout_height / 2 + 10, mTextPainter);
        canvas.drawText(">> ", mEndTextLeft, layout_height / 2 + 10, mEndTextPainter);
    }

    /**
     * Each run moves the right edge 10 pixels left and reposts itself until it falls below the
     * resting width, where it clamps. For example, from 400 with a 144-pixel thumb it takes 26
     * runs: 150 after 25, then 140 is clamped to 144.
     */
    private Runnable pullSlideBack = new Runnable() {

        @Override
        public void run() {
            mRectThumb.right -= 10;
            if (mRectThumb.right < mThumbWidth) {
                mRectThumb.right = mThumbWidth;
                // Removing callbacks also drops any other queued copy, so overlapping pull-backs
                // started by repeated releases stop together.
                mPullSlideHandler.removeCallbacks(this);
            } else {
                mPullSlideHandler.post(this);
            }
            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While pressed, the alpha goes from 50 to 100. ACTION_UP or ACTION_CANCEL sets it
                // back to 50.
                mBackgroundPainter.setAlpha(100);
                mThumbPainter.setAlpha(100);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mBackgroundPainter.setAlpha(50);
                mThumbPainter.setAlpha(50);
                mEndTextPainter.setAlpha(50);
                if (!mIsSlideEnded) {
                    mPullSlideHandler.post(pullSlideBack);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // The raw x can exceed the view width or go negative; the checks below clamp it.
                mRectThumb.right = (int) event.getX();
                if (mRectThumb.right < mThumbWidth) {
                    mRectThumb.right = mThumbWidth;
                }
                mEndTextPainter.setAlpha(100);
                // Past the marker, every move event snaps the thumb to full width. Only the first
                // one calls the listener.
                if (mRectThumb.right > mEndTextLeft) {
                    mRectThumb.right = layout_width;
                    if (!mIsSlideEnded && mOnSlideChanged != null) {
                        // The listener is called at most once per view instance, because
                        // mIsSlideEnded stays true.
                        mOnSlideChanged.onSlideEnded();
                    }
                    mIsSlideEnded = true;
                }
                invalidate();
                break;
        }
        return true;
    }

    public interface OnSlideChangedListener {
        void onSlideEnded();
    }

    /**
     * Replaces any earlier listener; null stops notification.
     */
    public void setOnSlideChanged(OnSlideChangedListener event) {
        mOnSlideChanged = event;
    }
}
