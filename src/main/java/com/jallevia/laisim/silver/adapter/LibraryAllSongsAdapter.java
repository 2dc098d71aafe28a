/*
 * Binds songs to rows with four columns (title, artist, album, duration) and highlights at most
 * one row, the index held in mSelectedItem. getView reuses rows through a ViewHolder stored in the
 * view tag and fills the text from the Song. It then applies either the theme's selected or its
 * normal sizes and colors, with album and duration following the artist styling. setSelectedItem
 * only changes the index, so the highlight shows when rows are next bound. The inflater is
 * supplied by the caller instead of being looked up from the context.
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

public class LibraryAllSongsAdapter extends ArrayAdapter<Song> {
	private List<Song> mSongList;
	private LayoutInflater inflater;
	/**
	 * -1 means no row is highlighted, and setSelectedItem maps out-of-range input to it.
	 */
	private int mSelectedItem = -1;
	private Theme mTheme;

	public class ViewHolder {
		TextView tvTitle, tvArtist, tvDuration, tvAlbum;
	}

	public LibraryAllSongsAdapter(Context context, List<Song> songs,
			LayoutInflater inflater) {
		super(context, 0, songs);
		mSongList = songs;
		this.inflater = inflater;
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
			view = inflater.inflate(R.layout.library_list_songs_item, parent,
					false);
			vHolder = new ViewHolder();
			vHolder.tvTitle = (TextView) view
					.findViewById(R.id.tv_library_all_songs_title);
			vHolder.tvArtist = (TextView) view
					.findViewById(R.id.tv_library_all_songs_artist);
			vHolder.tvDuration = (TextView) view
					.findViewById(R.id.tv_library_all_songs_duration);
			vHolder.tvAlbum = (TextView) view
					.findViewById(R.id.tv_library_all_songs_album);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		Song s = mSongList.get(position);
		vHolder.tvTitle.setText(s.getTitle());
		vHolder.tvArtist.setText(s.getArtist());
		vHolder.tvAlbum.setText(s.getAlbum());
		vHolder.tvDuration.setText(s.getDurationString());
		// Each branch restyles all four views because a recycled row keeps whatever styling its
		// previous song had.
		if (position == mSelectedItem) {
			vHolder.tvTitle.setTextSize(mTheme.getMPLSelectedTitleSize());
			vHolder.tvTitle.setTextColor(mTheme.getMPLSelectedTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLSelectedArtistSize());
			vHolder.tvAlbum.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvAlbum.setTextSize(mTheme.getMPLSelectedArtistSize());
			vHolder.tvDuration.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvDuration.setTextSize(mTheme.getMPLSelectedArtistSize());
		} else {
			vHolder.tvTitle.setTextSize(mTheme.getMPLNormalTitleSize());
			vHolder.tvTitle.setTextColor(mTheme.getMPLNormalTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLNormalArtistSize());
			vHolder.tvAlbum.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvAlbum.setTextSize(mTheme.getMPLNormalArtistSize());
			vHolder.tvDuration.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvDuration.setTextSize(mTheme.getMPLNormalArtistSize());
		}
		return view;
	}

	public void setSelectedItem(int pos) {
		// With 5 songs, pos 4 stays 4, while pos 5 or -2 becomes -1. With an empty list size()-1
		// is -1, so every pos becomes -1.
		mSelectedItem = pos > (mSongList.size() - 1) || pos < 0 ? -1 : pos;
		return;
	}

}
