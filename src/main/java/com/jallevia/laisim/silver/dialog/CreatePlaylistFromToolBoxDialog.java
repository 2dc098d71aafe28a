/*
 * Builds a playlist from a song set chosen elsewhere in the library: one song, an album, an
 * artist, a genre or a folder, picked by the integer extra "com.jallevia.laisim.cpftcmd". Without
 * that extra, onCreate sets up nothing beyond the empty layout. A radio group switches between
 * creating a new playlist (mode 0) and appending to an existing one picked from the playlist list
 * (mode 1). Releasing OK writes through DataBaseAccess, shows a toast, and returns
 * RESULT_CODE_CREATE_PLAYLIST with the picked playlist id attached.
 */
package com.jallevia.laisim.silver.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.adapter.LibraryTwoLineListAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.entity.TwoLineItem;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;

import java.util.ArrayList;
import java.util.List;

public class CreatePlaylistFromToolBoxDialog extends BaseActivity {
	private ListView mListView;
	private LibraryTwoLineListAdapter mAdapter;
	private EditText mEtPlaylistName;
	private TextView mTvOk;
	private RadioGroup mRadioGroup;

	private List<TwoLineItem> mListItem;
	private List<Song> mListSong;

	/**
	 * Stays -1 until a playlist row is tapped; the same value is sent back in the result extra.
	 */
	private int mSelectdPlaylistId = -1;
	/**
	 * 0 means create a new playlist and 1 means append; only the radio listener changes it.
	 */
	private int mCreateMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getSelectedTheme()
								.getDialogBackgroundColor()));

		setContentView(R.layout.dialog_create_playlist_from_toolbox);

		int cmd = getIntent().getIntExtra("com.jallevia.laisim.cpftcmd", -1);
		// -1 is the fallback getIntExtra returns when the command extra is absent.
		if (cmd != -1) {
			mListItem = new ArrayList<TwoLineItem>();
			mListSong = new ArrayList<Song>();

			initViews();
			setupListeners();
			fillData();
			// fillData loads the playlists shown for appending, and getSongListSrc loads the songs
			// that will be saved.
			getSongListSrc(cmd);
		}
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list_dialog_create_playlist_from_toolbox);
		mEtPlaylistName = (EditText) findViewById(R.id.et_dialog_create_playlist_from_toolbox_name);
		mEtPlaylistName.setBackgroundColor(getSelectedTheme()
				.getDialogTextColor());
		mEtPlaylistName.setTextColor(getSelectedTheme()
				.getDialogBackgroundColor() | 0xFF000000);
		mTvOk = (TextView) findViewById(R.id.tv_create_playlist_from_toolbox_dialog_ok);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_dialog_create_playlist_from_toolbox_mode);

		// Radio button color
		((RadioButton) mRadioGroup.getChildAt(0))
				.setTextColor(getSelectedTheme().getDialogTextColor());
		((RadioButton) mRadioGroup.getChildAt(1))
				.setTextColor(getSelectedTheme().getDialogTextColor());
		mTvOk.setTextColor(getSelectedTheme().getDialogTextColor());
		((TextView) findViewById(R.id.tv_title_dialog_create_playlist_from_toolbox_name))
				.setTextColor(getSelectedTheme().getDialogTextColor());
	}

	private void setupListeners() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter marks the row and is redrawn; the id comes from mListItem, the same
				// list the adapter displays.
				mAdapter.setSelectedItem(position);
				mAdapter.notifyDataSetChanged();
				mSelectdPlaylistId = mListItem.get(position).id;
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d("radfoi", "" + checkedId);
				switch (checkedId) {
				case R.id.radio_btn_dialog_create_playlist_from_toolbox_create_new: {
					// Create mode hides the playlist list and lets the user type a name; append
					// mode below shows the list and locks the name field.
					mListView.setVisibility(View.GONE);
					mCreateMode = 0;
					mEtPlaylistName.setEnabled(true);
					break;
				}

				case R.id.radio_btn_dialog_create_playlist_from_toolbox_append_to: {
					mListView.setVisibility(View.VISIBLE);
					mCreateMode = 1;
					mEtPlaylistName.setEnabled(false);
					break;
				}
				}

			}
		});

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

					if (mCreateMode == 0) {
						// Create new playlist
						String playlistName = mEtPlaylistName.getText()
								.toString();
						if (playlistName == null || playlistName.equals("")) {
							playlistName = getString(R.string.common_text_playlist_default);
						}

						DataBaseAccess db = DataBaseAccess
								.getInstance(getApplicationContext());

						Playlist pl = new Playlist(playlistName, mListSong);
						boolean ok = db.addPlaylist(pl);
						if (ok) {
							ToastMessage t = new ToastMessage(
									getApplicationContext());
							t.showLongMessage(getString(R.string.create_playlist_add_ok));
						} else {
							ToastMessage t = new ToastMessage(
									getApplicationContext());
							t.showLongMessage(getString(R.string.create_playlist_add_failed));
						}
					} else {
						// Append to exist
						String playlistName = mEtPlaylistName.getText()
								.toString();
						// The name is still read in append mode because it is needed when no
						// playlist was tapped.
						if (playlistName == null || playlistName.equals("")) {
							playlistName = getString(R.string.common_text_playlist_default);
						}

						DataBaseAccess db = DataBaseAccess
								.getInstance(getApplicationContext());

						// With no playlist tapped, append mode falls back to creating a new
						// playlist from the same songs.
						if (mSelectdPlaylistId < 0) {
							// If user not choose playlist, create new instead
							Playlist pl = new Playlist(playlistName, mListSong);
							boolean ok = db.addPlaylist(pl);
							if (ok) {
								ToastMessage t = new ToastMessage(
										getApplicationContext());
								t.showLongMessage(getString(R.string.create_playlist_add_ok));
							} else {
								ToastMessage t = new ToastMessage(
										getApplicationContext());
								t.showLongMessage(getString(R.string.create_playlist_add_failed));
							}
						} else {
							db.addSongToPlaylist(mSelectdPlaylistId, mListSong);
							ToastMessage t = new ToastMessage(
									getApplicationContext());
							t.showLongMessage(getString(R.string.create_playlist_from_toolbox_dialog_append_to_ok));
						}
					}

					// mSelectdPlaylistId keeps any earlier tap, so it can be non-negative even
					// after switching back to create mode.
					Intent i = new Intent();
					i.putExtra("com.jallevia.laisim.cpidr",
							mSelectdPlaylistId);
					setResult(Common.RESULT_CODE_CREATE_PLAYLIST, i);
					finish();
					return true;
				}
				}
				return false;
			}
		});
	}

	private void fillData() {
		DataBaseAccess db = DataBaseAccess
				.getInstance(getApplicationContext());
		mListItem = db.getAllPlayList();
		mAdapter = new LibraryTwoLineListAdapter(getApplicationContext(),
				mListItem);
		mListView.setAdapter(mAdapter);
	}

	private void getSongListSrc(int cmd) {
		DataBaseAccess db = DataBaseAccess
				.getInstance(getApplicationContext());
		// A cmd value outside 0 to 4 leaves mListSong empty.
		switch (cmd) {
		case 0: {
			// getInt yields 0 if the song id extra is missing; a song the database cannot find is
			// skipped.
			int songId = getIntent().getExtras().getInt(
					"com.jallevia.laisim.cpftsid");
			Song s = db.getSong(songId);
			if (s != null) {
				mListSong.add(s);
			}
			break;
		}
		case 1: {
			String albumStr = getIntent().getExtras().getString(
					"com.jallevia.laisim.cpftal");
			// The string must split into exactly two parts: "A6_99_6B" gives ["A", "B"], passed in
			// that order; "A6_99_6" gives ["A"], because split drops trailing empty strings, so
			// nothing is added.
			String[] data = albumStr.split("6_99_6");
			if (data != null && data.length == 2) {
				mListSong.addAll(db.getSongsFromAlbum(data[0], data[1]));
			}
			break;
		}
		case 2: {
			// The artist, genre and folder cases each read their own extra key and add every song
			// the database returns for it.
			String artistStr = getIntent().getExtras().getString(
					"com.jallevia.laisim.cpftart");
			mListSong.addAll(db.getSongByArtist(artistStr));
			break;
		}
		case 3: {
			String genreStr = getIntent().getExtras().getString(
					"com.jallevia.laisim.cpftalg");
			mListSong.addAll(db.getSongByGenre(genreStr));
			break;
		}
		case 4: {
			String folderStr = getIntent().getExtras().getString(
					"com.jallevia.laisim.cpftfd");
			mListSong.addAll(db.getSongsByFolder(folderStr));
			break;
		}
		}

	}
}
