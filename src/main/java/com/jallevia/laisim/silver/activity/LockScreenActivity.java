/*
 * Shows a full-screen music lock screen that mirrors and controls a PlayerService. The activity
 * binds to the service between onStart and onStop, and listens for three service broadcasts only
 * while resumed. When it connects, it asks the service to broadcast song info, which fills the
 * title, artist, total time, button images and album art. Play, previous, next and the progress
 * bar send commands straight to the bound service, and a main-thread handler refreshes the clock
 * every 30 seconds. Preferences in the "loscs" file decide whether the date, album art, slide
 * unlock and seek bar appear, and finish() is the only way out.
 */
package com.jallevia.laisim.silver.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.SlideView;
import com.jallevia.laisim.silver.view.SlimProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockScreenActivity extends BaseActivity {

	/**
	 * Built in a field initializer, so it uses the main looper of the thread that creates the
	 * activity, and the clock runnable can set text on views directly.
	 */
	private Handler mHandler = new Handler();

	private SlimProgressBar mSlimProgress;
	private TextView mTvCurrentDuration;
	private TextView mTvTotalDuration;
	private TextView mTvTitle;
	private TextView mTvArtist;
	private Button mBtnPrev;
	private Button mBtnNext;
	private Button mBtnPlay;

	private ImageView mImgViewAlbumArt;

	/**
	 * Null until onServiceConnected and again after a disconnect, so every receiver and touch
	 * handler checks it before use.
	 */
	private PlayerService mPlayerService;

	/**
	 * Set true as soon as bindService is called, so each onStart bind is paired with at most one
	 * onStop unbind.
	 */
	private boolean mIsBoundService;

	private TextView mTvTime;
	private TextView mTvTimeAPM;
	private TextView mTvDate1;
	private TextView mTvDate2;

	private TextView mTvUnlock;
	private SlideView mSlideView;

	public void doBindService() {
		bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		mIsBoundService = true;
	}

	public void doUnBindService() {
		unbindService(mPlayerServiceConnection);
		mIsBoundService = false;
	}

	private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPlayerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast to PlayerService.LocalBinder only works while the service runs in this
			// process and returns that binder type.
			mPlayerService = ((PlayerService.LocalBinder) service).getService();
			if (mPlayerService != null) {
				// Asks for a fresh song-info broadcast so the screen fills right away instead of
				// waiting for the next track change; mBroadcastUpdateSongInfo handles it if it is
				// registered by then.
				mPlayerService.sendBroadCastSongInfoData();
			}
		}
	};

	private BroadcastReceiver mBroadcastUpdateSongInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the song from the service rather than from the intent, so a broadcast that
			// arrives before binding leaves the screen unchanged.
			if (mPlayerService != null) {
				Song currentSong = mPlayerService.getCurrentSong();
				if (currentSong != null) {
					mTvTitle.setText(currentSong.getTitle());
					mTvArtist.setText(currentSong.getArtist());
					// Sets the bar's maximum to the song duration, so positions from the
					// played-time broadcast and playTo share the same units.
					mSlimProgress.setMax(currentSong.getDuration());
					String curDurStr = Utils.convertTimeToString(currentSong.getDuration());
					mTvTotalDuration.setText(curDurStr);
					updatePlayingStatus();
					updateAlbumArt(currentSong.extractAlbumArt(getApplicationContext()));
				}
			}
		}
	};

	private BroadcastReceiver mBroadcastPauseStopSong = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updatePlayingStatus();
		}
	};

	private BroadcastReceiver mBroadcastUpdatePlayedTime = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPlayerService != null) {
				// A missing extra reads as 0, which moves the bar and label back to the start.
				int curDur = intent.getIntExtra("broadcast_current_dur", 0);
				mSlimProgress.setProgress(curDur);
				String curDurStr = Utils.convertTimeToString(curDur);
				mTvCurrentDuration.setText(curDurStr);
			}
		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are applied only above ICE_CREAM_SANDWICH, and the SuppressLint annotation
		// silences the lint warning for this API use; the system brings hidden navigation back on
		// the next user touch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_lock_screen);
		// Must run before setupListeners and updateSeekBar, which use the button and progress
		// fields it fills.
		initViews();
		setupListeners();
		updateDateTime();
		updateSlideLock();
		updateSeekBar();
	}

	private void initViews() {
		mTvCurrentDuration = (TextView) findViewById(R.id.tv_lock_screen_played_time);
		mTvTotalDuration = (TextView) findViewById(R.id.tv_lock_screen_total_time);
		mTvTitle = (TextView) findViewById(R.id.tv_lock_screen_title);
		mTvArtist = (TextView) findViewById(R.id.tv_lock_screen_artist);
		mSlimProgress = (SlimProgressBar) findViewById(R.id.progress_lock_screen);
		mBtnPlay = (Button) findViewById(R.id.btn_lock_screen_play);
		mBtnPrev = (Button) findViewById(R.id.btn_lock_screen_previous);
		mBtnNext = (Button) findViewById(R.id.btn_lock_screen_next);

		mImgViewAlbumArt = (ImageView) findViewById(R.id.img_lock_screen_album_art);

	}

	private void setupListeners() {
		mBtnPlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (getSelectedSkin() != null && getSelectedSkin().getPauseBtnPressed() != null
							&& mPlayerService != null) {
						// While the service is fading, the button keeps its current image and the
						// touch is still consumed.
						if (!mPlayerService.isFading()) {
							if (mPlayerService.isPlaying()) {
								setDrawableForView(mBtnPlay, getSelectedSkin().getPauseBtnPressed());
							} else {
								setDrawableForView(mBtnPlay, getSelectedSkin().getPlayBtnPressed());
							}
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (mPlayerService == null) {
						if (getSelectedSkin() != null) {
							setDrawableForView(mBtnPlay, getSelectedSkin().getPlayBtnNormal());
						}
						return true;
					}
					// With no songs loaded, the button only returns to the normal play image, and
					// nothing is started.
					if (mPlayerService.getSongList() == null || mPlayerService.getSongList().size() < 1) {
						if (getSelectedSkin() != null && getSelectedSkin().getPlayBtnNormal() != null) {
							setDrawableForView(mBtnPlay, getSelectedSkin().getPlayBtnNormal());
						}
						return true;
					}
					if (mPlayerService != null && !mPlayerService.isFading()) {
						if (mPlayerService.isPlaying()) {
							mPlayerService.pause(true);
							// The skin image is used only if its bitmap exists and is not
							// recycled; otherwise the built-in drawable is used. The cast assumes
							// the skin returns a BitmapDrawable.
							if (getSelectedSkin() != null
									&& ((BitmapDrawable) getSelectedSkin().getPlayBtnNormal()).getBitmap() != null
									&& !((BitmapDrawable) getSelectedSkin().getPlayBtnNormal()).getBitmap()
											.isRecycled()) {
								setDrawableForView(mBtnPlay, getSelectedSkin().getPlayBtnNormal());
							} else {
								mBtnPlay.setBackgroundResource(R.drawable.btn_lock_screen_play);
							}
						} else {
							mPlayerService.start();
							if (getSelectedSkin() != null
									&& ((BitmapDrawable) getSelectedSkin().getPauseBtnNormal()).getBitmap() != null
									&& !((BitmapDrawable) getSelectedSkin().getPauseBtnNormal()).getBitmap()
											.isRecycled()) {
								setDrawableForView(mBtnPlay, getSelectedSkin().getPauseBtnNormal());
							} else {
								mBtnPlay.setBackgroundResource(R.drawable.btn_lock_screen_pause);
							}
						}
					}
					// Returns false after a toggle, unlike the early exits above, which return
					// true.
					return false;
				}
				return false;
			}
		});
		mBtnPrev.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (getSelectedSkin() != null) {
						setDrawableForView(mBtnPrev, getSelectedSkin().getPrevBtnPressed());
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (getSelectedSkin() != null) {
						setDrawableForView(mBtnPrev, getSelectedSkin().getPrevBtnNormal());
					}

					if (mPlayerService != null) {
						if (!mPlayerService.isFading()) {
							mPlayerService.playPrevious();
						}
						// Settings are saved even when a fade blocks the track change.
						mPlayerService.savePlayerSetting();
					}
					return true;
				}
				return false;
			}
		});

		mBtnNext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (getSelectedSkin() != null) {
						setDrawableForView(mBtnNext, getSelectedSkin().getNextBtnPressed());
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (getSelectedSkin() != null) {
						setDrawableForView(mBtnNext, getSelectedSkin().getNextBtnNormal());
					}
					if (mPlayerService != null) {
						if (!mPlayerService.isFading()) {
							mPlayerService.playNext();
						}
						mPlayerService.savePlayerSetting();
					}
					return true;
				}
				return false;
			}
		});

		mSlimProgress.setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {

			@Override
			public void onClick(int newProgress) {
				if (mPlayerService != null) {
					// newProgress comes from the bar, in the units set by setMax from the song
					// duration.
					mPlayerService.playTo(newProgress);
				}
			}
		});
	}

	/*
	 * Consume every hard key except volume, power and camera.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false passes these four keys on to the system. Returning true consumes all
		// other keys, including Back, without calling super, so the screen can only be left
		// through the unlock controls.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return false;
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Registered only while resumed, to match the unregisters in onPause; a played-time
		// broadcast sent while paused is lost, and the bar updates again with the next broadcast.
		registerReceiver(mBroadcastUpdatePlayedTime, new IntentFilter(
				"com.jallevia.laisim.timeplayedintent"));
		registerReceiver(mBroadcastUpdateSongInfo, new IntentFilter("com.jallevia.laisim.songinfointent"));
		registerReceiver(mBroadcastPauseStopSong, new IntentFilter("com.jallevia.laisim.stopsong"));
	}

	protected void onPause() {
		super.onPause();
		if (mBroadcastUpdatePlayedTime != null) {
			unregisterReceiver(mBroadcastUpdatePlayedTime);
		}

		if (mBroadcastUpdateSongInfo != null) {
			unregisterReceiver(mBroadcastUpdateSongInfo);
		}
		if (mBroadcastPauseStopSong != null) {
			unregisterReceiver(mBroadcastPauseStopSong);
		}

	}

	protected void onStart() {
		super.onStart();
		// Binding in onStart and unbinding in onStop keeps the service bound while the screen is
		// visible, whether it is resumed or paused.
		if (!mIsBoundService) {
			doBindService();
		}
	}

	protected void onStop() {
		super.onStop();
		if (mIsBoundService) {
			doUnBindService();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the 30-second clock loop so the runnable does not keep running after the activity
		// is gone.
		mHandler.removeCallbacks(updateCurrentTime);
	}

	/*
	 * Time & Date
	 */
	private void updateDateTime() {
		SharedPreferences pref = getSharedPreferences("loscs", MODE_PRIVATE);
		// Defaults to true, so the clock and date show until the "loscsdt" preference is turned
		// off.
		boolean showDate = pref.getBoolean("loscsdt", true);

		if (showDate) {
			mTvTime = (TextView) findViewById(R.id.tv_lock_screen_time);
			mTvTimeAPM = (TextView) findViewById(R.id.tv_lock_screen_time_apm);

			mTvDate1 = (TextView) findViewById(R.id.tv_lock_screen_date_1);
			mTvDate2 = (TextView) findViewById(R.id.tv_lock_screen_date_2);

			// The date labels are set only once here, while the runnable later refreshes only the
			// time and AM/PM.
			Date dt = new Date();
			// For example, 14:05 formats as "02 : 05" with a 12-hour value, and the "a" pattern
			// below adds the locale's AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("hh : mm", Locale.getDefault());
			String timeStr = sdf.format(dt);
			mTvTime.setText(timeStr);

			SimpleDateFormat sdf1 = new SimpleDateFormat("a", Locale.getDefault());
			String timeAMP = sdf1.format(dt);
			mTvTimeAPM.setText(timeAMP);

			SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE", Locale.getDefault());
			String date1 = sdf2.format(dt);
			mTvDate1.setText(date1);

			SimpleDateFormat sdf3 = new SimpleDateFormat("MMMM d", Locale.getDefault());
			String date2 = sdf3.format(dt);
			mTvDate2.setText(date2);

			// Posted only on this branch, after mTvTime and mTvTimeAPM are looked up, so the
			// runnable never runs with those fields unset.
			mHandler.post(updateCurrentTime);
		}
	}

	private Runnable updateCurrentTime = new Runnable() {

		@Override
		public void run() {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("hh : mm", Locale.getDefault());
			String timeStr = sdf.format(dt);
			mTvTime.setText(timeStr);

			SimpleDateFormat sdf1 = new SimpleDateFormat("a", Locale.getDefault());
			String timeAMP = sdf1.format(dt);
			mTvTimeAPM.setText(timeAMP);

			// Reschedules itself every 30000 ms, so the shown minute can trail the real clock by
			// up to 30 seconds.
			mHandler.postDelayed(updateCurrentTime, 30 * 1000);
		}
	};

	private void updatePlayingStatus() {
		if (mPlayerService != null) {
			// Only the play image is checked, yet the pause, previous and next skin images are
			// also applied when the check passes.
			if (getSelectedSkin() != null && getSelectedSkin().getPlayBtnNormal() != null
					&& ((BitmapDrawable) getSelectedSkin().getPlayBtnNormal()).getBitmap() != null
					&& !((BitmapDrawable) getSelectedSkin().getPlayBtnNormal()).getBitmap().isRecycled()) {
				if (mPlayerService.isPlaying()) {
					setDrawableForView(mBtnPlay, getSelectedSkin().getPauseBtnNormal());
				} else {
					setDrawableForView(mBtnPlay, getSelectedSkin().getPlayBtnNormal());
				}

				setDrawableForView(mBtnPrev, getSelectedSkin().getPrevBtnNormal());
				setDrawableForView(mBtnNext, getSelectedSkin().getNextBtnNormal());
			} else {
				if (mPlayerService.isPlaying()) {
					mBtnPlay.setBackgroundResource(R.drawable.btn_lock_screen_pause);
				} else {
					mBtnPlay.setBackgroundResource(R.drawable.btn_lock_screen_play);
				}
			}
		}
	}

	private void updateAlbumArt(Bitmap albumArt) {
		SharedPreferences pref = getSharedPreferences("loscs", MODE_PRIVATE);
		// Defaults to false, so the default image is shown and the extracted bitmap is ignored
		// unless "loscsaa" is enabled.
		boolean showAlbumArt = pref.getBoolean("loscsaa", false);
		if (showAlbumArt) {
			mImgViewAlbumArt.setImageBitmap(albumArt);
		} else {
			mImgViewAlbumArt.setImageResource(R.drawable.img_laisim_lock_screen_album_default);
		}
	}

	private void updateSlideLock() {
		SharedPreferences pref = getSharedPreferences("loscs", MODE_PRIVATE);
		// Defaults to true. When false, the slide view is hidden and a press-to-unlock text takes
		// its place.
		boolean slide = pref.getBoolean("loscstu", true);
		if (!slide) {
			SlideView slideView = (SlideView) findViewById(R.id.slide_lock_screen);
			slideView.setVisibility(View.GONE);
			LinearLayout pressToUnlock = (LinearLayout) findViewById(R.id.layout_lock_screen_press_to_unlock);
			pressToUnlock.setVisibility(View.VISIBLE);
			mTvUnlock = (TextView) findViewById(R.id.tv_lock_screen_unlock);
			mTvUnlock.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The view dims to half opacity while pressed. ACTION_CANCEL restores it
						// without unlocking, so only a completed press finishes the activity.
						setAlpha(view, 0.5f);
						return true;
					case MotionEvent.ACTION_UP:
						setAlpha(view, 1f);
						finish();
						return true;
					case MotionEvent.ACTION_CANCEL:
						setAlpha(view, 1f);
						return true;
					}
					return false;
				}
			});
		} else {
			mSlideView = (SlideView) findViewById(R.id.slide_lock_screen);
			mSlideView.setVisibility(View.VISIBLE);
			LinearLayout pressToUnlock = (LinearLayout) findViewById(R.id.layout_lock_screen_press_to_unlock);
			pressToUnlock.setVisibility(View.GONE);
			mSlideView.setOnSlideChanged(new SlideView.OnSlideChangedListener() {

				@Override
				public void onSlideEnded() {
					// Reaching the end of the slide closes the lock screen; nothing else happens
					// here.
					finish();
				}
			});
		}
	}

	private void updateSeekBar() {
		SharedPreferences pref = getSharedPreferences("loscs", MODE_PRIVATE);
		// Defaults to true. INVISIBLE keeps the bar's space in the layout, unlike the GONE used
		// for the unlock views.
		boolean showSeekbar = pref.getBoolean("loscssb", true);
		if (!showSeekbar) {
			mSlimProgress.setVisibility(View.INVISIBLE);
		} else {
			mSlimProgress.setVisibility(View.VISIBLE);
		}
	}

}
