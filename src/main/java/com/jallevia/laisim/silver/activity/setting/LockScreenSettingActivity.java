/*
 * Edits the lock screen options stored as booleans in the "loscs" SharedPreferences file: one
 * master toggle ("loscull") and four sub-options. onCreate finds the widgets, attaches the click
 * handlers, and only then restores the stored states. Because setChecked does not fire click
 * handlers, restoring writes nothing back. doWhenUseLaisimLockChanged ties the four sub-option
 * rows to the master toggle, dimming and disabling them while it is off. Only the master toggle's
 * handler sends the "player.intent.lockscreen.changed" broadcast; the four sub-option handlers
 * just commit their key.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;

public class LockScreenSettingActivity extends BaseActivity {
    /**
     * Master toggle whose state decides whether the four checkboxes below can be changed.
     */
    private CheckBox mChkBoxUseLaisimLock;
    private CheckBox mChkBoxSlideToUnlock;
    private CheckBox mChkBoxShowDateTime;
    private CheckBox mChkBoxShowAlbumArt;
    private CheckBox mChkBoxShowSeekBar;

    /**
     * Row containers for the four sub-options, dimmed together with their checkboxes.
     */
    private LinearLayout mLayoutSlideToUnlock;
    private LinearLayout mLayoutShowDateTime;
    private LinearLayout mLayoutShowAlbumArt;
    private LinearLayout mLayoutShowSeekBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_lock_screen);
        initViews();
        setupListeners();
        // Runs after initViews because it reads and sets the fields found there.
        restoreSettings();
    }
    
    private void initViews() {
        mLayoutSlideToUnlock = (LinearLayout) findViewById(R.id.layout_setting_lock_screen_slide_to_unlock);
        mLayoutShowDateTime = (LinearLayout) findViewById(R.id.layout_setting_lock_screen_show_date_time);
        mLayoutShowAlbumArt = (LinearLayout) findViewById(R.id.layout_setting_lock_screen_show_album_art);
        mLayoutShowSeekBar = (LinearLayout) findViewById(R.id.layout_setting_lock_screen_show_seek_bar);
        
        mChkBoxUseLaisimLock = (CheckBox) findViewById(R.id.chk_box_lock_screen_use_laisim_lock_screen);
        mChkBoxSlideToUnlock = (CheckBox) findViewById(R.id.chk_box_lock_screen_slide_to_unlock);
        mChkBoxShowDateTime = (CheckBox) findViewById(R.id.chk_box_lock_screen_show_date_time);
        mChkBoxShowAlbumArt = (CheckBox) findViewById(R.id.chk_box_lock_screen_show_album_art);
        mChkBoxShowSeekBar = (CheckBox) findViewById(R.id.chk_box_lock_screen_show_seek_bar);
    }
    
    private void setupListeners() {
        mChkBoxUseLaisimLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are updated from the new checked state before the value is saved and
                // the broadcast is sent.
                doWhenUseLaisimLockChanged(mChkBoxUseLaisimLock.isChecked());
                
                SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("loscull", mChkBoxUseLaisimLock.isChecked());
                ed.commit();
                
                // commit has already stored the value synchronously by the time this broadcast
                // goes out.
                sendBroadcast(new Intent("player.intent.lockscreen.changed"));
            }
        });
        
        // Each sub-option handler saves only its own key and sends no broadcast.
        mChkBoxSlideToUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("loscstu", mChkBoxSlideToUnlock.isChecked());
                ed.commit();
            }
        });
        
        mChkBoxShowDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("loscsdt", mChkBoxShowDateTime.isChecked());
                ed.commit();
            }
        });
        
        mChkBoxShowAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("loscsaa", mChkBoxShowAlbumArt.isChecked());
                ed.commit();
            }
        });
        
        mChkBoxShowSeekBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("loscssb", mChkBoxShowSeekBar.isChecked());
                ed.commit();
            }
        });
    }
    
    private void restoreSettings() {
        SharedPreferences sp = getSharedPreferences("loscs", MODE_PRIVATE);
        // When a key is absent, every option defaults to true except album art, which defaults to
        // false.
        mChkBoxUseLaisimLock.setChecked(sp.getBoolean("loscull", true));
        mChkBoxSlideToUnlock.setChecked(sp.getBoolean("loscstu", true));
        mChkBoxShowDateTime.setChecked(sp.getBoolean("loscsdt", true));
        mChkBoxShowAlbumArt.setChecked(sp.getBoolean("loscsaa", false));
        mChkBoxShowSeekBar.setChecked(sp.getBoolean("loscssb", true));
        
        // Applied after restoring so that the sub-options start dimmed and disabled if the master
        // toggle is stored as off.
        doWhenUseLaisimLockChanged(mChkBoxUseLaisimLock.isChecked());
    }
    
    private void doWhenUseLaisimLockChanged(boolean isChecked) {
        if (isChecked) {
            setAlpha(mLayoutSlideToUnlock, 1f);
            setAlpha(mLayoutShowDateTime, 1f);
            setAlpha(mLayoutShowAlbumArt, 1f);
            setAlpha(mLayoutShowSeekBar, 1f);
        } else {
            setAlpha(mLayoutSlideToUnlock, 0.5f);
            setAlpha(mLayoutShowDateTime, 0.5f);
            setAlpha(mLayoutShowAlbumArt, 0.5f);
            setAlpha(mLayoutShowSeekBar, 0.5f);
        }
        
        // Disabling the sub-option checkboxes leaves their checked states and stored values
        // untouched, so they come back as they were when the master toggle is turned on again.
        mChkBoxSlideToUnlock.setEnabled(isChecked);
        mChkBoxShowDateTime.setEnabled(isChecked);
        mChkBoxShowAlbumArt.setEnabled(isChecked);
        mChkBoxShowSeekBar.setEnabled(isChecked);
    }
}
