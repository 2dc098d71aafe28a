/*
 * Lets the user choose which of nine audio file extensions are enabled. The choice is stored in
 * the private shared preferences "libsn" under key "libfe" as a string of '0' and '1' characters,
 * one per checkbox in mExtChkBox order. Opening the dialog ticks the boxes from that string, and
 * releasing OK rewrites it before closing.
 */
package com.jallevia.laisim.silver.dialog;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;

public class FileExtensionDialog extends BaseActivity {

	private TextView mTvOk;

	/**
	 * Index i pairs with character i of the stored string, from the mp3 box at 0 to the 3gp box at
	 * 8.
	 */
	private CheckBox[] mExtChkBox;

	public FileExtensionDialog() {
		// Only the array is allocated here; the views are filled in initViews, after
		// setContentView.
		mExtChkBox = new CheckBox[9];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		setContentView(R.layout.dialog_file_ext);

		initViews();
		setupListeners();
	}

	private void initViews() {
		mTvOk = (TextView) findViewById(R.id.tv_ok_setting_file_ext);
		mExtChkBox[0] = (CheckBox) findViewById(R.id.chk_box_file_ext_mp3);
		mExtChkBox[1] = (CheckBox) findViewById(R.id.chk_box_file_ext_flac);
		mExtChkBox[2] = (CheckBox) findViewById(R.id.chk_box_file_ext_wav);
		mExtChkBox[3] = (CheckBox) findViewById(R.id.chk_box_file_ext_mp4);
		mExtChkBox[4] = (CheckBox) findViewById(R.id.chk_box_file_ext_m4a);
		mExtChkBox[5] = (CheckBox) findViewById(R.id.chk_box_file_ext_aac);
		mExtChkBox[6] = (CheckBox) findViewById(R.id.chk_box_file_ext_ogg);
		mExtChkBox[7] = (CheckBox) findViewById(R.id.chk_box_file_ext_mid);
		mExtChkBox[8] = (CheckBox) findViewById(R.id.chk_box_file_ext_3gp);

		restoreUIFromSetting();
	}

	private void restoreUIFromSetting() {
		SharedPreferences sp = getSharedPreferences("libsn",
				MODE_PRIVATE);
		// When nothing is saved yet, "111000000" ticks the first three boxes, the mp3, flac and
		// wav views.
		String str = sp.getString("libfe",
				"111000000");
		restoreExtVals(str);
	}

	private void restoreExtVals(String src) {
		int val = 0;
		for (int i = 0; i < src.length(); i++) {
			// Subtracting 48, the code of '0', turns '1' into 1; any other character leaves its
			// box as the layout set it, since boxes are only ever checked here.
			val = src.charAt(i) - 48;
			if (val == 1) {
				mExtChkBox[i].setChecked(true);
			}
		}
	}

	private void setupListeners() {
		mTvOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					setAlpha(v, 0.5f);
					return true;
				}
				case MotionEvent.ACTION_UP: {
					setAlpha(v, 1.0f);
					saveSetting();
					finish();
					return true;
				}
				}
				return false;
			}
		});
	}

	private void saveSetting() {
		StringBuilder vals = new StringBuilder();

		// Written in array order, so restoreExtVals reads each flag back into the same box.
		for (CheckBox chk : mExtChkBox) {
			if (chk.isChecked()) {
				vals.append(1);
			} else {
				vals.append(0);
			}
		}

		SharedPreferences sp = getSharedPreferences("libsn",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("libfe", vals.toString());
		// commit writes synchronously, so the value is stored before finish closes the dialog.
		editor.commit();
	}
}
