/*
 * Fragment base holding an optional background view; updateBackground recolors it and does nothing
 * while that view is null.
 */
package com.jallevia.laisim.silver.view;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseWidgetFragment extends Fragment
{
    protected View mViewBackground;
    
    public void updateBackground(int color)
    {
        if(mViewBackground != null)
            mViewBackground.setBackgroundColor(color);
    }
}
