/*
 * Feeds a list of songs to a list view, showing title and artist in each row and restyling every
 * row whose position appears in a list of selected positions. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag. getView reads both the song list and the selection
 * list, so setSongSelected has to be called whenever the selection changes for the rows to be
 * redrawn. Sizes and colors come from the theme captured at construction.
 */
package com.jallevia.laisim.silver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class CreatePlaylistDialogSongListAdapter extends ArrayAdapter<Song> {
	private List<Song> mSongList;
	/**
	 * Holds positions, not songs, that count as selected. Several may be selected at once, and a
	 * duplicate position has no extra effect.
	 */
	private List<Integer> mSongListSelected;
	private LayoutInflater inflater;
	private Theme mTheme;

	public class ViewHolder {
		public TextView tvTitle, tvArtist;
	}

	public CreatePlaylistDialogSongListAdapter(Context context,
			List<Song> songs, List<Integer> songSelected) {
		super(context, 0, songs);
		mSongList = songs;
		mSongListSelected = songSelected;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTheme = ThemeManager.getSelectedTheme();
	}

	@Override
	public int getCount() {
		return mSongList == null ? 0 : mSongList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder vHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.pager_main_song_list_item, parent,
					false);
			vHolder = new ViewHolder();
			vHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_pager_main_song_list_item_title);
			vHolder.tvArtist = (TextView) view
					.findViewById(R.id.tv_pager_main_song_list_item_artist);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		vHolder.tvTitle.setText(mSongList.get(position).getTitle());
		vHolder.tvArtist.setText(mSongList.get(position).getArtist());

		// Both branches set all four text values because a recycled row still carries the styling
		// of the song it showed before.
		if (isSongSelected(position)) {
			vHolder.tvTitle.setTextSize(mTheme.getMPLSelectedTitleSize());
			vHolder.tvTitle.setTextColor(mTheme.getMPLSelectedTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLSelectedArtistSize());
		} else {
			vHolder.tvTitle.setTextSize(mTheme.getMPLNormalTitleSize());
			vHolder.tvTitle.setTextColor(mTheme.getMPLNormalTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLNormalArtistSize());
		}

		return view;
	}

	public void setSongSelected(List<Integer> items) {
		// Keeps the given list reference in place of the old selection, then calls
		// notifyDataSetChanged so the visible rows rebind with the new styling.
		mSongListSelected = items;
		notifyDataSetChanged();
		return;
	}

	private boolean isSongSelected(int pos) {
		// Boxes pos to an Integer and compares by equals, so the list [2, 5] marks positions 2 and
		// 5 as selected.
		return mSongListSelected.contains(pos);
	}
}
