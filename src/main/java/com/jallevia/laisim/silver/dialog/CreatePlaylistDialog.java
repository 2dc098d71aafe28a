/*
 * Lets the user pick songs from the whole library and save them as a new playlist. onCreate builds
 * the views, wires the listeners, then loads every song from DataBaseAccess into an adapter that
 * shares mListSelected. Each tap toggles a list position in mListSelected and hands the list back
 * to the adapter to mark the selection. Releasing OK maps the positions back to songs, stores a
 * playlist only if at least one was chosen, and returns RESULT_CODE_CREATE_PLAYLIST in every case.
 */
package com.jallevia.laisim.silver.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.adapter.CreatePlaylistDialogSongListAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;

import java.util.ArrayList;
import java.util.List;

public class CreatePlaylistDialog extends BaseActivity {
	private ListView mListView;
	private CreatePlaylistDialogSongListAdapter mAdapter;
	private EditText mEtPlaylistName;
	private TextView mTvOk;

	private List<Song> mSongList;
	/**
	 * Holds positions in mSongList, not song ids, in the order they were tapped.
	 */
	private List<Integer> mListSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getSelectedTheme()
								.getDialogBackgroundColor()));

		setContentView(R.layout.dialog_create_playlist);

		mListSelected = new ArrayList<Integer>();
		// Placeholder only; fillData replaces it with the library list that the positions index
		// into.
		mSongList = new ArrayList<Song>();

		initViews();
		setupListeners();
		fillData();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list_dialog_create_playlist);
		mEtPlaylistName = (EditText) findViewById(R.id.et_dialog_create_playlist_name);
		mEtPlaylistName.setBackgroundColor(getSelectedTheme()
				.getDialogTextColor());
		// ORing with 0xFF000000 forces a fully opaque alpha byte, so a translucent theme colour
		// such as 0x80FFFFFF becomes 0xFFFFFFFF and the text stays visible.
		mEtPlaylistName.setTextColor(getSelectedTheme()
				.getDialogBackgroundColor() | 0xFF000000);
		mTvOk = (TextView) findViewById(R.id.tv_create_playlist_dialog_ok);
		mTvOk.setTextColor(getSelectedTheme().getDialogTextColor());
		((TextView) findViewById(R.id.tv_title_dialog_create_playlist))
				.setTextColor(getSelectedTheme().getDialogTextColor());
	}

	private void setupListeners() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListSelected.contains(position)) {
					// The cast selects List.remove(Object), removing the value; remove(int) would
					// treat position 5 in [2, 5] as index 5 and go out of range.
					mListSelected.remove((Integer) position);
				} else {
					mListSelected.add(position);
				}
				mAdapter.setSongSelected(mListSelected);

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
					List<Song> result = new ArrayList<Song>();
					// The songs keep tap order, not their order in the list.
					for (Integer pos : mListSelected) {
						result.add(mSongList.get(pos));
					}
					// With nothing selected, no playlist is written, but the result is still set
					// and the dialog still closes.
					if (result.size() > 0) {
						DataBaseAccess db = DataBaseAccess
								.getInstance(getApplicationContext());
						// Name
						String playlistName = mEtPlaylistName.getText()
								.toString();
						// An empty name falls back to the default playlist name string.
						if (playlistName == null || playlistName.equals("")) {
							playlistName = getString(R.string.common_text_playlist_default);
						}

						Playlist pl = new Playlist(playlistName, result);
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
					}
					// This result code is sent whether the playlist was saved, failed, or never
					// attempted.
					setResult(Common.RESULT_CODE_CREATE_PLAYLIST);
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
		mSongList = db.getAllSong();
		mAdapter = new CreatePlaylistDialogSongListAdapter(
				getApplicationContext(), mSongList, mListSelected);
		mListView.setAdapter(mAdapter);

	}
}
