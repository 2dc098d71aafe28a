/*
 * Shows themed toasts. Each call inflates a fresh layout, styles its text with the selected
 * theme's toast color and size, and gives it a rounded background in the dialog background color.
 * The layout is then set on one reused Toast, which is shown.
 */
package com.jallevia.laisim.silver.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

@SuppressWarnings("deprecation")
public class ToastMessage {

    private Toast mToast;
    FrameLayout mLayout;

    private Context mContext;

    /**
     * One Toast is created here and reused, so each show call replaces the previous view and
     * duration on that same object.
     */
    public ToastMessage(Context c) {
        mToast = new Toast(c);
        mContext = c;
    }

    /**
     * Reads the theme on each call, so a theme change applies to the next toast. The OS check
     * picks setBackground above code 1001 and setBackgroundDrawable otherwise.
     */
    @SuppressLint("NewApi") private View getView(String content) {
        LayoutInflater li =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.toast_view, null);
        FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(pr);
        TextView tv = (TextView) v.findViewById(R.id.tv_toast_content);
        Theme theme = ThemeManager.getSelectedTheme();
        tv.setTextColor(theme.getToastMessageColor());
        tv.setTextSize(theme.getToastMessageSize());
        tv.setText(content);
        if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD_TO_ICS) {
            tv.setBackground(createBackground(theme.getDialogBackgroundColor()));
        } else {
            tv.setBackgroundDrawable(createBackground(theme.getDialogBackgroundColor()));
        }
        return v;
    }

    /**
     * The eight radii are the x and y values for each of the four corners, all 50, and the same
     * array serves as both the outer and inner radii.
     */
    private ShapeDrawable createBackground(int color) {
        ShapeDrawable sd = new ShapeDrawable();
        float r = 50f;
        float[] radi = { r, r, r, r, r, r, r, r };
        Shape s = new RoundRectShape(radi, new RectF(), radi);
        sd.setShape(s);
        sd.getPaint().setColor(color);
        return sd;
    }

    public void showShortMessage(String content) {
        mToast.setView(getView(content));
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showLongMessage(String content) {
        mToast.setView(getView(content));
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
}
