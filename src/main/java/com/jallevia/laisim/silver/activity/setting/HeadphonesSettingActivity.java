/*
 * Lets the user toggle two headphone behaviours, stored as booleans under "hpapwp" and "hpaswu" in
 * the "hps" SharedPreferences file. initViews finds both checkboxes and sets them from storage,
 * with both defaulting to true, and setupListeners then attaches the click handlers. Each handler
 * commits its key immediately. It then sets the matching row layout to full alpha when checked or
 * half alpha when unchecked, and sends the "player.intent.settingchanged" broadcast.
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

public class HeadphonesSettingActivity extends BaseActivity {
    private CheckBox mChkPlayWhenPlugged;
    private CheckBox mChkStopWhenUnPlugged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_headphones);

        initViews();
        setupListeners();
    }

    private void initViews() {
        mChkPlayWhenPlugged = (CheckBox) findViewById(R.id.chk_box_headphones_auto_play_plugged);
        mChkStopWhenUnPlugged = (CheckBox) findViewById(R.id.chk_box_headphones_auto_stop_unplugged);

        restoreUIFromSetting();
    }

    private void restoreUIFromSetting() {
        // Only the checkbox states are restored here; the row alpha changes only in the click
        // handlers.
        SharedPreferences sp = getSharedPreferences("hps", MODE_PRIVATE);

        mChkPlayWhenPlugged.setChecked(sp.getBoolean("hpapwp",
                true));
        mChkStopWhenUnPlugged.setChecked(sp.getBoolean(
                "hpaswu", true));
    }

    private void setupListeners() {
        mChkPlayWhenPlugged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sp = getSharedPreferences("hps", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("hpapwp",
                        mChkPlayWhenPlugged.isChecked());
                // commit writes synchronously, so the value is stored before the broadcast below
                // is sent.
                editor.commit();

                // The row layout is looked up by id on every click rather than kept in a field.
                if (mChkPlayWhenPlugged.isChecked() == true) {
                    setAlpha((LinearLayout) findViewById(R.id.layout_setting_headphones_auto_played_plugged),
                            1f);
                } else {
                    setAlpha((LinearLayout) findViewById(R.id.layout_setting_headphones_auto_played_plugged),
                            0.5f);
                }

                sendBroadcast(new Intent("player.intent.settingchanged"));
            }
        });

        // Follows the same steps as the handler above, but for the "hpaswu" key and its own row.
        mChkStopWhenUnPlugged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("hps", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("hpaswu",
                        mChkStopWhenUnPlugged.isChecked());
                editor.commit();

                if (mChkStopWhenUnPlugged.isChecked() == true) {
                    setAlpha((LinearLayout) findViewById(R.id.layout_setting_headphones_auto_stop_unplugged),
                            1f);
                } else {
                    setAlpha((LinearLayout) findViewById(R.id.layout_setting_headphones_auto_stop_unplugged),
                            0.5f);
                }

                sendBroadcast(new Intent("player.intent.settingchanged"));
            }
        });
    }

}
