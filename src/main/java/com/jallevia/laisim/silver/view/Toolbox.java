/*
 * Overlays a dimmed background that closes on tap, with a swappable content view, and fades both
 * in and out. Inflation puts the background LinearLayout at child 0 and each content layout at
 * child 1, and the getters find them only by those indexes. show() makes the frame visible and
 * fades both in. close() fades both out, and with the default listener it then empties the content
 * and hides the frame. The overridden setVisibility keeps mIsShowing in step with visibility.
 */
package com.jallevia.laisim.silver.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class Toolbox extends FrameLayout {
    private Context mContext;
    private boolean mIsShowing;

    public Toolbox(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public Toolbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    public Toolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the background layout as child 0; getBackgroundLayout casts that child to
        // LinearLayout, so this layout's root must be one.
        inflater.inflate(R.layout.dialog_message_confirm_background, this, true);

        if (getBackgroundLayout() != null) {
            if (ThemeManager.getSelectedTheme() != null) {
                getBackgroundLayout().setBackgroundColor(ThemeManager.getSelectedTheme().getDialogBackgroundColor());
            }
            // Tapping the background calls close(), so the default cleanup listener hides the box.
            getBackgroundLayout().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    public View getContent() {
        return getChildAt(1);
    }

    public LinearLayout getBackgroundLayout() {
        return (LinearLayout) getChildAt(0);
    }

    /**
     * Removes any existing content at index 1 before inflating, so the new layout is appended at
     * index 1 and the background stays at index 0.
     */
    public void setContentLayout(int layoutId) {
        if (getChildCount() > 1) {
            removeViewAt(1);
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * The background fades from 0 to the theme's transition alpha over 350 ms, and the content
     * fades from 0 to 1 over 200 ms.
     */
    public void show() {
        setVisibility(View.VISIBLE);

        if (getBackgroundLayout() != null) {
            com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(getBackgroundLayout(), 350, null,
                    0, ThemeManager.getSelectedTheme().getTransitionAlpha());
        }
        if (getContent() != null) {
            com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(getContent(), 200, null, 0, 1);
        }
    }

    public void close() {
        closeToolbox(null);
    }

    /**
     * A listener passed here replaces the default one. The content is then not emptied and the
     * frame is not hidden unless that listener does so.
     */
    public void close(Animator.AnimatorListener event) {
        closeToolbox(event);
    }

    private void closeToolbox(Animator.AnimatorListener event) {
        // The background fades out over 500 ms; only the 200 ms content fade carries a listener.
        com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(getBackgroundLayout(), 500, null,
                ThemeManager.getSelectedTheme().getTransitionAlpha(), 0);
        Animator.AnimatorListener listener = (event == null ? mAnimatorEventEx : event);
        com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(getContent(), 200, listener, 1, 0);
    }

    private Animator.AnimatorListener mAnimatorEventEx = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the content fade-out ends: it releases the content's drawables and
            // children, then hides the frame and stops it taking clicks.
            unbindDrawables(getContent());
            setVisibility(View.GONE);
            setClickable(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * Works depth first: it clears each background drawable's callback, recurses into the
     * children, then removes them. The content stays child 1 but is left empty, so new content
     * needs setContentLayout before the next show().
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // ViewGroup subclasses such as AdapterView throw UnsupportedOperationException from
            // removeAllViews; such a view keeps its children.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {

            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE sets mIsShowing; INVISIBLE, GONE and any other value clear it.
        switch (visibility) {
            case View.VISIBLE:
                mIsShowing = true;
                break;
            case View.INVISIBLE:
                mIsShowing = false;
                break;
            case View.GONE:
                mIsShowing = false;
            default:
                mIsShowing = false;
                break;
        }
    }
}
