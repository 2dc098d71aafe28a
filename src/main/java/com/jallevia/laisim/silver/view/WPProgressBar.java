/*
 * Animates five dots along the view's vertical centre, faster in the outer bands and slower in the
 * middle. Drawing and movement form a loop: onDraw paints the dots and posts mUpdatePoint, which
 * moves each dot one step and calls invalidate, and that leads to the next onDraw. dismiss(), also
 * reached through setVisibility with INVISIBLE or GONE, removes the pending step and breaks the
 * loop; a later draw starts it again. applySkin takes the colours from the selected theme.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jallevia.laisim.silver.entity.WPPoint;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Utils;

/**
 * A progress bar that displays points flowing from left to right. It
 * similar to windows phone's progress bar. Add this view to xml layout, call
 * applySkin() to apply theme's color and use setVisibility to start/stop it.
 */
public class WPProgressBar extends View {
    /**
     * Constants
     */
    private final float DELTA_TIME = 1f / 15f;

    /**
     * Properties
     */
    private int mPointColor = Color.WHITE;
    private int mBackgroundColor = Color.TRANSPARENT;

    /**
     * Index 4 starts furthest left, and it is the dot checked for the wrap-around.
     */
    private WPPoint mPoint[] = new WPPoint[5];
    private float mRadius;
    private Paint mBackgroundPainter;
    private Paint mPointPainter;
    /**
     * Set in onSizeChanged; until the first layout, width and height stay 0.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;

    /**
     * Handler
     */
    private Handler mHandler;

    /**
     * Configuration Methods
     */

    public WPProgressBar(Context context) {
        super(context);
        mRadius = Utils.convertDpToPixel(2, getContext());
        // The Handler binds to the looper of the thread that builds the view, and that looper runs
        // each posted step.
        mHandler = new Handler();

        applySkin();
        initPoints();
    }

    public WPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = Utils.convertDpToPixel(2, getContext());
        mHandler = new Handler();

        applySkin();
        initPoints();
    }

    /**
     * Setup the point's color, the background color follow the theme's color
     *
     * @Post the progress bar will be joined into the new theme.
     */
    public void applySkin() {
        if (ThemeManager.getSelectedTheme() != null) {
            mPointColor = ThemeManager.getSelectedTheme().getNormalTextColor();
            mBackgroundColor = ThemeManager.getSelectedTheme().getDialogBackgroundColor();
        }

        // The Paint objects are reused, so applySkin can run again after a theme change; with no
        // selected theme the white and transparent defaults stay.
        if (mBackgroundPainter == null) {
            mBackgroundPainter = new Paint();
        }
        mBackgroundPainter.setColor(mBackgroundColor);
        mBackgroundPainter.setAntiAlias(true);
        mBackgroundPainter.setStyle(Paint.Style.FILL);
        // Setting alpha to 0 after setColor makes the background rectangle fully transparent,
        // whatever the theme colour.
        mBackgroundPainter.setAlpha(0);

        if (mPointPainter == null) {
            mPointPainter = new Paint();
        }
        mPointPainter.setColor(mPointColor);
        mPointPainter.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mLayoutWidth = w;
        mLayoutHeight = h;
    }

    /**
     * The start positions are 50 dp apart, from -5 dp to -205 dp, so the dots enter from the left
     * one after another.
     */
    private void initPoints() {
        mPoint[0] = new WPPoint(Utils.convertDpToPixel(-5, getContext()));
        mPoint[1] = new WPPoint(Utils.convertDpToPixel(-55, getContext()));
        mPoint[2] = new WPPoint(Utils.convertDpToPixel(-105, getContext()));
        mPoint[3] = new WPPoint(Utils.convertDpToPixel(-155, getContext()));
        mPoint[4] = new WPPoint(Utils.convertDpToPixel(-205, getContext()));
    }

    private void calAcceleration(WPPoint point) {
        // Below 40% of the width and from 60% to the edge the dots accelerate; from 40% to 60%
        // they brake. A dot at or past the width keeps its last value.
        if (point.x < mLayoutWidth * 4 / 10f) {
            point.acceleration = 1000f;
        } else if (point.x < mLayoutWidth * 6 / 10f) {
            point.acceleration = -1500f;
        } else if (point.x < mLayoutWidth) {
            point.acceleration = 1000f;
        }
    }

    private void resetPoint() {
        mPoint[0].x = Utils.convertDpToPixel(-5, getContext());
        mPoint[1].x = Utils.convertDpToPixel(-55, getContext());
        mPoint[2].x = Utils.convertDpToPixel(-105, getContext());
        mPoint[3].x = Utils.convertDpToPixel(-155, getContext());
        mPoint[4].x = Utils.convertDpToPixel(-205, getContext());
    }

    /**
     * View Methods
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, mLayoutWidth, mLayoutHeight, mBackgroundPainter);

        for (int i = 0; i < mPoint.length; i++) {
            canvas.drawCircle(mPoint[i].x, mLayoutHeight / 2, mRadius, mPointPainter);
        }

        // Posts one step for each frame drawn.
        mHandler.post(mUpdatePoint);
    }

    private Runnable mUpdatePoint = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < mPoint.length; i++) {
                calAcceleration(mPoint[i]);
                // Each step moves a dot 5.266667 px plus a·dt²/2, with dt = 1/15. For a = 1000
                // that adds about 2.22, about 7.49 px in all. For a = -1500 it takes away about
                // 3.33, leaving about 1.93 px, so the dots bunch up in the middle band.
                mPoint[i].x += 5.266667f + mPoint[i].acceleration * (DELTA_TIME * DELTA_TIME) / 2;
            }
            // Once the last dot passes the right edge, all five jump back to their start positions
            // together.
            if (mPoint[4].x > mLayoutWidth) {
                resetPoint();
            }
            invalidate();
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == INVISIBLE || visibility == GONE) {
            dismiss();
        }
    }

    public void dismiss() {
        mHandler.removeCallbacks(mUpdatePoint);
    }
}
