/*
 * Plays a growing, fading circle at a touch point on a transparent surface placed above the
 * window. animate records the point, resets size and alpha, and starts a DrawThread, which loops
 * updateRadius then draw until the circle passes its full radius. Radius, alpha, point and thread
 * handle are shared by the UI thread and the draw thread, and animate and updateRadius are
 * synchronized on this view. surfaceDestroyed stops and joins the thread and allows a new one for
 * the next animate.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Utils;

public class LaisimBaseAnimation extends SurfaceView implements SurfaceHolder.Callback
{
    private int mColor = 0xFF9988FF;
    private Paint mAnimationPainter;
    
    private PointF mTouchPointF = new PointF();
    /**
     * Field initializers run after the View constructor, so getContext already returns the context
     * here.
     */
    private float mRadiusTouchAnimation = Utils.convertDpToPixel(35, getContext());
    private Rect mRect = new Rect();
    private int mAlpha = 50;
    private float mRadiusTouchAnimationProgress = 0;
    
    /**
     * False while a DrawThread runs, so animate does not start a second one while a circle is
     * growing. It is reset when the circle finishes or the surface goes away.
     */
    private boolean mCanCreateNewDrawThread = true;
    private boolean mIsSurfaceDestroyed;
    private float mSlowDistance = Utils.convertDpToPixel(12, getContext());
    
    private DrawThread mDrawThread;
    
    public LaisimBaseAnimation(Context context)
    {
        super(context);
        
        this.setZOrderOnTop(true);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
    
    public LaisimBaseAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.setZOrderOnTop(true);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect is in the root view's coordinates. animate subtracts its top from the touch y,
        // while x is used as given.
        this.getGlobalVisibleRect(mRect);
        setupPainter();
    }
    
    private void setupPainter()
    {
        if(mAnimationPainter == null)
        {
            mAnimationPainter = new Paint();
        }
        
        mAnimationPainter.setAntiAlias(true);
        mAnimationPainter.setColor(mColor);
        mAnimationPainter.setAlpha(mAlpha);
    }
    
    public void applyTheme()
    {
        if(ThemeManager.getSelectedTheme() != null)
        {
            mColor = ThemeManager.getSelectedTheme().getNormalTextColor();
        }
        
        if(mAnimationPainter != null)
        {
            mAnimationPainter.setColor(mColor);
            mAnimationPainter.setAlpha(mAlpha);
        }
    }
    
    public synchronized void animate(float touchX, float touchY)
    {
        Log.i("BaseAnim", "animate call");
        mTouchPointF.x = touchX;
        mTouchPointF.y = touchY - mRect.top;
        
        mAlpha = 50;
        // A call while a circle is still growing restarts it from a third of full size on the same
        // thread.
        mRadiusTouchAnimationProgress = mRadiusTouchAnimation/3;
        Log.i("BaseAnim", "mIsSurfaceDestroyed:" + mIsSurfaceDestroyed + ", mRadiusTouchAnimationProgress:" + mRadiusTouchAnimationProgress);
        if(!mIsSurfaceDestroyed && mCanCreateNewDrawThread)
        {
            mCanCreateNewDrawThread = false;
            mDrawThread = new DrawThread();
            mDrawThread.setRunning(true);
            mDrawThread.start();
        }
    }
    
    private synchronized void updateRadius()
    {
        // The circle grows 5 px and fades by 3 per frame, then by 1 px and 1 within the last
        // mSlowDistance. With a radius of 70 px and a slow distance of 24 px, it starts near 23.3,
        // takes five fast steps to about 48.3, then 22 slow ones past 70, ending near alpha 13.
        if(mRadiusTouchAnimationProgress > mRadiusTouchAnimation - mSlowDistance)
        {
            mRadiusTouchAnimationProgress += 1;
            mAlpha--;
        } else {
            mRadiusTouchAnimationProgress += 5;
            mAlpha -= 3;
        }
        // Kept at 0 or above, since Paint alpha takes 0 to 255.
        if(mAlpha < 0) mAlpha = 0;
        
        mAnimationPainter.setAlpha(mAlpha);
        
        // Past full radius the circle resets, a new thread may start, and the loop ends after its
        // current draw.
        if(mRadiusTouchAnimationProgress > mRadiusTouchAnimation)
        {
            mRadiusTouchAnimationProgress = 0;
            mCanCreateNewDrawThread = true;
            if(mDrawThread != null)
            {
                mDrawThread.setRunning(false);
                mDrawThread.interrupt();
            }
        }
    }
    
    private void draw()
    {
        Log.i("BaseAnim", "draw call");
        Canvas canvas = null;
        try {
            canvas = getHolder().lockCanvas();
            if(canvas != null)
            {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // After updateRadius stops the thread, the draw in that same loop pass takes the
                // clear branch, leaving the surface empty.
                if(mDrawThread.mRunningFlag)
                {
                    canvas.drawCircle(mTouchPointF.x, mTouchPointF.y, mRadiusTouchAnimationProgress, mAnimationPainter);
                    Log.i("BaseAnim", "drawing...");
                } else {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            // Posting in finally returns the locked canvas even when drawing throws.
            if(canvas != null) getHolder().unlockCanvasAndPost(canvas);
        }
    }
    
    class DrawThread extends Thread
    {
        private volatile boolean mRunningFlag;

        public void setRunning(boolean val)
        {
            mRunningFlag = val;
        }
        
        @Override
        public void run()
        {
            // There is no delay between frames; each pass is one size step and one frame.
            while(mRunningFlag)
            {
                updateRadius();
                draw();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mIsSurfaceDestroyed = false;
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mIsSurfaceDestroyed = true;
        mCanCreateNewDrawThread = true;
        Log.i("BaseAnim", "surfaceDestroyed");
        boolean retry = true;
        if(mDrawThread != null)
        {
            mDrawThread.setRunning(false);
            
            // join is retried after an interruption, so this returns only once the thread has
            // ended and no longer draws on the surface.
            while(retry)
            {
                try
                {
                    mDrawThread.join();
                    retry = false;
                } catch (InterruptedException e)
                {
                }
            }
        }
        
        mDrawThread = null;
    }
}
