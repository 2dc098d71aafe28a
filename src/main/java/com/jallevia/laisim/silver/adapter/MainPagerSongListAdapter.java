/*
 * Adapts a song list to rows of title and artist, with one optional highlighted row. getView
 * reuses rows through a ViewHolder in the view tag and styles them from mTheme. notifyThemeChanged
 * re-reads mTheme from ThemeManager before redrawing. setDataChanged swaps the list that getCount
 * and getView read, while setSelectedItem only moves the highlight index.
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

public class MainPagerSongListAdapter extends ArrayAdapter<Song> {
	private List<Song> mSongList;
	private LayoutInflater inflater;
	private Theme mTheme;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelectedItem = -1;

	public class ViewHolder {
		public TextView tvTitle, tvArtist;
	}

	public MainPagerSongListAdapter(Context context, List<Song> songs) {
		super(context, 0, songs);
		mSongList = songs;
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

		// Both branches set every size and color, so a reused row never keeps the look of the song
		// it showed earlier.
		if (position == mSelectedItem) {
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

	public void notifyThemeChanged() {
		// Needed after a theme switch, because getView otherwise keeps using the theme captured in
		// the constructor.
		mTheme = ThemeManager.getSelectedTheme();
		notifyDataSetChanged();

		return;
	}

	public void setDataChanged(List<Song> items) {
		// Only this field changes; the list given to the ArrayAdapter constructor stays with the
		// superclass.
		mSongList = items;
		notifyDataSetChanged();
		return;
	}

	public void setSelectedItem(int pos) {
		// Out-of-range input becomes -1: with 10 songs, 9 is kept and 10 is cleared. No redraw is
		// requested here.
		mSelectedItem = pos > (mSongList.size() - 1) || pos < 0 ? -1 : pos;
		return;
	}
}
