/*
 * Shows the current song's album art in an ImageSwitcher and, on a long press, fills the
 * activity's tool box with actions to fetch new art, set the art as wallpaper, hide or show it, or
 * remove it. A touch listener records the touch point before the long-click listener reads it to
 * place the animation and the tool box. The song id captured at the long press is shared by every
 * tool box action. setImage is the path used here for swapping the shown bitmap: it records
 * mShownBitmap for WallPaperTask and sets mIsImageChanged, which UpdateAlbumTask checks before
 * showing its result. Art files live on external storage under Laisim/AlbumArt/<songId>, and
 * database rows track whether art exists and whether it is shown.
 */
package com.jallevia.laisim.silver.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.asynctask.AlbumArtGettingTask;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.ToastMessage;

import java.io.File;

public class MainAlbumArtFragment extends Fragment {

	private ImageSwitcher mImageSwitcher;
	private WPProgressBar mWPProgress;
	/**
	 * Captured at long press and used by every tool box action, so actions apply to the song that
	 * was current when the box opened.
	 */
	private int mSongId;
	/**
	 * Cleared when an UpdateAlbumTask starts and set by every setImage call; the task applies its
	 * bitmap only if this is still false, so an image shown in the meantime is not overwritten.
	 */
	private boolean mIsImageChanged;
	/**
	 * Last bitmap accepted by setImage; WallPaperTask reads it as the wallpaper source.
	 */
	private Bitmap mShownBitmap;
	/**
	 * Created lazily on the first touch; the long click and showToolBox read it without a null
	 * check, relying on a touch always arriving first.
	 */
	private Point mToolBoxPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_main_album_art, container,
				false);

		mImageSwitcher = (ImageSwitcher) view
				.findViewById(R.id.imgswitcher_pager_main_album_art);
		mWPProgress = (WPProgressBar) view
				.findViewById(R.id.progress_pager_main_album_art_update);
		// Each view fills the frame and FIT_XY stretches the art to it, ignoring aspect ratio.
		mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				ImageView img = new ImageView(getActivity()
						.getApplicationContext());
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(lp);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				return img;
			}
		});
		// Returns false so the touch is not consumed and long-click detection still runs on the
		// same gesture.
		mImageSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mToolBoxPosition == null) {
					mToolBoxPosition = new Point();
				}
				mToolBoxPosition.x = (int) event.getX();
				mToolBoxPosition.y = (int) event.getY();
				// push the tool box down when touched near the top
				if (mToolBoxPosition.y < v.getHeight() / 3) {
					// Example: in a 600px tall switcher, a touch at y=150 is above 200, so the
					// stored y becomes 240.
					mToolBoxPosition.y += 90;
				}
				return false;
			}
		});
		mImageSwitcher.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mSongId = ((MainActivity) getActivity()).getCurrentSongId();
				Rect r = new Rect();
				// The visible rect's top turns the switcher-local y into window coordinates, e.g.
				// touch y=100 with top 300 animates at 400.
				mImageSwitcher.getGlobalVisibleRect(r);
				getMainActivity().doLaisimAnimation(mToolBoxPosition.x,
						mToolBoxPosition.y + r.top);
				showToolBox();
				return false;
			}
		});
		// Fast fades are the default; callers can replace them through updateAnimation.
		updateAnimation(R.anim.fade_in_fast, R.anim.fade_out_fast);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume so a theme chosen elsewhere takes effect when the user
		// returns; the alpha goes on a layout found in the activity, not in this fragment's view.
		applyTheme();
	}

	private void applyTheme() {
		Theme theme = ThemeManager.getSelectedTheme();
		LinearLayout l = (LinearLayout) getMainActivity().findViewById(
				R.id.layout_main_pager_album);
		l.setAlpha(theme.getMPAAlhpha());
	}

	private MainActivity getMainActivity() {
		return ((MainActivity) getActivity());
	}

	private void setBgColor(View v) {
		// OR-ing 0xff000000 forces full alpha so the button is opaque whatever the theme color's
		// alpha, e.g. 0x80336699 becomes 0xff336699.
		v.setBackgroundColor(ThemeManager.getSelectedTheme()
				.getDialogBackgroundColor() | 0xff000000);
	}

	protected void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/**
	 * Does nothing when the activity has no tool box. The hide and remove buttons get listeners
	 * only when the database reports art for the song; otherwise they are hidden and the update
	 * button gets the plain change label.
	 */
	private void showToolBox() {
		final Toolbox toolBox = getMainActivity().getToolBox();
		if (toolBox != null) {
			toolBox.setContentLayout(R.layout.tool_box_album_art);
			toolBox.show();
			final TextView btnUpdateAlbum = (TextView) toolBox
					.findViewById(R.id.tv_album_art_change);
			btnUpdateAlbum.setTextColor(ThemeManager.getSelectedTheme()
					.getNormalTextColor());
			setBgColor(btnUpdateAlbum);
			// Each button dims to half alpha on press and acts on release; returning true consumes
			// the whole gesture.
			btnUpdateAlbum.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						setAlpha(v, 0.5f);
						break;
					}
					case MotionEvent.ACTION_UP: {
						setAlpha(v, 1f);
						getMainActivity().doLaisimAnimation(v);
						btnUpdateAlbum.setEnabled(false);
						updateAlbumArt(mSongId);
						// The box closes at once; the fragment's own mWPProgress, shown by the
						// task's onPreExecute, reports progress instead.
						toolBox.close();
						break;
					}
					}
					return true;
				}
			});
			final TextView btnSetAsWallPaper = (TextView) toolBox
					.findViewById(R.id.tv_album_art_set_wallpaper);
			btnSetAsWallPaper.setTextColor(ThemeManager.getSelectedTheme()
					.getNormalTextColor());
			setBgColor(btnSetAsWallPaper);
			btnSetAsWallPaper.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						setAlpha(v, 0.5f);
						break;
					}
					case MotionEvent.ACTION_UP: {
						setAlpha(v, 1f);
						getMainActivity().doLaisimAnimation(v);
						btnSetAsWallPaper.setEnabled(false);
						// The box stays open here; WallPaperTask shows a progress view inside it
						// and closes it when done.
						new WallPaperTask().execute();
						break;
					}
					}
					return true;
				}
			});
			final TextView btnHideIt = (TextView) toolBox
					.findViewById(R.id.tv_album_art_hide_it);
			final TextView btnRemove = (TextView) toolBox
					.findViewById(R.id.tv_album_art_remove);
			// The label offers the opposite of the current hidden state, matching the toggle in
			// hideThisAlbumArt.
			if (getMainActivity().isAlbumArtHidden(mSongId)) {
				btnHideIt
						.setText(getString(R.string.tool_box_album_art_show_it));
			} else {
				btnHideIt
						.setText(getString(R.string.tool_box_album_art_hide_it));
			}
			if (!isSongHadAlbumArt(mSongId)) {
				btnHideIt.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
				btnUpdateAlbum.setText(getString(R.string.tool_box_album_art_change));
			} else {
				btnUpdateAlbum.setText(getString(R.string.tool_box_album_art_change_to_other));
				btnHideIt.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
				setBgColor(btnHideIt);
				btnHideIt.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							setAlpha(v, 0.5f);
							break;
						}
						case MotionEvent.ACTION_UP: {
							setAlpha(v, 1f);
							getMainActivity().doLaisimAnimation(v);
							btnHideIt.setEnabled(false);
							hideThisAlbumArt(mSongId);
							toolBox.close();
							break;
						}
						}
						return true;
					}
				});
				btnRemove.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
				setBgColor(btnRemove);
				btnRemove.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							setAlpha(v, 0.5f);
							break;
						}
						case MotionEvent.ACTION_UP: {
							setAlpha(v, 1f);
							getMainActivity().doLaisimAnimation(v);
							btnRemove.setEnabled(false);
							removeAlbumArt(mSongId);
							toolBox.close();
							// The default skin art and background are shown whatever
							// removeAlbumArt returned.
							setImage(getActivity().getApplicationContext(),
									((BitmapDrawable) ThemeManager
											.getSelectedSkin()
											.getDefaultAlbum()).getBitmap());
							getMainActivity().setBackgroundToDefault();
							break;
						}
						}
						return true;
					}
				});
			}
			// Top padding moves the box content down to the adjusted touch y.
			toolBox.getContent().setPadding(0, mToolBoxPosition.y, 0, 0);
		}
	}

	public boolean isSongHadAlbumArt(int songId) {
		DataBaseAccess db = DataBaseAccess.getInstance(getActivity()
				.getApplicationContext());
		// Ids are passed to the database as strings.
		return db.isAlbumArtExist(songId + "");
	}

	public void updateAlbumArt(int songId) {
		new UpdateAlbumTask(getMainActivity().getApplicationContext())
				.execute(songId);
	}

	/**
	 * Toggles visibility: when hidden, the saved file is decoded, shown with a blurred background
	 * and the show flag is stored as 1; otherwise the default art and background come back and 0
	 * is stored. A failed decode yields null, which setImage ignores.
	 */
	public void hideThisAlbumArt(int songId) {
		if (getMainActivity().isAlbumArtHidden(songId)) {
			Bitmap bm = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "/Laisim/AlbumArt/" + songId);
			setImage(getActivity().getApplicationContext(), bm);
			getMainActivity().setBackgroundBlur(bm, true);
			DataBaseAccess db = DataBaseAccess.getInstance(getActivity()
					.getApplicationContext());
			db.setShowAlbumArt(songId, 1);
		} else {
			getMainActivity().setBackgroundToDefault();
			setImage(getActivity().getApplicationContext(),
					((BitmapDrawable) ThemeManager.getSelectedSkin()
							.getDefaultAlbum()).getBitmap());
			DataBaseAccess db = DataBaseAccess.getInstance(getActivity()
					.getApplicationContext());
			db.setShowAlbumArt(songId, 0);
		}
	}

	/**
	 * True only if at least one row was deleted and the file existed and was deleted; a missing
	 * file after the row is gone still returns false.
	 */
	public boolean removeAlbumArt(int songId) {
		DataBaseAccess db = DataBaseAccess.getInstance(getActivity()
				.getApplicationContext());
		int re = db.deleteAlbumArt(songId);
		if (re > 0) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/Laisim/AlbumArt/" + songId);
			if (f.exists() && f.isFile()) {
				if (f.delete()) {
					return true;
				}
			}
		}
		return false;
	}

	public Fragment getInstance() {
		return this;
	}

	public ImageSwitcher getImageSwitcher() {
		return mImageSwitcher;
	}

	public void setImage(Context c, Bitmap bm) {
		// The progress bar is hidden and the change flag set even when the bitmap is then
		// rejected.
		if (mWPProgress.getVisibility() == View.VISIBLE) {
			mWPProgress.setVisibility(View.GONE);
		}
		mIsImageChanged = true;
		// The image is swapped only for a non-recycled bitmap with a context and a switcher
		// present.
		if (c != null && bm != null && !bm.isRecycled() && mImageSwitcher != null) {
			mImageSwitcher.setImageDrawable(new BitmapDrawable(c
					.getResources(), bm));
			mShownBitmap = bm;
			mIsImageChanged = true;
		}

	}

	/**
	 * Shadow frame when there is art; resource 0 clears the background.
	 */
	public void setBackGround(boolean hasAlbumArt) {
		if (hasAlbumArt) {
			mImageSwitcher.setBackgroundResource(R.drawable.bg_shadow);
		} else {
			mImageSwitcher.setBackgroundResource(0);
		}
	}

	public void updateAnimation(int inId, int outId) {
		// Skips when the fragment is detached, since the animations are loaded from the activity's
		// context.
		if (getActivity() != null) {
			mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), inId));
			mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
					getActivity().getApplicationContext(), outId));
		}
	}

	/**
	 * Runs the base class's fetch with the song id as params[0], then decodes the saved file off
	 * the UI thread so onPostExecute only swaps images.
	 */
	class UpdateAlbumTask extends AlbumArtGettingTask {

		private Bitmap mBitmap;

		public UpdateAlbumTask(Context c) {
			super(c);
		}

		@Override
		protected void onPreExecute() {
			mWPProgress.setVisibility(View.VISIBLE);
			mIsImageChanged = false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int sId = params[0];
			// The base result decides the toast: 0 download not allowed, 1 no Wi-Fi, 2 no art
			// found; other values show none.
			int re = super.doInBackground(params);
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/Laisim/AlbumArt/" + sId);
			// Decoded whenever the file exists, so an earlier saved file is shown even if this
			// fetch failed.
			if (f.exists() && f.isFile()) {
				mBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			}
			return re;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result.intValue()) {
			case 0:
				new ToastMessage(getMainActivity().getApplicationContext())
						.showLongMessage(getString(R.string.toast_auto_download_album_art_not_allowed));
				break;
			case 1:
				new ToastMessage(getMainActivity().getApplicationContext())
						.showLongMessage(getString(R.string.toast_auto_download_album_art_not_allowed_because_of_no_wifi));
				break;
			case 2:
				new ToastMessage(getMainActivity().getApplicationContext())
						.showLongMessage(getString(R.string.toast_no_song_album_art_found));
				break;
			}
			// Skipped when setImage ran after onPreExecute; the progress bar then stays as
			// setImage left it.
			if (!mIsImageChanged) {
				mWPProgress.setVisibility(View.GONE);
				if (mBitmap != null && getMainActivity() != null) {
					setImage(getMainActivity().getApplicationContext(), mBitmap);
					getMainActivity().setBackgroundBlur(mBitmap, true);
				}
			}
		}

	}

	/**
	 * Sets mShownBitmap as the system wallpaper off the UI thread; the result is false when
	 * nothing was shown or setBitmap threw.
	 */
	class WallPaperTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			getMainActivity().getToolBox().findViewById(
					R.id.progress_album_art).setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WallpaperManager wp = WallpaperManager.getInstance(getActivity()
					.getApplicationContext());
			Boolean b = false;
			try {
				// Read once into a local so a setImage during the task cannot change the bitmap
				// between the null check and its use.
				Bitmap bm = mShownBitmap;
				if (bm != null) {
					wp.setBitmap(bm);
					b = true;
				}
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Guards against the fragment being detached or the tool box gone; if the progress
			// view is missing, the box stays open and no toast appears.
			if (getMainActivity() != null && getMainActivity().getToolBox() != null) {
				WPProgressBar wp = (WPProgressBar) getMainActivity()
						.getToolBox().findViewById(R.id.progress_album_art);
				if (wp != null) {
					wp.setVisibility(View.INVISIBLE);
					getMainActivity().getToolBox().close();
					if (result != null) {
						if (result) {
							getMainActivity()
									.getToast()
									.showLongMessage(
											getString(R.string.toast_set_wallpaper_ok));
						} else {
							getMainActivity()
									.getToast()
									.showLongMessage(
											getString(R.string.toast_set_wallpaper_failed));
						}
					}
				}
			}
		}

	}
}
