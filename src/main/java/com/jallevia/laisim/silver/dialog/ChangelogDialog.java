/*
 * Shows the changelog layout as a full-window activity with no title bar over a black background,
 * and closes itself when the OK text is released.
 */
package com.jallevia.laisim.silver.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;

public class ChangelogDialog extends BaseActivity {

	private TextView mTvOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or Android throws because the window
		// decor already exists.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		setContentView(R.layout.dialog_change_log);

		initViews();
		setupListeners();
	}

	private void initViews() {
		mTvOk = (TextView) findViewById(R.id.tv_ok_setting_about_change_log);
	}

	private void setupListeners() {
		mTvOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Returning true on ACTION_DOWN claims the gesture so the later ACTION_UP reaches
				// this listener; the view is set to half alpha while pressed and back to 1.0 on
				// release.
				case MotionEvent.ACTION_DOWN: {
					setAlpha(v, 0.5f);
					return true;
				}
				case MotionEvent.ACTION_UP: {
					setAlpha(v, 1.0f);
					finish();
					return true;
				}
				}
				return false;
			}
		});
	}

}
