/*
 * Supplies the fixed tiles of a library menu grid, each with a label resource and a skin icon
 * paired by array index. The icons are read from the skin selected when the adapter is built.
 * getView colors the label of the selected tile with the theme's selected text color and the
 * others with its normal color. getItem and getItemId return null and 0, so callers identify a
 * tile by its position alone.
 */
package com.jallevia.laisim.silver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.Skin;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class LibraryGridAdapter extends BaseAdapter {
	private Skin mSkin;
	
	/**
	 * Nine label ids. Their order must match icons, since getView indexes both arrays with the
	 * same position and getCount uses this array's length.
	 */
	private int[] names = {R.string.lib_grid_item_most_play,
					R.string.lib_grid_item_favorite,
					R.string.lib_grid_item_all_songs,
					R.string.lib_grid_item_album,
					R.string.lib_grid_item_artist,
					R.string.lib_grid_item_genre,
					R.string.lib_grid_item_playlist,
					R.string.lib_grid_item_folder,
					R.string.lib_grid_item_has_lyrics};
	private Drawable[] icons;

	private LayoutInflater mInflater;
	private int mSelectedItem = -1;
	private Theme mTheme;

	class ViewHolder {
		TextView tvName;
		ImageView imgIcon;
	}

	public LibraryGridAdapter(Context context) {
		mSkin = ThemeManager.getSelectedSkin();
		// Built in the same order as names. A skin getter that returns null leaves that tile with
		// no image.
		icons = new Drawable[]{
				mSkin.getLibScreenMostPlayed(),
				mSkin.getLibScreenFavorite(),
				mSkin.getLibScreenAllSong(),
				mSkin.getLibScreenAlbum(),
				mSkin.getLibScreenArtist(),
				mSkin.getLibScreenGenre(),
				mSkin.getLibScreenPlayList(),
				mSkin.getLibScreenFolder(),
				mSkin.getLibScreenHasLyrics()
		};
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTheme = ThemeManager.getSelectedTheme();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.library_grid_item, parent, false);
			vHolder = new ViewHolder();
			vHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_library_grid);
			vHolder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_library_grid);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// With no theme the label keeps the color it already had, which for a recycled tile may be
		// the color of another tile.
		if (mTheme != null) {
			if (position == mSelectedItem) {
				vHolder.tvName.setTextColor(mTheme.getSelectedTextColor());
			} else {
				vHolder.tvName.setTextColor(mTheme.getNormalTextColor());
			}
		}

		vHolder.tvName.setText(names[position]);
		vHolder.imgIcon.setImageDrawable(icons[position]);
		return convertView;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedItem(int item) {
		// The value is not checked against the grid size, so anything outside 0 to 8 simply
		// highlights no tile.
		mSelectedItem = item;
		return;
	}
}
