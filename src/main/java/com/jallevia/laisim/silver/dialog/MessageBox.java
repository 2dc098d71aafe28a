/*
 * A FrameLayout that builds a themed confirmation box inside itself. initViews inflates a
 * background layer and then the message layer, so they become children 0 and 1.
 * getBackgroundLayout and getContent read those children by index. The caller fills in the message
 * text and attaches touch listeners for the OK and Cancel labels. When built with the theme flag
 * set, it takes colors from the selected theme.
 */
package com.jallevia.laisim.silver.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class MessageBox extends FrameLayout {
    private Context mContext;
    private TextView mTextView;
    private TextView mTvOk;
    private TextView mTvCancel;

    /**
     * Built without theme colors, so the colors from the layout files stay.
     */
    public MessageBox(Context context) {
        super(context);
        mContext = context;
        initViews(false);
    }

    public MessageBox(Context context, boolean isAffectBySkin) {
        super(context);
        mContext = context;
        initViews(isAffectBySkin);
    }

    public MessageBox(Context context, AttributeSet attrs, boolean isAffectBySkin) {
        super(context, attrs);
        mContext = context;
        initViews(isAffectBySkin);
    }

    /**
     * The order of these two inflations sets the child indices. The background must come first and
     * the content second, each adding one view, or getBackgroundLayout and getContent return the
     * wrong view.
     */
    private void initViews(boolean isSkin) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_message_confirm_background, this, true);
        inflater.inflate(R.layout.dialog_message_confirm, this, true);
        mTextView = (TextView) findViewById(R.id.tv_message_confirm_content);
        mTvOk = (TextView) findViewById(R.id.tv_message_confirm_ok);
        mTvCancel = (TextView) findViewById(R.id.tv_message_confirm_cancel);

        if (isSkin) {
            getBackgroundLayout().setBackgroundColor(ThemeManager.getSelectedTheme().getDialogBackgroundColor());
            // OR-ing in 0xFF000000 forces full alpha, so the content panel is opaque even when the
            // theme color is translucent. For example, 0x80202020 becomes 0xFF202020.
            getContent().setBackgroundColor(ThemeManager.getSelectedTheme().getDialogBackgroundColor() | 0xFF000000);
            ((TextView) findViewById(R.id.tv_title_message_confirm)).setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());
            mTextView.setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());
            mTvOk.setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());
            mTvCancel.setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());
        }
    }

    public void setMessageContent(String content) {
        // The fields are set in initViews. The null check only matters if the layout lacks that
        // id.
        if (mTextView != null) {
            mTextView.setText(content);
        }
    }

    /**
     * The caller gets raw touch events, not clicks, so it must handle the MotionEvent actions
     * itself.
     */
    public void setOkButtonOnTouchListener(View.OnTouchListener listener) {
        if (mTvOk != null) {
            mTvOk.setOnTouchListener(listener);
        }
    }

    public void setCancelButtonOnTouchListener(View.OnTouchListener listener) {
        if (mTvCancel != null) {
            mTvCancel.setOnTouchListener(listener);
        }
    }


    /**
     * Assumes the second inflated root is a LinearLayout. Another root type makes this cast throw.
     */
    public LinearLayout getContent() {
        return (LinearLayout) getChildAt(1);
    }

    public LinearLayout getBackgroundLayout() {
        return (LinearLayout) getChildAt(0);
    }
}
