/*
 * Plays one audio file, whose URI string arrives as an intent extra, in a small translucent screen
 * showing its title, artist and embedded album art. onCreate runs a fixed order: views,
 * transparency, player setup with asynchronous prepare, listeners, then metadata, which reads the
 * path initMedia stores in mSongUrl. Playback starts only in onPrepared, which sets the bar
 * maximum to the duration and starts mUpdateUI, a Runnable that re-posts itself every 250 ms to
 * copy the position onto the bar. Pause, completion, close and destroy stop that loop through
 * removeCallbacks, and resuming restarts it.
 */
package com.jallevia.laisim.silver.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.view.SlimProgressBar;

import java.io.IOException;

public class MiniPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{
	private Button mBtnPlay;
	private Button mBtnClose;
	private TextView mTvTitle;
	private TextView mTvArtist;
	private ImageView mImgAlbum;
	private SlimProgressBar mProgress;
	
	private String mSongUrl;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set only in onPrepared; seek clicks do nothing while it is false.
	 */
	private boolean mIsPrepared;
	/**
	 * Created with the activity on the UI thread, so mUpdateUI runs there and may touch views.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_player);
		initViews();
		setAlpha(findViewById(R.id.layout_mini_player), 0.8f);
		setAlpha(findViewById(R.id.layout_mini_player_header), 0.5f);
		initMedia();
		setupListenner();
		fillData();
	}
	
	private void initMedia() {
		// Throws NullPointerException if the launching intent has no extras.
		mSongUrl = getIntent().getExtras().getString("com.jallevia.laisim.songuri");
		// Drop the 7-character scheme prefix (e.g. "file://")
		mSongUrl = mSongUrl.substring(7, mSongUrl.length());
		mSongUrl = Uri.decode(mSongUrl);
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		try {
			mMediaPlayer.setDataSource(mSongUrl);
			// Returns at once and onPrepared fires later; any exception above is only printed and
			// playback never starts.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		mBtnPlay = (Button) findViewById(R.id.btn_play_pause_mini_player);
		mBtnClose = (Button) findViewById(R.id.btn_close_mini_player);
		mTvTitle = (TextView) findViewById(R.id.tv_title_mini_player);
		mTvArtist = (TextView) findViewById(R.id.tv_artist_mini_player);
		mImgAlbum = (ImageView) findViewById(R.id.img_album_art_mini_player);
		mProgress = (SlimProgressBar) findViewById(R.id.progress_mini_player);
	}
	
	private void setupListenner() {
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mUpdateUI);
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);
				finish();
			}
		});
		
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mBtnPlay.setBackgroundResource(R.drawable.btn_notification_play);
						// Pausing cancels the poll and resuming schedules it again, so the bar
						// moves only while audio plays.
						mHandler.removeCallbacks(mUpdateUI);
					} else {
						mMediaPlayer.start();
						mBtnPlay.setBackgroundResource(R.drawable.btn_notification_pause);
						mHandler.postDelayed(mUpdateUI, 250);
					}
				}
			}
		});
		
		mProgress.setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {
			@Override
			public void onClick(int newProgress) {
				// Before onPrepared a seek would put the player in its error state.
				if (mIsPrepared) {
					mMediaPlayer.seekTo(newProgress);
				}
			}
		});
	}
	
	private void fillData() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Log.i("mini player", "path: " + mSongUrl);
		try {
			retriever.setDataSource(mSongUrl);
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (value == null) {
				// With no title tag the file name is shown, e.g. "/sdcard/Music/a.mp3" gives
				// "a.mp3".
				value = mSongUrl.substring(mSongUrl.lastIndexOf("/") + 1, mSongUrl.length());
			}
			mTvTitle.setText(value);
			
			value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (value == null) {
				value = getString(R.string.common_text_unknown_song_info);
			}
			mTvArtist.setText(value);
			
			byte[] pic = retriever.getEmbeddedPicture();
			if (pic != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(pic, 0, pic.length, null);
				// Art is forced to 100x100 pixels whatever its aspect ratio.
				mImgAlbum.setImageBitmap(Bitmap.createScaledBitmap(bm, 100, 100, true));
			}
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		}
		// Runs on both paths; the IOException declared by release on newer APIs is ignored.
		try { retriever.release(); } catch (IOException e) {}
	}

	private Runnable mUpdateUI = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null)
			{
				int cur = 0;
				try {
					// If the player is in a state that rejects the query, the bar is set to 0.
					cur = mMediaPlayer.getCurrentPosition();
				} catch (Exception e) {
				}
				
				mProgress.setProgress(cur);
				mHandler.postDelayed(mUpdateUI, 250);
			}
		}
	};
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		mMediaPlayer.start();
		mBtnPlay.setBackgroundResource(R.drawable.btn_notification_pause);
		// Duration in milliseconds becomes the maximum, so setProgress values and the seek values
		// from the bar are in milliseconds too.
		mProgress.setMax(mMediaPlayer.getDuration());
		mHandler.post(mUpdateUI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateUI);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mBtnPlay.setBackgroundResource(R.drawable.btn_notification_play);
		mHandler.removeCallbacks(mUpdateUI);
	}
}
