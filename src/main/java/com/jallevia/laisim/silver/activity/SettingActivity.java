/*
 * Shows a settings menu of ten buttons, each of which opens its own settings screen. onCreate
 * inflates the layout, then initViews looks up every button into a field, then setupListeners
 * attaches a click handler to each one. The listeners depend on those fields, so that order must
 * hold. Each handler starts the target screen with an explicit Intent that carries no extras and
 * expects no result. This screen keeps no state beyond the button references, and the user returns
 * to the menu when they come back.
 */
package com.jallevia.laisim.silver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.setting.AboutActivity;
import com.jallevia.laisim.silver.activity.setting.AlbumArtSettingActivity;
import com.jallevia.laisim.silver.activity.setting.AudioSettingActivity;
import com.jallevia.laisim.silver.activity.setting.HeadphonesSettingActivity;
import com.jallevia.laisim.silver.activity.setting.LibrarySettingActivity;
import com.jallevia.laisim.silver.activity.setting.LockScreenSettingActivity;
import com.jallevia.laisim.silver.activity.setting.NewFeatureActivity;
import com.jallevia.laisim.silver.activity.setting.SkinSettingActivity;
import com.jallevia.laisim.silver.activity.setting.ThemeSettingActivity;
import com.jallevia.laisim.silver.activity.setting.WidgetSettingActivity;

public class SettingActivity extends BaseActivity {
    /**
     * Button references filled by initViews and read only by setupListeners; they are null until
     * onCreate has run both steps.
     */
    private Button mBtnSelectTheme;
    private Button mBtnSelectSkin;
    private Button mBtnAbout;
    private Button mBtnNewFetures;
    private Button mBtnAlbumArt;
    private Button mBtnLibrary;
    private Button mBtnAudio;
    private Button mBtnHeadphones;
    private Button mBtnWidget;
    private Button mBtnLockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the inflated
        // content view and would return null for every id otherwise.
        setContentView(R.layout.activity_setting);

        initViews();
        setupListeners();
    }

    /**
     * Each cast assumes the view under that id is a Button, and a wrong type throws
     * ClassCastException here. An id absent from activity_setting leaves its field null and makes
     * setupListeners fail with a NullPointerException.
     */
    private void initViews() {
        mBtnSelectTheme = (Button) findViewById(R.id.btn_setting_theme);
        mBtnSelectSkin = (Button) findViewById(R.id.btn_setting_skin);
        mBtnAbout = (Button) findViewById(R.id.btn_setting_about);
        mBtnNewFetures = (Button) findViewById(R.id.btn_setting_new_feature);
        mBtnAlbumArt = (Button) findViewById(R.id.btn_setting_album_art);
        mBtnLibrary = (Button) findViewById(R.id.btn_setting_folder_and_library);
        mBtnAudio = (Button) findViewById(R.id.btn_setting_audio);
        mBtnHeadphones = (Button) findViewById(R.id.btn_setting_headphones);
        mBtnWidget = (Button) findViewById(R.id.btn_setting_widget);
        mBtnLockScreen = (Button) findViewById(R.id.btn_setting_lock_screen);
    }

    /**
     * Each handler uses SettingActivity.this because inside the anonymous listener a plain this is
     * the listener, not a Context.
     */
    private void setupListeners() {
        mBtnSelectTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches on top of this activity, so back returns here; adding a new settings
                // screen means a field, a lookup in initViews and a handler like this one.
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, ThemeSettingActivity.class));
            }
        });

        mBtnSelectSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, SkinSettingActivity.class));
            }
        });

        mBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        mBtnNewFetures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, NewFeatureActivity.class));
            }
        });

        mBtnAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AlbumArtSettingActivity.class));
            }
        });

        mBtnLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, LibrarySettingActivity.class));
            }
        });

        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AudioSettingActivity.class));
            }
        });

        mBtnHeadphones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, HeadphonesSettingActivity.class));
            }
        });

        mBtnWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, WidgetSettingActivity.class));
            }
        });

        mBtnLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, LockScreenSettingActivity.class));
            }
        });
    }

    /**
     * Only defers to the base class; nothing here is refreshed when the user returns from a
     * settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
