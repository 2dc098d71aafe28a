/*
 * Draws one smooth curve through seven points across the view's width. fillPoints fixes the x
 * positions once: the end points sit at 0 and at the width, and five inner points lie one column
 * width plus 20dp apart. setPoint and changePoint set each y from a progress value, and updatePath
 * rebuilds the path of cubic segments. The view size must be known before these calls, and onDraw
 * draws nothing until fillPoints has run.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Utils;

public class LineView extends View {

	//Member variable
	private int mWidth,mHeight;
	private Path mPath;
	private Paint mPaint;

	private int mColor = 0xFFFFAA00;
	/**
	 * fillPoints and updatePath both assume exactly seven entries.
	 */
	private PointF[] mPoints = new PointF[7];	//7 point !

	public LineView(Context context)
	{
		super(context);

		mPath = new Path();
	}

	public LineView(Context c,AttributeSet at)
	{
		super(c,at);

		mPath = new Path();
	}

	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;

		setupPainters();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(mPoints[0] != null && mPoints[6] != null)
		{
			canvas.drawPath(mPath, mPaint);	
		}
	}

	public void fillPoints(int left,int slimWidth)
	{
		// Only the first call sets the points; later calls are ignored, so the x positions stay
		// fixed.
		if(mPoints[0] == null)
		{
			float space = Utils.convertDpToPixel(20, this.getContext());

			// left is turned into this view's coordinates and moved to the column center plus
			// spacing. left 100, getLeft 40, slimWidth 30 and space 20 give 95, then 145, 195, 245
			// and 295.
			float firstX = left - getLeft() + slimWidth/2 + space;

			mPoints[0] = new PointF(0, (float)mHeight/2);
			mPoints[1] = new PointF(firstX, (float)mHeight/2);
			mPoints[2] = new PointF(mPoints[1].x + slimWidth + space, (float)mHeight/2);
			mPoints[3] = new PointF(mPoints[2].x + slimWidth + space, (float)mHeight/2);
			mPoints[4] = new PointF(mPoints[3].x + slimWidth + space, (float)mHeight/2);
			mPoints[5] = new PointF(mPoints[4].x + slimWidth + space, (float)mHeight/2);
			mPoints[6] = new PointF(mWidth, (float)mHeight/2);
		}

	}

	private void setupPainters()
	{
		if(mPaint == null) mPaint = new Paint();
		mPaint.setAntiAlias(true);
		if(ThemeManager.getSelectedSkin() != null)
		{
			mColor = ThemeManager.getSelectedSkin().getProgressVerticalInnerColorPressed();
		}
		// Alpha is set after setColor, which replaces it. The shadow uses the same color to give
		// the line a halo.
		mPaint.setColor(mColor);
		mPaint.setAlpha(255);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Utils.convertDpToPixel(1.5f, getContext()));
		mPaint.setShadowLayer(3, 0, 0, mColor);
	}

	/**
	 * maxValue must not be zero. With mHeight 300 and maxValue 900, progress 450 gives y 150 and
	 * progress 900 gives 200, mirrored to 100. Higher progress moves up within the middle third.
	 */
	public void setPoint(int index,int progress,int minValue, int maxValue)
	{
		int maxHeight = mHeight*2/3;
		int minHeight = mHeight*1/3;

		// Multiplying before dividing keeps integer precision, but progress times mHeight must
		// stay within int range.
		int value = progress*mHeight/maxValue/3;

		value += minHeight;

		int midPoint = (maxHeight+minHeight)/2;
		int distance = Math.abs(value - midPoint);

		if(value > midPoint)
		{
			value = midPoint - distance;
		} else {
			value = midPoint + distance;
		}

		// fillPoints must have run first, since the entries are null until then.
		mPoints[index].y = value;

		updatePath();
	}

	/**
	 * Sets the same y as setPoint but does not rebuild the path, so several points can change
	 * before one updatePath.
	 */
	public void changePoint(int index,int progress,int minValue, int maxValue)
	{
		int maxHeight = mHeight*2/3;
		int minHeight = mHeight*1/3;

		int value = progress*mHeight/maxValue/3;

		value += minHeight;

		int midPoint = (maxHeight+minHeight)/2;
		int distance = Math.abs(value - midPoint);

		if(value > midPoint)
		{
			value = midPoint - distance;
		} else {
			value = midPoint + distance;
		}

		mPoints[index].y = value;
	}

	public void updatePath()
	{
		Log.w("aaa", "update path call");
		// Each segment's control points step 0.2 of the span between the neighbours of its end
		// points. The tangent at every inner point therefore follows the line through its
		// neighbours, and the segments join smoothly.
		mPath.reset();
		mPath.moveTo(mPoints[0].x, mPoints[0].y);

		mPath.cubicTo(mPoints[0].x + (mPoints[1].x - mPoints[0].x) * 0.2f, 
				mPoints[0].y + (mPoints[1].y - mPoints[0].y)* 0.2f, 
				mPoints[1].x - (mPoints[2].x - mPoints[0].x)* 0.2f, 
				mPoints[1].y - (mPoints[2].y - mPoints[0].y)* 0.2f, 
				mPoints[1].x, 
				mPoints[1].y);

		for (int p = 2; p < mPoints.length - 1; p++)
		{
			mPath.cubicTo((mPoints[p - 1].x + (mPoints[p].x - mPoints[p - 2].x)* 0.2f), 
					(mPoints[p - 1].y + (mPoints[p].y - mPoints[p - 2].y)* 0.2f),
					(mPoints[p].x - (mPoints[p + 1].x - mPoints[p - 1].x)* 0.2f), 
					(mPoints[p].y - (mPoints[p + 1].y - mPoints[p - 1].y)* 0.2f),
					(mPoints[p].x), 
					(mPoints[p].y));
		}

		// The last point has no neighbour after it, so its control point uses the final segment
		// itself.
		mPath.cubicTo((mPoints[mPoints.length-2].x 
				+ (mPoints[mPoints.length-1].x - mPoints[mPoints.length-3].x)*0.2f), 
				(mPoints[mPoints.length-2].y 
						+ (mPoints[mPoints.length-1].y - mPoints[mPoints.length-3].y)*0.2f),
						(mPoints[mPoints.length-1].x 
								- (mPoints[mPoints.length-1].x - mPoints[mPoints.length-2].x)*0.2f), 
								(mPoints[mPoints.length-1].y 
										- (mPoints[mPoints.length-1].y - mPoints[mPoints.length-2].y)*0.2f),
										(mPoints[mPoints.length-1].x), 
										(mPoints[mPoints.length-1].y));

		invalidate();
	}

}
