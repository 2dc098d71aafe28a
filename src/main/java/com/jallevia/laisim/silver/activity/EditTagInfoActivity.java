/*
 * Edits the title, album, artist and genre of the song whose id arrives as "main.edittags.songid".
 * SongInfoLoader does the database work off the UI thread. Command 0 reads the song into mSong,
 * and onPostExecute then fills the four fields. Save copies the fields into mSong and runs command
 * 1, which writes it and then finishes. mSong is shared between the UI thread and these tasks.
 * Every exit goes through finishWork, which returns the id to the caller. When the id is missing,
 * the views are never set up and no listeners are attached.
 */
package com.jallevia.laisim.silver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;

public class EditTagInfoActivity extends BaseActivity {
	private int mSongId;
	private Song mSong;
	private TextView mBtnSave;
	private TextView mBtnCancel;
	private EditText mEtTtile;
	private EditText mEtAlbum;
	private EditText mEtArtist;
	private EditText mEtGenre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tags);
		mSongId = getIntent().getIntExtra(
				"main.edittags.songid", -1);
		// initViews must come before the load, because onPostExecute writes into the edit fields
		// it looks up.
		if (mSongId != -1) {
			initViews();
			new SongInfoLoader().execute(0);
			setupListeners();
		}
	}

	private void initViews() {
		mBtnSave = (TextView) findViewById(R.id.tv_edit_tags_save);
		setBackgroundColorForView(mBtnSave);
		mBtnSave.setTextColor(ThemeManager.getSelectedTheme()
				.getNormalTextColor());
		mBtnCancel = (TextView) findViewById(R.id.tv_edit_tags_cancel);
		setBackgroundColorForView(mBtnCancel);
		mBtnCancel.setTextColor(ThemeManager.getSelectedTheme()
				.getNormalTextColor());
		mEtTtile = (EditText) findViewById(R.id.et_edt_tags_title);
		mEtAlbum = (EditText) findViewById(R.id.et_edt_tags_album);
		mEtArtist = (EditText) findViewById(R.id.et_edt_tags_artist);
		mEtGenre = (EditText) findViewById(R.id.et_edt_tags_genre);
	}

	private void setupListeners() {
		mBtnSave.setOnTouchListener(new View.OnTouchListener() {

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
					// Until the load has set mSong, Save does nothing beyond the alpha feedback.
					if (mSong != null) {
						mSong.setTitle(mEtTtile.getText().toString());
						mSong.setAlbum(mEtAlbum.getText().toString());
						mSong.setArtist(mEtArtist.getText().toString());
						mSong.setGenre(mEtGenre.getText().toString());
						// A new task is needed for each save, since an AsyncTask instance can be
						// executed only once.
						new SongInfoLoader().execute(1);
					}
					break;
				}
				return result;
			}
		});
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
					// Leaves without writing anything.
					finishWork();
					break;
				}
				return result;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a song the edit fields were never looked up, so there is nothing to theme.
		if (mSongId != -1) {
			applyTheme();
		}
	}

	@Override
	public void onBackPressed() {
		// finishWork sets the result before finishing
		finishWork();
	}

	/**
	 * RESULT_CODE_EDIT_TAGS sends the song id back under the same extra key it arrived with,
	 * whether or not anything was saved.
	 */
	private void finishWork() {
		Intent i = new Intent();
		i.putExtra("main.edittags.songid", mSongId);
		setResult(Common.RESULT_CODE_EDIT_TAGS, i);
		finish();
		// Called after finish to replace the exit transition with a fast fade.
		overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	}

	private void applyTheme() {
		Theme theme = ThemeManager.getSelectedTheme();
		// Uses the same swapped colours as the lyrics editor: the dialog text colour as background
		// and the opaque dialog background colour as text.
		applyThemeForEditText(mEtTtile);
		applyThemeForEditText(mEtAlbum);
		applyThemeForEditText(mEtArtist);
		applyThemeForEditText(mEtGenre);
		((TextView) findViewById(R.id.tv_edit_tags_title)).setTextColor(theme
				.getNormalTextColor());
		((TextView) findViewById(R.id.tv_edit_tags_album)).setTextColor(theme
				.getNormalTextColor());
		((TextView) findViewById(R.id.tv_edit_tags_artist)).setTextColor(theme
				.getNormalTextColor());
		((TextView) findViewById(R.id.tv_edit_tags_genre)).setTextColor(theme
				.getNormalTextColor());
	}

	private void applyThemeForEditText(EditText et) {
		et.setBackgroundColor(getSelectedTheme().getDialogTextColor());
		et.setTextColor(getSelectedTheme().getDialogBackgroundColor()
				| 0xff000000);
	}

	// command 0 loads the song, any other value saves it
	class SongInfoLoader extends AsyncTask<Integer, Void, Void> {
		/**
		 * Kept in a field because onPostExecute does not receive the task parameters.
		 */
		private int mCommand;

		@Override
		protected Void doInBackground(Integer... params) {
			mCommand = params[0];
			DataBaseAccess db = DataBaseAccess
					.getInstance(getApplicationContext());
			if (mCommand == 0) {
				// Stored in the activity field so onPostExecute and the Save listener can read it.
				mSong = db.getSong(mSongId);
			} else {
				db.updateSong(mSong);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mCommand == 0) {
				// A null song leaves the fields as they are in the layout.
				if (mSong != null) {
					mEtTtile.setText(mSong.getTitle());
					mEtAlbum.setText(mSong.getAlbum());
					mEtArtist.setText(mSong.getArtist());
					mEtGenre.setText(mSong.getGenre());
				}
			} else {
				// Runs only after the write has completed, then exits through the same path as
				// Cancel.
				new ToastMessage(getApplicationContext())
						.showShortMessage(getString(R.string.toast_saved));
				finishWork();
			}
		}

	}
}
