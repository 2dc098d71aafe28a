/*
 * Draws a thin horizontal progress line along the top edge of the view and lets touch set its
 * value. Colours and widths come from the selected skin, and the two-argument constructor then
 * overrides them with XML attributes. Paints are created only in setupPainters, which runs from
 * onSizeChanged and updateSkin, so drawing relies on layout having happened. ACTION_DOWN and
 * ACTION_MOVE map x to a value in 0..mMax, store it through setProgress, report it to the listener
 * and show a thicker pressed overlay until release.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class SlimProgressBar extends View {

    private int mProgress = 0;
    private int mMax = 100;
    private int layout_width = 720;

    private Paint mBackgroundPainter;
    private Paint mBackgroundPressedPainter;
    private Paint mBackgroundShadowPainter;
    private Paint mProgressPainter;

    private int mBackgroundColor;
    private int mProgressColor;

    private float mBackgroundWidth = 4;
    private float mProgressWidth = 2;

    private boolean mIsPressed;

    private SlimProgressClicked mISlimClicked;

    public SlimProgressBar(Context c) {
        super(c);
        applySkin();
    }

    public SlimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
        // The attributes are read by position from the ArcProgressBar styleable, after applySkin
        // so that the skin values serve as defaults.
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar));
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Only stores the field, and does not call the View method, so the view's own background is
     * left unchanged. The painters pick up the new value at the next onSizeChanged or updateSkin.
     */
    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    /**
     * Like the other setters, it takes effect only when setupPainters runs again.
     */
    public void setProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
    }

    public float getBackgroundWidth() {
        return mBackgroundWidth;
    }

    public void setBackgroundWidth(float mBackgroundWidth) {
        this.mBackgroundWidth = mBackgroundWidth;
    }

    public float getProgressWidth() {
        return mProgressWidth;
    }

    public void setProgressWidth(float mProgressWidth) {
        this.mProgressWidth = mProgressWidth;
    }

    /**
     * Indexes 0 to 3 are positions within the styleable array; any attribute missing from XML
     * keeps the current skin value. The array is recycled once read.
     */
    private void initAttributes(TypedArray tA) {
        mBackgroundColor = tA.getColor(0, mBackgroundColor);
        mProgressColor = tA.getColor(1, mProgressColor);
        mBackgroundWidth = tA.getDimension(2, mBackgroundWidth);
        mProgressWidth = tA.getDimension(3, mProgressWidth);
        tA.recycle();
    }

    /**
     * When no skin is selected the fields keep their defaults: colours 0, so fully transparent,
     * and widths 4 and 2.
     */
    private void applySkin() {
        if (ThemeManager.getSelectedSkin() != null) {
            mBackgroundColor = ThemeManager.getSelectedSkin().getProgressBarHorizontalBackgroundColor();
            mProgressColor = ThemeManager.getSelectedSkin().getProgressBarHorizontalProgressColor();

            mBackgroundWidth = ThemeManager.getSelectedSkin().getProgressBarHorizontalBackgroundWidth();
            mProgressWidth = ThemeManager.getSelectedSkin().getProgressBarHorizontalProgressWidth();
        }
    }

    /**
     * Call this after the selected skin changes; it reloads the skin values, rebuilds the paints
     * and redraws.
     */
    public void updateSkin() {
        applySkin();
        setupPainters();
        invalidate();
    }

    private void setupPainters() {
        if (mBackgroundPainter == null) {
            mBackgroundPainter = new Paint();
        }
        mBackgroundPainter.setColor(mBackgroundColor);
        mBackgroundPainter.setAntiAlias(true);
        mBackgroundPainter.setStyle(Paint.Style.STROKE);
        mBackgroundPainter.setStrokeWidth(mBackgroundWidth);
        // setAlpha has to follow setColor, which would otherwise restore the colour's own alpha.
        mBackgroundPainter.setAlpha(50);

        if (mBackgroundShadowPainter == null) {
            mBackgroundShadowPainter = new Paint();
        }
        mBackgroundShadowPainter.setColor(mBackgroundColor);
        mBackgroundShadowPainter.setAntiAlias(true);
        mBackgroundShadowPainter.setStyle(Paint.Style.STROKE);
        // The shadow is twice the background width at alpha 30; it is drawn first so the
        // background sits on top of it.
        mBackgroundShadowPainter.setStrokeWidth(mBackgroundWidth * 2);
        mBackgroundShadowPainter.setAlpha(30);

        if (mProgressPainter == null) {
            mProgressPainter = new Paint();
        }
        mProgressPainter.setColor(mProgressColor);
        mProgressPainter.setAntiAlias(true);
        mProgressPainter.setStyle(Paint.Style.STROKE);
        mProgressPainter.setStrokeWidth(mProgressWidth);

        if (mBackgroundPressedPainter == null) {
            mBackgroundPressedPainter = new Paint();
        }
        // The pressed overlay uses the progress colour at double the progress width, drawn over
        // the normal progress line.
        mBackgroundPressedPainter.setColor(mProgressColor);
        mBackgroundPressedPainter.setAntiAlias(true);
        mBackgroundPressedPainter.setStyle(Paint.Style.STROKE);
        mBackgroundPressedPainter.setStrokeWidth(mProgressWidth * 2);

    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layout_width = w;
        setupPainters();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Guards the divisions below; setMax accepts zero or a negative value, and this
        // permanently rewrites it to 1.
        if (mMax <= 0) {
            mMax = 1;
        }

        // Strokes are centred on y 0, so only their lower half falls inside the view.
        canvas.drawLine(0, 0, layout_width, 0, mBackgroundShadowPainter);
        canvas.drawLine(0, 0, layout_width, 0, mBackgroundPainter);
        // The progress line sits at half the background width, for example y 2 for width 4. The
        // integer product is divided last: 37 of 100 on 720 pixels gives 26640 / 100 = 266.
        canvas.drawLine(0, mBackgroundWidth / 2, (mProgress * layout_width / mMax), mBackgroundWidth / 2, mProgressPainter);

        if (mIsPressed) {
            canvas.drawLine(0, mBackgroundWidth / 2, (mProgress * layout_width / mMax), mBackgroundWidth / 2, mBackgroundPressedPainter);
        }
    }

    /**
     * Clamps to 0..mMax, for example -5 becomes 0 and 150 with max 100 becomes 100, then schedules
     * a redraw.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        mProgress = (progress > mMax ? mMax : progress);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Neither clamps the current progress to the new maximum nor redraws.
     */
    public void setMax(int max) {
        this.mMax = max;
    }

    public interface SlimProgressClicked {
        void onClick(int value);
    }

    public void setOnSlimClicked(SlimProgressClicked click) {
        mISlimClicked = click;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = mProgress;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // x is scaled in float and truncated: x 360 on a 720-wide view with max 100 gives
                // 50. A negative x is clamped to 0 by setProgress.
                value = (int) (event.getX() * mMax / layout_width);
                setProgress(value);
                if (mISlimClicked != null) {
                    // The listener receives the clamped value, not the raw one.
                    mISlimClicked.onClick(mProgress);
                }
                mIsPressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                value = (int) (event.getX() * mMax / layout_width);
                setProgress(value);
                if (mISlimClicked != null) {
                    mISlimClicked.onClick(mProgress);
                }
                mIsPressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release only removes the pressed overlay; the listener is not called again.
                mIsPressed = false;
                invalidate();
                break;

            default: break;
        }

        return true;
    }
}
