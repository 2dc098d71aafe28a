/*
 * Inflates the medium widget preview and keeps its background view and two text views, then lets
 * callers restyle the text. The update methods check the views for null, so calls made before
 * onCreateView has run change nothing. updateTextViewTitle and updateTextViewOthers each combine a
 * typeface change from updateTextViewBoldItalic with a colour change on one of the two views.
 */
package com.jallevia.laisim.silver.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;

public class MediumWidgetFragment extends BaseWidgetFragment {

    private TextView mTvTitle;

    private TextView mTvOthers;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_layout_medium_preview, container, false);
        mViewBackground = view.findViewById(R.id.layout_widget_medium_preview);
        mTvTitle = (TextView) view.findViewById(R.id.widget_medium_tv_title);
        // This second view gets all styling requested with isTitle false or through
        // updateTextViewOthers.
        mTvOthers = (TextView) view.findViewById(R.id.widget_medium_tv_artist);
        return view;
    }

    /**
     * The two flags pick one of four styles, and both together give BOLD_ITALIC; isTitle picks the
     * target view. A null typeface makes TextView fall back to the default family in that style,
     * so any custom font already on the view is replaced.
     */
    public void updateTextViewBoldItalic(boolean isBold, boolean isItalic, boolean isTitle) {
        // Both views are assigned together in onCreateView, so a non-null title stands for "layout
        // inflated" in both branches.
        if (mTvTitle != null) {
            if (isTitle) {
                if (isBold && isItalic) {
                    mTvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (isBold) {
                    mTvTitle.setTypeface(null, Typeface.BOLD);
                } else if (isItalic) {
                    mTvTitle.setTypeface(null, Typeface.ITALIC);
                } else {
                    mTvTitle.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                if (isBold && isItalic) {
                    mTvOthers.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (isBold) {
                    mTvOthers.setTypeface(null, Typeface.BOLD);
                } else if (isItalic) {
                    mTvOthers.setTypeface(null, Typeface.ITALIC);
                } else {
                    mTvOthers.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * color is a packed ARGB int, applied as given to the title view or the second view.
     */
    public void updateTextViewColor(int color, boolean isTitle) {
        if (mTvTitle != null) {
            if (isTitle) {
                mTvTitle.setTextColor(color);
            } else {
                mTvOthers.setTextColor(color);
            }
        }
    }

    /**
     * Applies the style first, then the colour, to the title view only.
     */
    public void updateTextViewTitle(boolean isBold, boolean isItalic, int color) {
        if (mTvTitle != null) {
            updateTextViewBoldItalic(isBold, isItalic, true);
            mTvTitle.setTextColor(color);
        }
    }

    /**
     * Same pair of changes, routed to the second view by passing isTitle false.
     */
    public void updateTextViewOthers(boolean isBold, boolean isItalic, int color) {
        if (mTvOthers != null) {
            updateTextViewBoldItalic(isBold, isItalic, false);
            mTvOthers.setTextColor(color);
        }
    }
}
