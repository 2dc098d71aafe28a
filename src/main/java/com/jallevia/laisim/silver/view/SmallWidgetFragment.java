/*
 * Inflates the small widget preview, keeps its background view and one title view, and restyles
 * that title with typeface and colour updates. Each update checks the view for null, so calls made
 * before onCreateView has run change nothing.
 */
package com.jallevia.laisim.silver.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;

public class SmallWidgetFragment extends BaseWidgetFragment {

    private TextView mTvTitle;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_layout_small_preview, container, false);
        mViewBackground = view.findViewById(R.id.layout_widget_small_preview);

        mTvTitle = (TextView) view.findViewById(R.id.widget_small_tv_title_preview);

        return view;
    }

    /**
     * The two flags pick one of four styles, and both together give BOLD_ITALIC. A null typeface
     * makes TextView use the default family in that style, replacing any custom font.
     */
    public void updateTextViewBoldItalic(boolean isBold, boolean isItalic) {
        if (mTvTitle != null) {
            if (isBold && isItalic) {
                mTvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (isBold) {
                mTvTitle.setTypeface(null, Typeface.BOLD);
            } else if (isItalic) {
                mTvTitle.setTypeface(null, Typeface.ITALIC);
            } else {
                mTvTitle.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * color is a packed ARGB int.
     */
    public void updateTextViewColor(int color) {
        if (mTvTitle != null) {
            mTvTitle.setTextColor(color);
        }
    }

    /**
     * Applies the style first, then the colour; both are skipped if the layout has not been
     * inflated.
     */
    public void updateTextView(boolean isBold, boolean isItalic, int color) {
        if (mTvTitle != null) {
            updateTextViewBoldItalic(isBold, isItalic);
            mTvTitle.setTextColor(color);
        }
    }
}
