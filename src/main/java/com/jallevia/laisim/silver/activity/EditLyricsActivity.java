/*
 * Edits the lyrics of one song, passed in with the intent as an id and the current text. Save
 * writes the text through DataBaseAccess, sets the result and finishes. Cancel does not leave at
 * once: it lays a MessageBox over the screen asking for confirmation, and that box's OK finishes
 * without writing while its Cancel goes through onBackPressed. mMessageBox, mIsMessageBoxShowing
 * and mIsMessageBoxReady are shared between the touch listeners and onBackPressed. They decide
 * whether Back closes the box or the activity, and they make sure a box button acts only once
 * until its fade-out ends. A missing song id leaves every control disabled.
 */
package com.jallevia.laisim.silver.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.MessageBox;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;

public class EditLyricsActivity extends BaseActivity {
    private EditText mEtContent;
    private TextView mBtnSave;
    private TextView mBtnCancel;
    /**
     * True while the box's OK and Cancel may act; the first ACTION_UP on either sets it false, and
     * only the end of the close animation sets it true again.
     */
    private boolean mIsMessageBoxReady = true;
    private MessageBox mMessageBox;
    /**
     * When true, onBackPressed animates the box away instead of leaving the activity.
     */
    private boolean mIsMessageBoxShowing;
    /**
     * -1 marks that the intent carried no song id.
     */
    private int mSongId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lyrics);
        mBtnSave = (TextView) findViewById(R.id.tv_edit_lyrics_save);
        setBackgroundColorForView(mBtnSave);
        mBtnSave.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
        mBtnCancel = (TextView) findViewById(R.id.tv_edit_lyrics_cancel);
        setBackgroundColorForView(mBtnCancel);
        mBtnCancel.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
        mEtContent = (EditText) findViewById(R.id.et_lyrics);
        // Colours are swapped against the dialog theme: the box background uses the dialog text
        // colour, and the text uses the dialog background colour at full alpha.
        mEtContent.setBackgroundColor(getSelectedTheme().getDialogTextColor());
        mEtContent.setTextColor(getSelectedTheme().getDialogBackgroundColor()
                | 0xff000000);
        // Falls back to -1 when the extras hold no "song_id_intent".
        mSongId = getIntent().getExtras().getInt("song_id_intent", -1);
        // All three controls are disabled so nothing can be saved without a song id; the user has
        // to leave with Back.
        if (mSongId == -1) {
            mEtContent.setEnabled(false);
            mBtnSave.setEnabled(false);
            mBtnCancel.setEnabled(false);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.edit_toast_message_invalid_song_id), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (mEtContent != null) {
                String ly = getIntent().getExtras().getString(
                        "song_lyrics_intent");
                mEtContent.setText(ly);
                // A touch listener stands in for a click listener: ACTION_DOWN dims the button to
                // half alpha and ACTION_UP restores it and acts, wherever the finger is lifted.
                mBtnCancel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        boolean result = false;
                        switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            result = true;
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            result = true;
                            setAlpha(v, 1.0f);
                            // Each ACTION_UP builds a new box; the previous one, if any, is no
                            // longer held in mMessageBox.
                            mMessageBox = new MessageBox(
                                    getApplicationContext(),true);
                            mMessageBox
                                    .setMessageContent(getString(R.string.edit_lyrics_message_cancel_lyrics_saving));
                            mMessageBox
                                    .setOkButtonOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v,
                                                MotionEvent event) {
                                            // touches are consumed while the box is not ready
                                            boolean result = true;
                                           
                                            // While not ready, every event is consumed and
                                            // ignored, so a second tap during the close animation
                                            // does nothing.
                                            if (mIsMessageBoxReady) {
                                                result = false;
                                                switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    result = true;
                                                    setAlpha(v, 0.5f);
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                    
                                                    setAlpha(v, 1.0f);
                                                    // Cleared before finishing so further touches on OK
                                                    // or Cancel are swallowed.
                                                    mIsMessageBoxReady = false;
                                                   // Confirming returns the same code as a save,
                                                   // with no data, and the lyrics are not
                                                   // written.
                                                   setResult(Common.RESULT_CODE_FOR_LYRICS_FRAGMENT_FROM_LYRICS_EDITOR, null);
                                                   finish();
                                                    break;
                                                }
                                            }
                                            return result;
                                        }
                                    });
                            mMessageBox
                                    .setCancelButtonOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v,
                                                MotionEvent event) {
                                            // touches are consumed while the box is not ready
                                            boolean result = true;
                                            
                                            if (mIsMessageBoxReady) {
                                                result = false;
                                                switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    result = true;
                                                    setAlpha(v, 0.5f);
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                   
                                                    setAlpha(v, 1.0f);
                                                    mIsMessageBoxReady = false;
                                                    // mIsMessageBoxShowing is still true here, so this
                                                    // runs the box's close animation rather than leaving
                                                    // the activity.
                                                    onBackPressed();
                                                    break;
                                                }
                                            }
                                            return result;
                                        }
                                    });
                            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            // Added on top of the existing layout and filling it, so the box
                            // covers the editor.
                            addContentView(mMessageBox, pr);

                            Animation animation = AnimationUtils.loadAnimation(
                                    getBaseContext(),
                                    R.anim.message_box_slide_top_to_bottom_fade_in);
                            animation.setStartOffset(0);

                            // The dialog content slides in from the top while the background layer
                            // fades in; fillAfter keeps the background at its end state after the
                            // animation.
                            mMessageBox.getContent().startAnimation(animation);

                            animation = AnimationUtils.loadAnimation(
                                    getBaseContext(),
                                    R.anim.message_box_bg_fade_in_fast);
                            animation.setFillAfter(true);
                            mMessageBox.getBackgroundLayout()
                                    .startAnimation(animation);

                            // Set only after the box is attached, so onBackPressed from here on
                            // always has a box to remove.
                            mIsMessageBoxShowing = true;
                            break;
                        }
                        return result;
                    }
                });

                mBtnSave.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean result = false;
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            result = true;
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            result = true;
                            setAlpha(v, 1.0f);
                            // The database write runs on the UI thread, before the result is set
                            // and the activity finishes.
                            DataBaseAccess db = DataBaseAccess.getInstance(
									getApplicationContext());
							String lyrics = mEtContent.getText().toString();
							db.updateLyrics(mSongId, lyrics);
							setResult(Common.RESULT_CODE_FOR_LYRICS_FRAGMENT_FROM_LYRICS_EDITOR, null);
							new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_saved));
                            finish();
                            break;
                        }
                        return result;
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsMessageBoxShowing) {
            // The showing box is captured so the end callback removes this box even if mMessageBox
            // has been replaced by then.
            final MessageBox box = mMessageBox;
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
                    R.anim.message_box_slide_bottom_to_top_fade_out);
            animation.setStartOffset(0);
            animation.setFillAfter(true);
            mMessageBox.getContent().startAnimation(animation);
            // Marked invisible at once so that the content stays hidden once the slide-out
            // animation has finished.
            mMessageBox.getContent().setVisibility(View.INVISIBLE);

            animation = AnimationUtils.loadAnimation(getBaseContext(),
                    R.anim.message_box_bg_fade_out_fast);
            animation.setStartOffset(0);
            animation.setFillAfter(true);
            mMessageBox.getBackgroundLayout().startAnimation(animation);
            // Stops the background layer from taking clicks while it fades.
            mMessageBox.getBackgroundLayout().setClickable(false);
            // The box is removed when the background fade ends, not the content slide, so both
            // animations run on a box that is still attached.
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ViewManager) box.getParent())
                            .removeView(box);
                    // Clearing both flags lets Cancel open a fresh box later; a box Cancel
                    // opened during the fade-out stays.
                    if (mMessageBox == box) {
                        mMessageBox = null;
                        mIsMessageBoxShowing = false;
                    }
                    // Reset for every box that closes, so the buttons of whichever box is shown
                    // next work again.
                    mIsMessageBoxReady = true;
                }
            });

        } else {
            // With no box showing, Back leaves the editor with no result set by this activity.
            super.onBackPressed();
        }
    }
}
