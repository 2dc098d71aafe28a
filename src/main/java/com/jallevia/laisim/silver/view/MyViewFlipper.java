/*
 * Extends ViewFlipper so that one registered listener hears every index passed to
 * setDisplayedChild, after the flipper has switched children; showNext, showPrevious and
 * auto-flipping reach the listener through the same method.
 */
package com.jallevia.laisim.silver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public interface IFlipperIndexChanged {
        void onIndexChanged(int index);
    }

    /**
     * Holds at most one listener; a later registration replaces it, and null turns notification
     * off.
     */
    private IFlipperIndexChanged mIViewFlipperChanged;

    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlipperIndexChanged(IFlipperIndexChanged event) {
        mIViewFlipperChanged = event;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // The listener gets the argument as passed, but ViewAnimator wraps an out-of-range index
        // to the first or last child, so the reported value can differ from getDisplayedChild().
        super.setDisplayedChild(whichChild);

        if (mIViewFlipperChanged != null) {
            mIViewFlipperChanged.onIndexChanged(whichChild);
        }
    }
}
