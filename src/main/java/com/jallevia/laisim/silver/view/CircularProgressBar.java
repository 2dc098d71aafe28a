/*
 * A touch dial that maps progress from 0 to mMax onto a thumb bitmap rotated between -120 and 120
 * degrees about the center of a square area. onSizeChanged sets that square from the smaller side,
 * builds the paint and loads the skin's background and thumb scaled to it; onDraw relies on those
 * bitmaps. Touches inside the circle turn the point into an angle, then the angle into progress,
 * report it to the listener and show the pressed background. setProgress runs the other way, from
 * progress to angle, without notifying the listener.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevia.laisim.silver.theme.ThemeManager;

public class CircularProgressBar extends View
{
    private Bitmap mImage;
    private Bitmap mImageThumb;
    /**
     * Degrees of thumb rotation, kept between -120 and 120, with 0 pointing straight up and
     * positive values to the right.
     */
    private float mAngle;  
    private int mProgress = 0;  
    private int mMax = 100;
    /**
     * Side of the square used for scaling and geometry. It is 200 until onSizeChanged, after which
     * both sides equal the smaller view side.
     */
    private int layout_width = 200;
    private int layout_height = 200;
    
    private IProgressChanged mIProgressChanged;
    /**
     * Set when a touch falls past 150 degrees either way. While it is set, down and move events
     * are ignored until ACTION_UP clears it, so the next gesture can move the dial again.
     */
    private boolean mIsTouchOverValue;
    private Paint mImagePainter;
    private Matrix mMatrix = new Matrix();
    
    public CircularProgressBar(Context c)
    {  
        super(c);
    }  
    public CircularProgressBar(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
      
    private void setupPainters()
    {
        mImagePainter = new Paint();     
        mImagePainter.setStyle(Paint.Style.FILL);  
        mImagePainter.setAntiAlias(true);  
    }
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
        layout_width = (w <= h ? w : h);  
        layout_height = layout_width;  
        
        setupPainters(); 
        setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundNormal());  
        setThumb(ThemeManager.getSelectedSkin().getProgressCircularThumb());  
        invalidate();  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        canvas.drawBitmap(mImage, 0, 0, mImagePainter);  
        mMatrix.setRotate(mAngle, layout_width / 2, layout_height / 2);          
        canvas.drawBitmap(mImageThumb, mMatrix, null);  
    }  
    /**
     * Clamps to 0..mMax, so with mMax 100 a value of 150 becomes 100 and the thumb goes to 120
     * degrees.
     */
    public void setProgress(int progress) {  
        if (progress < 0) {  
            progress = 0;  
        }  
        if (progress > mMax) {  
            progress = mMax;  
        }  
  
        mProgress = progress;  
          
        calculateProgressToAngle();  
                  
        invalidate();  
    }  
  
    public int getProgress() {  
        return mProgress;  
    }  
  
    /**
     * Only stores the value; mProgress and mAngle keep their current values until the next
     * setProgress or touch.
     */
    public void setMax(int max) {  
        mMax = max;  
    }  
  
    public int getMax() {  
        return mMax;  
    }  
      
    private void setImage(Drawable drawable) {  
        // The skin drawable must be a BitmapDrawable for this cast.
        mImage = ((BitmapDrawable) drawable).getBitmap();  
        // Fit to the view size.  
        if(layout_width <= 0) layout_width = 200;
        if(layout_height <= 0) layout_height = 200;
        
        mImage = Bitmap.createScaledBitmap(mImage, layout_width, layout_height, true);  
    }  
  
    private void setThumb(Drawable drawable) {  
        // The thumb is scaled to the whole square, so rotating it about the center keeps it on the
        // dial.
        mImageThumb = ((BitmapDrawable) drawable).getBitmap();
        // Fit to the view size.  
        mImageThumb = Bitmap.createScaledBitmap(mImageThumb, layout_width, layout_height, true);  
        invalidate();
    }  
  
    private void calculatePointToAngle(MotionEvent event) {  
        // Coordinates are relative to the center, with y pointing up. Above the center the angle
        // is atan(x/y); below it the two branches continue past 90 degrees, so a point level with
        // the center on the left gives -90.
        float x = event.getX() - layout_width / 2;  
        float y = layout_height / 2 - event.getY();  
        if (event.getY() < layout_height / 2) {  
            mAngle = (float) Math.toDegrees(Math.atan(x / y));  
        } else if (event.getX() < layout_width / 2) {  
            mAngle = -(90 + (float) Math.toDegrees(Math.atan(y / x)));  
        } else {  
            mAngle = 90 - (float) Math.toDegrees(Math.atan(y / x));  
        }  
          
        // Beyond 120 degrees the angle clamps. Beyond 150, in the bottom gap, the overshoot flag
        // is also set: a point just left of straight down gives about -179 and stops at -120.
        mIsTouchOverValue = false;  
        if (mAngle < -120) {  
              
            if (mAngle < -150) {  
                mIsTouchOverValue = true;  
            }  
            mAngle = -120;  
        }  
        if (mAngle > 120) {  
              
            if (mAngle > 150) {  
                mIsTouchOverValue = true;  
            }  
            mAngle = 120;  
        }  
    }  
      
    /**
     * Spreads the 240-degree span over 0..mMax. With mMax 100, 60 degrees gives 50 + 25 = 75, and
     * -60 gives 100 - 75 = 25.
     */
    private void calculateAngleToProgress()
    {  
        if (mAngle < 0) {  
            mProgress = (int) (mMax - ((mMax / 2) + (-mAngle * mMax / 240)));  
        } else if (mAngle > 0) {  
            mProgress = (int) ((mMax / 2) + (mAngle * mMax / 240)) ;  
        } else {  
            mProgress = mMax / 2;  
        }  
    }  
      
    /**
     * Inverse of calculateAngleToProgress. With mMax 100, progress 75 gives 180 - 120 = 60
     * degrees, and 25 gives -(120 - 60) = -60.
     */
    private void calculateProgressToAngle()  
    {    
        if (mProgress < mMax / 2) {  
            mAngle = -(120 - ((float)mProgress * 240 / mMax));  
        } else if (mProgress > mMax / 2) {  
            mAngle = ((float)mProgress * 240 / mMax) - 120;  
        } else {  
            mAngle = 0;  
        }  
    }  
      
    public void setOnProgressChanged(IProgressChanged event)  
    {  
        mIProgressChanged = event;  
    }  
  
    /**
     * Compares the distance from the center with half the width. In a 200 square, (200, 100) lies
     * on the edge and counts as inside, while the corner (200, 200), about 141 away, is outside.
     */
    private boolean isTouchOutSideCircle(MotionEvent event)
    {  
        float x0 = layout_width / 2, y0 = layout_height / 2;  
        float x = event.getX(), y = event.getY();  
        double dis = Math.sqrt((x - x0)*(x - x0) + (y - y0) * (y - y0));  
        return (dis > (layout_width / 2));  
    }  
  
    public interface IProgressChanged
    {  
        void onProgressChanged(int progress);  
    }  
      
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
          
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:
                // The flag tested here comes from the previous event, since calculatePointToAngle
                // only updates it afterwards.
                if (!isTouchOutSideCircle(event) && !mIsTouchOverValue){  
                    calculatePointToAngle(event);  
                    calculateAngleToProgress();
                    if (mIProgressChanged != null)
                        mIProgressChanged.onProgressChanged(mProgress);  
                  
                    setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundPressed());  
                }  
                else
                    setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundNormal());  
                invalidate();  
                break;  
            case MotionEvent.ACTION_MOVE:
                if (!isTouchOutSideCircle(event) && !mIsTouchOverValue) {  
                    calculatePointToAngle(event);  
                    calculateAngleToProgress();  
                    if (mIProgressChanged != null) 
                        mIProgressChanged.onProgressChanged(mProgress);  
                  
                    setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundPressed());  
                }  
                else  
                    setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundNormal());  
                invalidate();  
                break;  
            case MotionEvent.ACTION_UP:  
                setImage(ThemeManager.getSelectedSkin().getProgressCircularBackgroundNormal());  
                mIsTouchOverValue = false;  
                
                invalidate();  
                break;                
        }  
          
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;  
    }
}
