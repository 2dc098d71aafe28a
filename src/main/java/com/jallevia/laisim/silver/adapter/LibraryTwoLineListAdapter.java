/*
 * Shows rows with a name and a count, such as an artist with its number of songs, from a list of
 * TwoLineItem. Although it is typed as an ArrayAdapter of Song, it passes no items to the
 * superclass. It serves every row from its own mItemList, which getCount and getView read and
 * setData replaces. One row, chosen by setSelectedItem, gets the theme's selected sizes and
 * colors.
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
import com.jallevia.laisim.silver.entity.TwoLineItem;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class LibraryTwoLineListAdapter extends ArrayAdapter<Song> {
	/**
	 * Kept to look up the singular and plural song labels in getView.
	 */
	private Context mContext;
	private List<TwoLineItem> mItemList;
	private LayoutInflater mInflater;
	private Theme mTheme;
	private int mSelectedItem = -1;

	public class ViewHolder {
		public TextView tvName, tvCount;
	}

	public LibraryTwoLineListAdapter(Context context, List<TwoLineItem> items) {
		// No items go to the superclass; the overridden getCount is what sets the row count.
		super(context, 0);
		mContext = context;
		mItemList = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTheme = ThemeManager.getSelectedTheme();
	}

	@Override
	public int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder vHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.library_artist_item, parent,
					false);
			vHolder = new ViewHolder();
			vHolder.tvName = (TextView) view
					.findViewById(R.id.tv_library_artist_name);
			vHolder.tvCount = (TextView) view
					.findViewById(R.id.tv_library_artist_song_count);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		vHolder.tvName.setText(mItemList.get(position).name);
		int count = mItemList.get(position).count;
		// Counts of 0 and 1 use the singular label, so 0 shows as "0 " followed by that label,
		// while 3 uses the plural one.
		if (count <= 1) {
			vHolder.tvCount.setText(count + " "
					+ mContext.getString(R.string.lib_name_song));
		} else {
			vHolder.tvCount.setText(count + " "
					+ mContext.getString(R.string.lib_name_song_plural));
		}

		if (position == mSelectedItem) {
			vHolder.tvName.setTextSize(mTheme.getMPLSelectedTitleSize());
			vHolder.tvName.setTextColor(mTheme.getMPLSelectedTitleColor());
			vHolder.tvCount.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvCount.setTextSize(mTheme.getMPLSelectedArtistSize());
		} else {
			vHolder.tvName.setTextSize(mTheme.getMPLNormalTitleSize());
			vHolder.tvName.setTextColor(mTheme.getMPLNormalTitleColor());
			vHolder.tvCount.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvCount.setTextSize(mTheme.getMPLNormalArtistSize());
		}

		return view;
	}

	public void setData(List<TwoLineItem> items) {
		mItemList = items;
		notifyDataSetChanged();
		return;
	}

	public void setSelectedItem(int pos) {
		// With 3 items, pos 2 stays 2 and pos 3 becomes -1. The highlight appears when rows are
		// next bound, since no redraw is requested here.
		mSelectedItem = pos > (mItemList.size() - 1) || pos < 0 ? -1 : pos;
		return;
	}
}
