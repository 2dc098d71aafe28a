/*
 * Draws a vertical slider: a line down the centre of a column at most 64 pixels wide, and a thumb
 * bitmap rendered from the skin's drawables, with progress mMax at the top. The constructors,
 * setThumb and onDraw read ThemeManager.getSelectedSkin() and call it directly, so a skin must be
 * selected. onSizeChanged builds the paints and the first thumb, which onDraw dereferences. Touch
 * swaps in the pressed thumb, maps y to a value, reports it to the listener and draws a glowing
 * inner line until release.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class SlimVerticalProgressBar extends View {

    private int mProgress = 0;
    private int mMax = 100;
    /**
     * Replaced in onSizeChanged, where the width is capped at 64.
     */
    private int layout_width = 20;
    private int layout_height = 500;

    private Paint mBackgroundPainter;
    private Paint mImagePainter;
    private Paint mBackgroundInnerPainter;

    private int mBackgroundColor;
    /**
     * Colour of the glowing inner line that is drawn only while pressed.
     */
    private int mInnerColorPressed;

    private float mBackgroundWidth = 4;

    private boolean mIsPressed;

    private SlimProgressClicked mISlimClicked;

    private Bitmap mThumb;

    public SlimVerticalProgressBar(Context c) {
        super(c);
        applySkin();
    }

    public SlimVerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar));
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Unlike the horizontal bar, this rebuilds the paints and redraws at once; the View's own
     * background is not changed.
     */
    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        setupPainters();
        invalidate();
    }

    public float getBackgroundWidth() {
        return mBackgroundWidth;
    }

    public void setBackgroundWidth(float mBackgroundWidth) {
        this.mBackgroundWidth = mBackgroundWidth;
        setupPainters();
        invalidate();
    }

    /**
     * Reads only indexes 0 and 2 of the same styleable as the horizontal bar, with the skin values
     * as defaults.
     */
    private void initAttributes(TypedArray tA) {
        mBackgroundColor = tA.getColor(0, mBackgroundColor);
        mBackgroundWidth = tA.getDimension(2, mBackgroundWidth);
        tA.recycle();
    }

    /**
     * There is no null check on the selected skin here, so one must exist before the view is
     * constructed.
     */
    private void applySkin() {
        mBackgroundColor = ThemeManager.getSelectedSkin().getProgressVerticalBackgroundColor();
        mInnerColorPressed = ThemeManager.getSelectedSkin().getProgressVerticalInnerColorPressed();
        mBackgroundWidth = ThemeManager.getSelectedSkin().getProgressVerticalBackgroundWidth();
    }

    private void setupPainters() {
        if (mBackgroundPainter == null) {
            mBackgroundPainter = new Paint();
        }
        mBackgroundPainter.setColor(mBackgroundColor);
        mBackgroundPainter.setAntiAlias(true);
        mBackgroundPainter.setStyle(Paint.Style.STROKE);
        mBackgroundPainter.setStrokeWidth(mBackgroundWidth);
        mBackgroundPainter.setAlpha(50);

        if (mBackgroundInnerPainter == null) {
            mBackgroundInnerPainter = new Paint();
        }
        mBackgroundInnerPainter.setColor(mInnerColorPressed);
        mBackgroundInnerPainter.setAntiAlias(true);
        mBackgroundInnerPainter.setStyle(Paint.Style.STROKE);
        // A half-width stroke with a 15-pixel shadow in its own colour gives the pressed line a
        // glow.
        mBackgroundInnerPainter.setStrokeWidth(mBackgroundWidth / 2);
        mBackgroundInnerPainter.setShadowLayer(15, 0, 0, mInnerColorPressed);

        // The image paint is recreated on every call.
        mImagePainter = new Paint();
        mImagePainter.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a view 100 pixels wide, layout_width becomes 64, so the line is drawn at x 32 rather
        // than at the view's centre.
        layout_width = w > 64 ? 64 : w;
        layout_height = h;
        setupPainters();

        // The thumb is built only after layout_width is known, because setThumb caps the bitmap
        // size by it.
        setThumb(false);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsPressed) {
            // The glow line is inset 2 pixels at each end.
            canvas.drawLine((layout_width / 2), 2, (layout_width / 2), layout_height - 2, mBackgroundInnerPainter);
        }

        canvas.drawLine((layout_width / 2), 0, (layout_width / 2), layout_height, mBackgroundPainter);

        int left = (layout_width / 2) - (mThumb.getWidth() / 2);
        // mMax is used as a divisor and has to be positive. For height 500, max 100, progress 25
        // and a 40-pixel thumb: 500 * 75 / 100 = 375, minus 20 gives 355.
        int top = ( layout_height * (mMax - mProgress) / mMax) - (mThumb.getHeight() / 2);
        if (top < 0) {
            top = 0;
        }
        // Together with the check above, this keeps the whole bitmap inside the view at either end
        // of the range.
        if (top > layout_height - mThumb.getHeight()) {
            top = layout_height - mThumb.getHeight();
        }

        canvas.drawBitmap(mThumb, left, top, mImagePainter);
    }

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

    public void setMax(int max) {
        this.mMax = max;
    }

    public interface SlimProgressClicked {
        void onClick(int value);
    }

    public void setOnSlimClicked(SlimProgressClicked click) {
        mISlimClicked = click;
    }

    /**
     * Rasterises the normal or pressed drawable into a new ARGB_8888 bitmap, capped at
     * layout_width wide and twice that tall, so an 80 by 80 drawable in a 32-wide bar becomes 32
     * by 64. createBitmap throws for a zero or negative size, such as a drawable with no intrinsic
     * size, which reports -1.
     */
    public void setThumb(boolean isPressed) {
        Drawable drawable;
        if (!isPressed) {
            drawable = ThemeManager.getSelectedSkin().getProgressVerticalThumbNormal();
        } else {
            drawable = ThemeManager.getSelectedSkin().getProgressVerticalThumbPressed();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        if (w > layout_width) {
            w = layout_width;
        }
        if (h > layout_width * 2) {
            h = layout_width * 2;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the bitmap size scales the drawable to fit the capped size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        mThumb = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = mProgress;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setThumb(true);
                // y is inverted so the top maps to mMax: y 375 on a 500-pixel bar with max 100
                // gives (500 - 375) * 100 / 500 = 25.
                value = (int) ((layout_height - event.getY()) * mMax / layout_height);
                setProgress(value);
                // The listener is called without a null check in both ACTION_DOWN and ACTION_MOVE,
                // so one must be registered before the first touch.
                mISlimClicked.onClick(mProgress);
                mIsPressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                setThumb(true);
                value = (int) ((layout_height - event.getY()) * mMax / layout_height);
                // A move outside the bar is ignored rather than clamped, so the value stays at the
                // last in-range point, although the pressed thumb was already swapped in above.
                if (value <= mMax && value >= 0) {
                    setProgress(value);
                    mISlimClicked.onClick(mProgress);
                    mIsPressed = true;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Restores the normal thumb bitmap and removes the glow line.
                setThumb(false);
                mIsPressed = false;
                invalidate();
                break;
        }

        return true;
    }
}
