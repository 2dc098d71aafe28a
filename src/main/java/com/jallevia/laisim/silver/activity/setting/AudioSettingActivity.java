/*
 * Shows and edits the audio preferences kept in the "aus" SharedPreferences file: whether fading
 * is on, the fade time in milliseconds, and gapless playback. onCreate inflates the layout,
 * initViews finds the widgets and fills them from stored values, and setupListeners then attaches
 * the handlers. Each checkbox click writes its key at once with commit and sends the
 * "player.intent.settingchanged" broadcast. The fade time is saved in two steps through the view
 * flipper. Tapping child 0 flips to child 1, where bar clicks change only mTempFadeTime. The OK
 * button saves that value, copies it into mFadeTime and flips back.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.view.MyViewFlipper;
import com.jallevia.laisim.silver.view.SlimProgressBar;

/**
 * This class provides an interface for user interact with audio setting
 */
public class AudioSettingActivity extends BaseActivity {
    private TextView mTvFadeTime;
    private TextView mTvFadeTimeValue;
    private MyViewFlipper mViewFlipper;
    private CheckBox mChkAudioFade;
    private CheckBox mChkAudioGapless;
    private Button mBtnOk;
    private SlimProgressBar mProgress;

    /**
     * mFadeTime is the saved fade time shown on the summary text, and mTempFadeTime is the value
     * picked on the bar but not yet saved. Both start at 1000 ms, which is also the default used
     * when "auft" is absent.
     */
    private int mFadeTime = 1000;
    private int mTempFadeTime = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_audio);

        initViews();
        setupListeners();
    }

    private void initViews() {
        mChkAudioFade = (CheckBox) findViewById(R.id.chk_box_audio_fade);
        mChkAudioGapless = (CheckBox) findViewById(R.id.chk_box_audio_gapless);
        mViewFlipper = (MyViewFlipper) findViewById(R.id.view_fliper_setting_audio_fade_time);
        mBtnOk = (Button) findViewById(R.id.btn_ok_setting_audio_fade_time_value);
        mTvFadeTimeValue = (TextView) findViewById(R.id.tv_setting_audio_fade_time_value);
        mTvFadeTime = (TextView) findViewById(R.id.tv_setting_audio_fade_time);
        mProgress = (SlimProgressBar) findViewById(R.id.progress_setting_audio_fade_time);

        // Runs after every findViewById above, since it writes into those widgets.
        restoreUIFromSetting();
    }

    private void restoreUIFromSetting() {
        final SharedPreferences sp = getSharedPreferences("aus", MODE_PRIVATE);

        // Both values start equal, so pressing OK before touching the bar saves the stored value
        // unchanged.
        mTempFadeTime = mFadeTime = sp.getInt("auft", 1000);

        mTvFadeTimeValue.setText(mFadeTime + " ms");
        mTvFadeTime.setText(mFadeTime + " ms");

        mChkAudioFade.setChecked(sp.getBoolean("auifio", true));
        // Called explicitly because setChecked does not fire the click listener, and the flipper's
        // look would otherwise not match the stored flag.
        updateLayoutWhenFadeChanged(mChkAudioFade.isChecked());

        mProgress.setMax(3000);
        mProgress.setProgress(mFadeTime);

        mChkAudioGapless.setChecked(sp.getBoolean("augl", false));
    }

    /**
     * Update UI to be what it should be
     * 
     * @param isCheck <code>true</code> if fade feature is enabled, <code>false</code> in otherwise
     */
    private void updateLayoutWhenFadeChanged(boolean isCheck) {
        // Turning fade off dims the flipper to half alpha and disables it, but the stored fade
        // time is kept.
        if (isCheck) {
            setAlpha(mViewFlipper, 1f);
            mViewFlipper.setEnabled(true);
        } else {
            setAlpha(mViewFlipper, 0.5f);
            mViewFlipper.setEnabled(false);
        }
    }

    private void setupListeners() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences sp = getSharedPreferences("aus", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                // Saves the pending value. For example, after a bar click of 1500, "auft" becomes
                // 1500 and the summary text below shows "1500 ms".
                editor.putInt("auft", mTempFadeTime);
                editor.commit();

                mFadeTime = mTempFadeTime;
                mTvFadeTime.setText(mFadeTime + " ms");

                // Left-to-right animations are set on each press because the touch handler
                // replaces them with right-to-left ones before flipping to child 1.
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_left_to_right_fade_in_fast));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_left_to_right_fade_out_fast));
                mViewFlipper.setDisplayedChild(0);

                sendBroadcast(new Intent("player.intent.settingchanged"));
            }
        });

        mChkAudioFade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences sp = getSharedPreferences("aus", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean("auifio", mChkAudioFade.isChecked());
                editor.commit();

                if (mChkAudioFade.isChecked() == true) {
                    updateLayoutWhenFadeChanged(true);
                } else {
                    updateLayoutWhenFadeChanged(false);

                    // When fading is turned off while child 0 is already shown, there is nothing
                    // to flip back, so the broadcast is sent here and the method returns early.
                    // Otherwise the flipper returns to child 0 and the broadcast at the end is
                    // sent, so exactly one broadcast goes out either way.
                    if (mViewFlipper.getDisplayedChild() == 0) {
                        sendBroadcast(new Intent("player.intent.settingchanged"));
                        return;
                    }

                    // go back to the fade time summary
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_left_to_right_fade_in_fast));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_left_to_right_fade_out_fast));
                    mViewFlipper.setDisplayedChild(0);
                }

                sendBroadcast(new Intent("player.intent.settingchanged"));
            }
        });

        mChkAudioGapless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("aus", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean("augl", mChkAudioGapless.isChecked());
                editor.commit();

                sendBroadcast(new Intent("player.intent.settingchanged"));
            }
        });

        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than down, up and cancel is reported as unhandled.
                boolean handled = true;

                switch (event.getAction()) {
                // Down highlights only child 0. Up always restores the black background and flips
                // to child 1 only from child 0, so touches on child 1 never flip again.
                case MotionEvent.ACTION_DOWN:
                    if (mViewFlipper.getDisplayedChild() == 0) {
                        // only when first layout is shown
                        v.setBackgroundColor(0x50ffffff);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.BLACK);

                    if (mViewFlipper.getDisplayedChild() == 0) {
                        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.slide_right_to_left_fade_in_fast));
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.slide_right_to_left_fade_out_fast));
                        mViewFlipper.setDisplayedChild(1);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel clears the highlight without flipping.
                    v.setBackgroundColor(Color.BLACK);
                    break;

                default:
                    handled = false;
                    break;
                }
                return handled;
            }
        });

        mProgress.setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {
            @Override
            public void onClick(int value) {
                // Updates only the pending value and its label; nothing is saved until OK is
                // pressed.
                mTempFadeTime = value;
                mTvFadeTimeValue.setText(mTempFadeTime + " ms");
            }

        });
    }
}
