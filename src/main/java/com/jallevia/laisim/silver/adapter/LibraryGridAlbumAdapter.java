/*
 * Binds album entries to grid cells showing name, artist, length and a cover. Each cell first gets
 * the skin's default album picture, then either the album's cached bitmapArt or, when none is
 * cached, a bitmap decoded from albumArtPath by an AlbumArtGetter task. The image view's tag ties
 * a cell to its current album, and the task checks that tag when it finishes, so the cover is
 * dropped if the cell was rebound in the meantime. The index set by setSelectedItem picks the
 * theme's selected or normal text styling.
 */
package com.jallevia.laisim.silver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.entity.AlbumItem;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Animator;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.Utils;

import java.util.List;

public class LibraryGridAlbumAdapter extends BaseAdapter {
	class ViewHolder {
		TextView tvName, tvArtist, tvLength;
		ImageView imgIcon;
	}

	/**
	 * Decodes one image file in the background and fades the result into the given view, unless
	 * the view has meanwhile been reused for another album.
	 */
	class AlbumArtGetter extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		// the album the view showed when the task was made (the view's tag)
		private Object album;

		public AlbumArtGetter(ImageView imgV) {
			imageView = imgV;
			// Captured at construction, so the task has to be created after getView sets the tag
			// for the new album.
			album = imgV.getTag();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the UI thread. A missing or undecodable file gives null.
			return BitmapFactory.decodeFile(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// This is a reference comparison: a different AlbumItem in the tag means the cell now
			// shows another album. A null result leaves the default picture in place.
			if (result != null && imageView.getTag() == album) {
				Animator.applyAlphaAnimation(imageView, 1000, null, 0, 1);
				imageView.setImageBitmap(result);
			}
		}

	}

	private List<AlbumItem> mListAlbum;
	private LayoutInflater mInflater;
	private Theme mTheme;
	private int mSelectedItem = -1;

	public LibraryGridAlbumAdapter(Context context, List<AlbumItem> items) {
		mListAlbum = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTheme = ThemeManager.getSelectedTheme();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.library_grid_album_item,
					parent, false);
			vHolder = new ViewHolder();
			vHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_library_grid_album_name);
			vHolder.tvArtist = (TextView) convertView
					.findViewById(R.id.tv_library_grid_album_artist);
			vHolder.tvLength = (TextView) convertView
					.findViewById(R.id.tv_library_grid_album_length);
			vHolder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_library_grid_album);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Only name and artist change style here; the length view keeps the styling from the
		// layout.
		if (position == mSelectedItem) {
			vHolder.tvName.setTextSize(mTheme.getMPLSelectedTitleSize());
			vHolder.tvName.setTextColor(mTheme.getMPLSelectedTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLSelectedArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLSelectedArtistSize());
		} else {
			vHolder.tvName.setTextSize(mTheme.getMPLNormalTitleSize());
			vHolder.tvName.setTextColor(mTheme.getMPLNormalTitleColor());
			vHolder.tvArtist.setTextColor(mTheme.getMPLNormalArtistColor());
			vHolder.tvArtist.setTextSize(mTheme.getMPLNormalArtistSize());
		}

		AlbumItem ai = mListAlbum.get(position);
		// marks the view with its album, so a cover decoded for an earlier album is not set in it
		vHolder.imgIcon.setTag(ai);
		vHolder.tvName.setText(ai.name);
		vHolder.tvArtist.setText(ai.artist);
		vHolder.tvLength.setText(ai.length);
		// The default picture is set only when the skin has one whose bitmap has not been
		// recycled. The cast assumes that drawable is a BitmapDrawable.
		if (ThemeManager.getSelectedSkin() != null
				&& ThemeManager.getSelectedSkin().getLibScreenAlbum() != null) {
			if (!((BitmapDrawable) ThemeManager.getSelectedSkin()
					.getLibScreenAlbum()).getBitmap().isRecycled()) {
				vHolder.imgIcon.setImageDrawable(ThemeManager
						.getSelectedSkin().getLibScreenAlbum());
			}
		}

		// A cached bitmap is shown at once, with the same fade from alpha 0 to 1 that the task
		// uses. Otherwise the default picture stays until the task ends. The task does not write
		// its bitmap back to ai.bitmapArt, so each rebinding of an uncached album decodes the file
		// again.
		if (ai.bitmapArt != null) {
			vHolder.imgIcon.setImageBitmap(ai.bitmapArt);
			Animator.applyAlphaAnimation(vHolder.imgIcon, 1000, null, 0, 1);
		} else {
			// On ANDROID_OS_GINGERBREAD the task uses plain execute(). Otherwise it goes to
			// the thread pool executor, so several covers can decode at once.
			if (Utils.androidOs == Common.ANDROID_OS_GINGERBREAD) {
				AlbumArtGetter artGetter = new AlbumArtGetter(vHolder.imgIcon);
				artGetter.execute(ai.albumArtPath);
			} else {
				AlbumArtGetter artGetter = new AlbumArtGetter(vHolder.imgIcon);
				artGetter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						ai.albumArtPath);
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return mListAlbum.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Only replaces the list. getCount and getView read the new one on the next redraw, which this
	 * method does not request.
	 */
	public void setData(List<AlbumItem> items) {
		mListAlbum = items;
		return;
	}

	public void setSelectedItem(int pos) {
		// Out-of-range values, including every value when the list is empty, become -1, which
		// means no cell is highlighted.
		mSelectedItem = pos > (mListAlbum.size() - 1) || pos < 0 ? -1 : pos;
		return;
	}
}
