/*
 * Draws mMax faint dots mPointSpace apart, plus a smaller, darker dot on the selected one, all at
 * mid-height. The dots are laid out in onSizeChanged from mMax, so setMaxPoint must come first and
 * give at least 1, because the selected dot copies the first one. setSelectedPoint then moves the
 * highlight by index.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class DotStatusBar extends View
{
    private int mPointColor = Color.WHITE;
    private int mSelectPointColor = Color.BLACK;
    
    private Paint mPointPainter;
    private Paint mSelectedPointPainter;
    
    private float mPointSpace = 30f;
    
    private PointF[] mPoint;
    private PointF mSelectedPoint;
    private int mSelectedPointIndex = 0;
    
    private int mMax;
    
    private int mLayoutWidth, mLayoutHeight;
    
    public DotStatusBar(Context context)
    {
        super(context);
    }

    public DotStatusBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        mLayoutWidth = w;
        mLayoutHeight = h;
        
        this.initPoints(mMax);
        this.setupPainters();
    }
    
    public void setupPainters()
    {
        if(mPointPainter == null)
            mPointPainter = new Paint();
        mPointPainter.setColor(mPointColor);
        mPointPainter.setAntiAlias(true);
        // Alpha is set after setColor, since setColor also replaces the alpha with the color's
        // own.
        mPointPainter.setAlpha(75);
        
        if(mSelectedPointPainter == null)
            mSelectedPointPainter = new Paint();
        mSelectedPointPainter.setColor(mSelectPointColor);
        mSelectedPointPainter.setAntiAlias(true);
        mSelectedPointPainter.setAlpha(150);
    }

    private void initPoints(int max)
    {
        // A new array is built on each size change, which puts the highlight back on the first
        // dot.
        mPoint = new PointF[max];
        for (int i = 0; i < max; i++)
        {
            if(i == 0)
            {
                // The row starts half its total spacing left of center: width 300, max 5 and space
                // 30 give x 75, 105, 135, 165, 195. The stored y is not used by onDraw.
                mPoint[i] = new PointF(mLayoutWidth/2 - (mPointSpace*max)/2, mLayoutHeight);
            } else {
                mPoint[i] = new PointF(mPoint[i - 1].x + mPointSpace, mLayoutHeight);
            }
        }
        
        mSelectedPoint = new PointF(mPoint[0].x, mPoint[0].y);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (int i = 0; i < mPoint.length; i++)
        {
            canvas.drawCircle(mPoint[i].x, mLayoutHeight/2, 5, mPointPainter);
        }
        
        canvas.drawCircle(mSelectedPoint.x, mLayoutHeight/2, 4, mSelectedPointPainter);
    }
    
    public void setMaxPoint(int max)
    {
        this.mMax = max;
    }
    
    public void setSelectedPoint(int index)
    {
        // Out-of-range indexes are ignored. Only x is copied, because every dot is drawn at the
        // same height.
        if(index >= 0 && index < mPoint.length)
        {
            mSelectedPointIndex = index;
            mSelectedPoint.x = mPoint[mSelectedPointIndex].x;
            invalidate();
        }
    }
}
