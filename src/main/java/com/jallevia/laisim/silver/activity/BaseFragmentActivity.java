package com.jallevia.laisim.silver.activity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jallevia.laisim.silver.theme.Skin;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

/** BaseActivity's helpers for the screens that hold support fragments. */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void setDrawableForView(View v, Drawable d) {
        if (d != null
                && (!(d instanceof BitmapDrawable) || !((BitmapDrawable) d)
                        .getBitmap().isRecycled()))
            v.setBackground(d);
    }

    protected void setAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // some view groups do not support removing children
            }
        }
    }

    protected void setBackgroundColorForView(View v) {
        if (getSelectedTheme() != null) {
            v.setBackgroundColor(getSelectedTheme().getDialogBackgroundColor() | 0xff000000);
        }
    }

    protected Theme getSelectedTheme() {
        return ThemeManager.getSelectedTheme();
    }

    protected Skin getSelectedSkin() {
        return ThemeManager.getSelectedSkin();
    }
}
