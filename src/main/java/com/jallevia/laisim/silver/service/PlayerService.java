/*
 * Runs music playback as an Android service that owns two MediaPlayer instances, the song list and
 * the current index, and mirrors playback state to an ongoing notification, three home-screen
 * widgets, the keyguard and broadcast intents. Bound clients get the instance through LocalBinder
 * and call its methods directly, while notification and widget buttons send start commands that
 * onStartCommand dispatches. A chosen index goes into mTempCurrentSongIndex, play() commits it to
 * mCurrentSongIndex and prepares synchronously, and doAfterMediaPrepared applies the song's audio
 * effect, starts playback (optionally with a fade) and refreshes the UI. When gapless mode is on,
 * the idle player is preloaded with the next song and chained with setNextMediaPlayer, and
 * onCompletion swaps the two roles after each track. Receivers registered in onCreate react to
 * playlist, setting, skin, headset and lock-screen changes, and onDestroy undoes those
 * registrations and persists the player state.
 */
package com.jallevia.laisim.silver.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.activity.WelcomeActivity;
import com.jallevia.laisim.silver.asynctask.ConfigSaverTask;
import com.jallevia.laisim.silver.audioeffect.AudioEffect;
import com.jallevia.laisim.silver.audioeffect.AudioEffectManager;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.receiver.LockScreenReceiver;
import com.jallevia.laisim.silver.receiver.MediaButtonReceiver;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.widget.MediumWidgetProvider;
import com.jallevia.laisim.silver.widget.SmallWidgetProvider;
import com.jallevia.laisim.silver.widget.TinyWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Command codes carried as an int extra under INTENT_SERVICE_COMMAND in intents sent to this
	 * service; onStartCommand switches on them, and a missing extra reads as 0, which matches no
	 * case.
	 */
	public static final int SERVICE_COMMAND_MAIN_ACTIVITY = 1;
	public static final int SERVICE_COMMAND_NOTIFICATION_PREV = 2;
	public static final int SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE = 3;
	public static final int SERVICE_COMMAND_NOTIFICATION_NEXT = 4;
	public static final int SERVICE_COMMAND_NOTIFICATION_CLOSE = 5;
	public static final int SERVICE_COMMAND_BASE_WIDGET_UPDATE = 6;
	public static final int SERVICE_COMMAND_WIDGET_TINY_UPDATE = 7;

	public static final String NOTIFICATION_RECEIVER = "player.notification.receiver";
	public static final String NOTIFICATION_RECEIVER_DATA = "player.notification.receiver.data";

	/**
	 * The playlist, setting, skin and lock-screen actions are the ones onCreate registers
	 * receivers for; INTENT_SERVICE_COMMAND and INTENT_SERVICE_COMMAND_EXTRAS are extra keys read
	 * in onStartCommand.
	 */
	public static final String INTENT_PLAYLIST_CHANGED = "player.intent.playlistchanged";
	public static final String INTENT_SETTING_CHANGED = "player.intent.settingchanged";
	public static final String INTENT_SKIN_CHANGED = "player.intent.skinchanged";
	public static final String INTENT_HEADPHONE_PLUGGED = "player.intent.headphoneplugged";
	public static final String INTENT_LOCK_SCREEN_SETTING_CHANGED = "player.intent.lockscreen.changed";
	public static final String INTENT_SERVICE_COMMAND = "player.intent.command";
	public static final String INTENT_SERVICE_COMMAND_EXTRAS = "player.intent.command.extras";

	/**
	 * Shared statically and rewritten whenever a player becomes the current one: in onCreate, in
	 * doAfterMediaPrepared and in the gapless branch of onCompletion; onStartCommand passes it to
	 * initAudioEffect.
	 */
	public static int audioSessionId;
	/**
	 * Set true by doWhenMediaCompleted when a track ends, and back to false once
	 * doAfterMediaPrepared installs a newly prepared player.
	 */
	public static boolean isMediaCompelete = false;
	/**
	 * Set once the main-activity command has prepared the player, so later main-activity commands
	 * only rebroadcast song info; resetLaisim and onDestroy clear it.
	 */
	public static boolean isServiceStartedByMainActivity = false;

	public static enum RepeatMode {
		NONE, REPEAT_ONE, REPEAT_ALL
	};

	/**
	 * One id shared by notify and startForeground, so the foreground notification and each
	 * refreshed one are the same entry, and cancelAll removes it.
	 */
	private final int mNotificationId = 6969;

	/**
	 * mMediaPlayer and mMediaPlayerGapless alternate as the playing and the preloaded player in
	 * gapless mode; mMediaPlayerCurrent points at the one whose position, volume and pause state
	 * the service controls.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaPlayer mMediaPlayerGapless;
	private MediaPlayer mMediaPlayerCurrent;
	private List<Song> mSongList;
	private DataBaseAccess mDatabase;

	/**
	 * mTempCurrentSongIndex is the target picked by next, previous or play(index); play() clamps
	 * it to the list and copies it into mCurrentSongIndex, which the notification, widgets and
	 * getCurrentSong read.
	 */
	private int mCurrentSongIndex;
	private int mTempCurrentSongIndex;

	/**
	 * Duration in milliseconds of the current player, refreshed after each prepare or gapless
	 * switch; the reset methods set it to 0.
	 */
	private int mCurrentSongDuration = 1;

	/**
	 * The skin receiver and playlist changes set these to true; clients read them through
	 * isSkinChanged and isNeedUpdateAlbumArt and reset them with the public setters.
	 */
	private boolean mIsSkinChanged;
	private boolean mIsNeedUpdateAlbumArt;

	private final IBinder mBinder;

	/**
	 * Per-channel volumes derived from the current audio effect's balance and volume in
	 * doAfterMediaPrepared, and restored when a fade-in ends.
	 */
	private float mBalanceLeft;
	private float mBalanceRight;

	/**
	 * Fade length in milliseconds from the aus preferences; each 10 ms fade tick moves the volume
	 * by mVolume * 10 / mFadeTime, so 1000 gives steps of 0.01 and about 100 ticks.
	 */
	private int mFadeTime = 1000;
	/**
	 * Chooses which activity notification and widget clicks open: WelcomeActivity while true,
	 * MainActivity once a client calls notifySkinReleased(false); onDestroy sets it back to true.
	 */
	private boolean mIsSkinReleased = true;
	/**
	 * Read-and-clear flags: isPlaylistChanged and isSongChanged return the value and reset it to
	 * false.
	 */
	private boolean mIsPlaylistChanged;
	private boolean mIsNeedToChangedSong;

	/**
	 * Together with mIsShuffle this decides the next index in doWhenMediaCompleted, playNext and
	 * playPrevious; both start from LaisimConfig through applyPlayerSetting.
	 */
	private RepeatMode mRepeatMode = RepeatMode.NONE;
	private boolean mIsShuffle;

	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	/**
	 * Set by setupNextPlayer when the list has ended under RepeatMode.NONE and nothing is
	 * preloaded, and cleared at each play().
	 */
	private boolean mIsPlayEnd;
	private boolean mIsSoundEqualizer;
	private boolean mIsSoundBassBooster;
	/**
	 * mIsSoundFading selects fade-in and fade-out for start, pause, stop and track changes;
	 * mIsInFading and mIsOutFading are true while the matching runnable is still stepping the
	 * volume.
	 */
	private boolean mIsSoundFading = true;
	private boolean mIsInFading = false;
	private boolean mIsOutFading = false;
	/**
	 * Remembers that a call paused playback, so that returning to idle resumes only in that case.
	 */
	private boolean mIsStoppedByPhoneCall;
	/**
	 * Overwritten by loadConfig from the augl preference before any playback; shuffle and
	 * repeat-one turn it off and save that again.
	 */
	private boolean mIsGapless = true;
	/**
	 * Set after setupNextPlayer prepares the next player and cleared when preparing it throws.
	 */
	private boolean mIsGaplessReady;
	/**
	 * True from preparePlayer until doAfterMediaPrepared consumes it; in that window the prepared
	 * song is seeked to the saved position instead of being started.
	 */
	private boolean mIsPreparing;

	private NotificationManager mNotificationManager;

	/**
	 * Created in the constructor, so it posts to the thread that created the service; it drives
	 * updateUIRunnable.
	 */
	private Handler mHandle;
	/**
	 * Full-scale volume that fades run toward and away from, and that setupNextPlayer gives the
	 * preloaded player.
	 */
	private float mVolume = 1.0f;

	/**
	 * Reused broadcast intents; the stop-song one is also sent when playback starts or a fade
	 * ends, so it marks any play-state change rather than only a stop.
	 */
	private Intent mTimePlayedIntent;
	private Intent mSongIndexIntent;
	private Intent mStopSongIntent;

	/**
	 * Interval in milliseconds at which updateUIRunnable broadcasts the played time while playing.
	 */
	private final int UPDATE_PLAYED_TIME = 250;
	/**
	 * Position in milliseconds restored from LaisimConfig; a prepare through preparePlayer seeks
	 * there so a restarted service resumes where it left off.
	 */
	private int mSavedCurrentDuration = 0;

	private BroadcastReceiver mNotificationReceiver;
	/**
	 * Headset auto-play and auto-stop switches, reread from the hps preferences on each plug
	 * event.
	 */
	private boolean mIsAutoPlayByHeadPhonePlugged = true;
	private boolean mIsAutoStopByHeadPhoneUnPlugged = true;
	/**
	 * mIsStartAlone is set when onCreate finds icl false in cfn; the first play/pause command then
	 * prepares the saved song and sets mShouldPlayWhenStartAlone so doAfterMediaPrepared starts
	 * it.
	 */
	private boolean mIsStartAlone;
	private boolean mShouldPlayWhenStartAlone;

	/**
	 * Media button receiver registered with AudioManager in onCreate and unregistered in
	 * onDestroy.
	 */
	private ComponentName mMediaButtonCpn;

	/**
	 * Created at the end of onCreate; playback disables the system keyguard through it when the
	 * lock-screen preference allows, and onDestroy re-enables it.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Marks that the ringing state already paused playback, so the off-hook state that follows
	 * answering does not act again.
	 */
	private boolean mIsRingHandler;
	/**
	 * Tells mFadeOutRunnable whether to call play() for the target index or only broadcast the
	 * stop once volume reaches zero.
	 */
	private boolean mIsPlayAfterFadeOut;

	private BroadcastReceiver mLockScreenBroadcastReceiver;

	/**
	 * Partial wake lock taken when a track ends with the screen off, keeping the CPU running until
	 * the next song is set up; the end-of-list branch, onCompletion and doAfterMediaPrepared
	 * release it.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Re-applies the keyguard choice when the lock-screen setting changes: the system keyguard is
	 * disabled only while music plays and loscull is on, otherwise re-enabled; nothing happens
	 * while keyguardLock is still null.
	 */
	private BroadcastReceiver mBroadcastLockScreenChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (keyguardLock != null) {
				SharedPreferences sp = getSharedPreferences("loscs",
						Context.MODE_PRIVATE);
				boolean useLaisimLock = sp.getBoolean("loscull", true);
				if (useLaisimLock) {
					if (isPlaying()) {
						keyguardLock.disableKeyguard();
					} else {
						keyguardLock.reenableKeyguard();
					}
				} else {
					keyguardLock.reenableKeyguard();
				}
			}
		}
	};

	/**
	 * Rereads the fade and gapless preferences; with gapless on it preloads the next song into
	 * whichever player is idle and chains it behind the current one so the switch happens without
	 * a gap.
	 */
	private BroadcastReceiver mBroadcastSettingChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sp = getSharedPreferences("aus",
					Context.MODE_PRIVATE);
			mIsSoundFading = sp.getBoolean("auifio", true);
			mFadeTime = sp.getInt("auft", 1000);

			mIsGapless = sp.getBoolean("augl", false);
			if (mIsGapless) {
				// MediaPlayer does not override equals, so this is an identity test for which of
				// the two players is current.
				if (mMediaPlayerCurrent.equals(mMediaPlayer)) {
					setupNextPlayer(mMediaPlayerGapless);
					try {
						mMediaPlayerCurrent
								.setNextMediaPlayer(mMediaPlayerGapless);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setupNextPlayer(mMediaPlayer);
					try {
						mMediaPlayerCurrent.setNextMediaPlayer(mMediaPlayer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private BroadcastReceiver mBroadcastSkinChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsSkinChanged = true;
		}
	};

	private BroadcastReceiver mBroadcastHeadPhonePlugged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The last plug state, delivered again on every registration, is no plug event.
			if (intent == null || intent.getExtras() == null || isInitialStickyBroadcast()) {
				return;
			}
			SharedPreferences sp = getSharedPreferences("hps",
					Context.MODE_PRIVATE);
			// Read on each event, so preference changes take effect without restarting the
			// service.
			mIsAutoPlayByHeadPhonePlugged = sp.getBoolean("hpapwp", true);
			mIsAutoStopByHeadPhoneUnPlugged = sp.getBoolean("hpaswu", true);

			// ACTION_HEADSET_PLUG reports 1 for plugged and 0 for unplugged in its state extra;
			// any value other than 1 is handled as an unplug.
			int state = intent.getExtras().getInt("state");

			if (state == 1) {
				if (mIsAutoPlayByHeadPhonePlugged && !isPlaying()) {
					play();
				}
			} else {
				if (mIsAutoStopByHeadPhoneUnPlugged && isPlaying()) {
					stop();
				}
			}
		}
	};

	/**
	 * Replaces the song list with the saved playing list and decides whether the current song must
	 * change. With a current song, equal sizes keep it when its id is still present and a size
	 * change marks it for relocation; a true boolean extra forces a restart at index 0. Without a
	 * current song the new list starts at index 0, or the service resets when it is empty.
	 */
	private BroadcastReceiver mBroadcastPlaylistChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent data) {
			DataBaseAccess db = DataBaseAccess
					.getInstance(getApplicationContext());
			List<Song> temp = db.getSavedPlayingSong();
			int songId = -1;
			boolean needChangeSong = true;

			if (getCurrentSong() != null) {
				songId = getCurrentSong().getId();

				// For example, 5 songs replaced by 5 that still contain the current id keeps
				// mCurrentSongIndex as it was; 5 replaced by 6 looks the id up again unless a song
				// change is pending.
				if (mSongList.size() == temp.size()) {
					needChangeSong = true;
					for (Song s : temp) {
						if (songId == s.getId()) {
							needChangeSong = false;
							break;
						}
					}
				} else {
					needChangeSong = true;
				}

				mSongList.clear();
				mSongList.addAll(temp);

				if (data != null) {
					Bundle bd = data.getExtras();

					if (bd != null) {
						// A false extra also clears mIsNeedToChangedSong; with no extras the flag
						// keeps its previous value.
						mIsNeedToChangedSong = bd.getBoolean(
								"com.jallevia.laisim.spc", false);
						if (mIsNeedToChangedSong) {
							needChangeSong = true;
						}
					}
				}
			} else {
				mSongList.clear();
				mSongList.addAll(temp);
				mIsNeedToChangedSong = true;
				needChangeSong = true;
			}

			if (needChangeSong) {
				// play(0) may fade out first, so the actual switch can land later; an empty list
				// resets the state instead.
				if (mIsNeedToChangedSong) {
					mCurrentSongIndex = 0;
					if (mSongList.size() <= 0) {
						resetLaisim(false);
					} else {
						play(0);
					}
				} else {
					// Finds the current song's new position by id; -1 means it was removed and
					// becomes 0 below.
					mCurrentSongIndex = getSongIndexById(songId);
				}
			}
			if (mCurrentSongIndex == -1) {
				mCurrentSongIndex = 0;
			}

			// Keeps the target index in step so a later play() does not jump back to a stale
			// value.
			mTempCurrentSongIndex = mCurrentSongIndex;

			mIsPlaylistChanged = true;
			mIsNeedUpdateAlbumArt = true;
		}
	};

	public PlayerService() {
		super();
		mHandle = new Handler();
		mBinder = new LocalBinder();
	}

	/**
	 * Lets a client in the same process get this instance and call its public methods directly.
	 */
	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("Service", "onbind called");
		return mBinder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("Service", "oncreate called");

		// The gapless player is created only above ICE_CREAM_SANDWICH_MR1, matching
		// setNextMediaPlayer, which the platform offers from Jelly Bean (API 16).
		final int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Utils.androidOs = Common.ANDROID_OS_JELLY_BEAN_PLUS;
			mMediaPlayerGapless = new MediaPlayer();
			mMediaPlayerGapless.setOnCompletionListener(this);
		} else if (sdk > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			Utils.androidOs = Common.ANDROID_OS_GINGERBREAD_TO_ICS;
		} else {
			Utils.androidOs = Common.ANDROID_OS_GINGERBREAD;
		}

		mSongList = new ArrayList<Song>();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Pauses on ringing or off-hook while keeping the notification, and resumes on idle only
		// if a call paused it. Answering gives RINGING then OFFHOOK, so mIsRingHandler stops a
		// second pause; an outgoing call goes straight to OFFHOOK and pauses there.
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Phone is hanged up

					if (mIsStoppedByPhoneCall) {
						mIsStoppedByPhoneCall = false;
						start();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Phone is calling
					if (isPlaying()) {
						mIsRingHandler = true;
						mIsStoppedByPhoneCall = true;
						pause(false);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Phone is picked
					if (mIsRingHandler) {
						mIsRingHandler = false;
					} else {
						if (isPlaying()) {
							mIsStoppedByPhoneCall = true;
							pause(false);
						}
					}
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The primary player exists on every API level; its session id seeds the static
		// audioSessionId before any song is loaded.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		audioSessionId = mMediaPlayer.getAudioSessionId();
		mMediaPlayerCurrent = mMediaPlayer;

		mTimePlayedIntent = new Intent("com.jallevia.laisim.timeplayedintent");
		mSongIndexIntent = new Intent("com.jallevia.laisim.songinfointent");
		mStopSongIntent = new Intent("com.jallevia.laisim.stopsong");

		registerReceiver(mBroadcastPlaylistChanged, new IntentFilter(
				INTENT_PLAYLIST_CHANGED));
		registerReceiver(mBroadcastSettingChanged, new IntentFilter(
				INTENT_SETTING_CHANGED));
		registerReceiver(mBroadcastSkinChanged, new IntentFilter(
				INTENT_SKIN_CHANGED));
		registerReceiver(mBroadcastHeadPhonePlugged, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		registerReceiver(mBroadcastLockScreenChanged, new IntentFilter(
				INTENT_LOCK_SCREEN_SETTING_CHANGED));

		// Screen on and off actions are delivered only to receivers registered in code, so
		// LockScreenReceiver is registered here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		mLockScreenBroadcastReceiver = new LockScreenReceiver();
		registerReceiver(mLockScreenBroadcastReceiver, filter);

		mMediaButtonCpn = new ComponentName(this, MediaButtonReceiver.class);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(mMediaButtonCpn);

		// onDestroy writes icl as false; finding it false here marks a start after the service was
		// destroyed, which the play/pause command handles.
		SharedPreferences sp = getSharedPreferences("cfn",
				Context.MODE_PRIVATE);
		boolean isCLOk = sp.getBoolean("icl", true);
		if (!isCLOk) {
			mIsStartAlone = true;
			Log.e("Service", "start alone true");
		}

		// loadConfig fills LaisimConfig and the gapless flag from preferences and
		// applyPlayerSetting copies those values into the service, so this order matters.
		loadConfig();
		applyPlayerSetting();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("LaisimLock");
	}

	/**
	 * Loads the song list the first time and prepares the saved song without starting it, then
	 * dispatches the command extra; an intent without extras only triggers that loading.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mSongList == null || mSongList.size() <= 0) {
			// Falls back to the whole library when no playing list was saved.
			mSongList = loadPlayingSongListFromDB();
			if (mCurrentSongIndex < 0) {
				setCurrentSongIndex(0);
			}

			preparePlayer();
		}

		if (intent != null) {
			Bundle data = intent.getExtras();

			if (data != null) {
				int cmd = data.getInt(INTENT_SERVICE_COMMAND);
				Log.i("Player Service", "Command " + cmd);

				// Commands can arrive before any activity ran, so the audio effect and skin are
				// initialized here when absent.
				if (AudioEffectManager.getCurrentAudioEffect() == null) {
					AudioEffectManager
							.initAudioEffect(PlayerService.audioSessionId);
				}

				if (ThemeManager.getSelectedSkin() == null) {
					ThemeManager.loadSkin(getApplicationContext(), ThemeManager.PLAYER_SERVICE);
				}

				switch (cmd) {
				case SERVICE_COMMAND_MAIN_ACTIVITY:
					Log.i("Player Service", "Command "
							+ isServiceStartedByMainActivity + " "
							+ mSongList.size());
					// First main-activity command while not playing: prepare the saved song at its
					// saved position without starting it and attach the effect to the current
					// player's session; later ones, or any while playing, only rebroadcast song
					// info.
					if (!isServiceStartedByMainActivity && !isPlaying()) {
						if (mSongList == null || mSongList.size() <= 0) {
							mSongList = loadPlayingSongListFromDB();
							setCurrentSongIndex(0);
						}

						if (mSongList.size() > 0) {
							preparePlayer();
						}
						AudioEffectManager
								.initAudioEffect(mMediaPlayerCurrent
										.getAudioSessionId());
						isServiceStartedByMainActivity = true;

						int cmdEx = data
								.getInt(INTENT_SERVICE_COMMAND_EXTRAS);

						// A nonzero extras value also redraws the widgets in the paused state.
						if (cmdEx != 0) {
							updateWidget(false);
						}
					} else {
						sendBroadCastSongInfoData();
					}
					break;
				case SERVICE_COMMAND_NOTIFICATION_PREV:
					playPrevious();
					break;
				case SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE:
					Log.i("Player Service", "alone: " + mIsStartAlone);
					// After a start-alone restart the press prepares the saved song again and asks
					// doAfterMediaPrepared to start it, instead of toggling.
					if (!mIsStartAlone) {
						if (isPlaying()) {
							pause(false);
							displayNotification(false);
						} else {
							start();
						}
					} else {
						mShouldPlayWhenStartAlone = true;
						preparePlayer();
					}

					break;
				case SERVICE_COMMAND_NOTIFICATION_NEXT:
					playNext();
					break;
				case SERVICE_COMMAND_NOTIFICATION_CLOSE:
					pause(true);
					break;
				case SERVICE_COMMAND_BASE_WIDGET_UPDATE:
					updateWidget(isPlaying());
					break;
				}
			}
		}

		// START_STICKY lets the system restart the service after it is killed, with a null intent
		// that the check above skips.
		return START_STICKY;
	}

	/**
	 * Loads the target song into mMediaPlayer and prepares it synchronously without starting it,
	 * because mIsPreparing makes doAfterMediaPrepared seek to the saved position instead; errors
	 * are only logged.
	 */
	private void preparePlayer() {
		try {
			mIsPreparing = true;
			mMediaPlayer.reset();
			// An out-of-range target, such as 7 for a 5-song list, loads nothing, though
			// mMediaPlayer is still reset.
			if (mSongList.size() > 0 && mTempCurrentSongIndex <= mSongList.size() - 1) {
				mMediaPlayer
						.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer
						.setDataSource(mSongList.get(mTempCurrentSongIndex)
								.getAddress());

				mMediaPlayerGapless.reset();
				mMediaPlayerGapless
						.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare() blocks until the file is ready, so doAfterMediaPrepared can read the
				// duration and seek at once.
				mMediaPlayer.prepare();
				doAfterMediaPrepared(mMediaPlayer);
				if (mIsGapless) {
					setupNextPlayer(mMediaPlayerGapless);
					mMediaPlayer.setNextMediaPlayer(mMediaPlayerGapless);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Called every UPDATE_PLAYED_TIME ms by updateUIRunnable; the same intent object is reused
	 * with its extra overwritten.
	 */
	public void sendBroadCastTimePlayedData(int timePlayed) {
		mTimePlayedIntent.putExtra("broadcast_current_dur", timePlayed);
		sendBroadcast(mTimePlayedIntent);
	}

	public void sendBroadCastSongInfoData() {
		sendBroadcast(mSongIndexIntent);
	}

	/**
	 * Redraws all three widget sizes with the given play state; displayNotification and the pause
	 * and stop paths call it.
	 */
	public void updateWidget(boolean playing) {
		updateTinyWidget(playing);
		updateSmallWidget(playing);
		updateMediumWidget(playing);
	}

	/**
	 * Sets only the background, the play/pause icon and the click targets: the album image opens
	 * an activity and the button sends the play/pause command back to this service.
	 */
	private void updateTinyWidget(boolean playing) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout_tiny);

		SharedPreferences sp = getSharedPreferences("wstiny",
				Context.MODE_PRIVATE);

		int bgColor = sp.getInt("wstinybgc", 0);

		remoteViews.setInt(R.id.img_bg_widget_tiny, "setBackgroundColor",
				bgColor);

		ComponentName thisWidget = new ComponentName(getApplicationContext(),
				TinyWidgetProvider.class);

		if (playing) {
			remoteViews.setImageViewResource(R.id.widget_tiny_btn_play_pause,
					R.drawable.btn_notification_pause);
		} else {
			remoteViews.setImageViewResource(R.id.widget_tiny_btn_play_pause,
					R.drawable.btn_notification_play);
		}

		Intent i;
		if (mIsSkinReleased) {
			i = new Intent(this, WelcomeActivity.class);
			Log.e("displaywid tiny", "wel next");
		} else {
			i = new Intent(this, MainActivity.class);
			Log.e("displaywid tiny", "main next");
		}

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request codes keep PendingIntents apart because extras do not count when the system
		// matches intents; 5 is play/pause everywhere, while next, previous and close use their
		// own codes.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		remoteViews.setOnClickPendingIntent(R.id.widget_tiny_img_album, pi);

		Intent intentPlay = new Intent(this, PlayerService.class);
		intentPlay.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
		PendingIntent pPlay = PendingIntent.getService(this, 5, intentPlay, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_tiny_btn_play_pause,
				pPlay);

		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
				thisWidget, remoteViews);
	}

	/**
	 * Renders a line of text into a bitmap for the widgets. Its width is the screen width minus
	 * the image width, 20 px and the other views' width, each dp value converted to pixels; a 1080
	 * px screen with a 150 px image and 300 px of other views gives 610 px.
	 */
	private Bitmap convertFontToBitmap(int imgW, int h, int othersViewW,
			String text, boolean isBold, boolean isItalic, int color,
			float textSize) {
		Paint paint = new Paint();

		int imgPx = (int) Utils
				.convertDpToPixel(imgW, getApplicationContext());
		int width = (int) (getWindowWidth()
				- imgPx
				- 20f - Utils
				.convertDpToPixel(othersViewW, getApplicationContext()));
		int heightPx = (int) Utils.convertDpToPixel(h, getApplicationContext());

		Bitmap myBitmap = Bitmap.createBitmap(width, heightPx,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);

		Typeface tp;

		if (isBold && isItalic) {
			tp = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		} else if (isBold) {
			tp = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		} else if (isItalic) {
			tp = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
		} else {
			tp = Typeface.DEFAULT;
		}

		paint.setTypeface(tp);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// Text size goes through convertTextSize, so 18 at 320 dpi draws at 36 px.
		paint.setTextSize(convertTextSize(textSize));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setShadowLayer(2f, 0f, 0f, color);

		// Truncation is measured with a separate TextPaint sized 1.5 times the dp value, such as
		// 27 for 18, not with the drawing paint.
		TextPaint tpaint = new TextPaint();
		tpaint.setTextSize(1.5f * textSize);
		CharSequence cs = TextUtils.ellipsize(text, tpaint, width,
				TextUtils.TruncateAt.MARQUEE);
		// The baseline sits at (heightPx + 15) / 2 with integer division, such as 57 for a 100 px
		// bitmap, placing the text around the middle.
		myCanvas.drawText(cs, 0, cs.length(), 0f, 0f + ((heightPx + 15) / 2),
				paint);

		return myBitmap;
	}

	/**
	 * Scales by densityDpi / DENSITY_DEFAULT, which is 160: at 320 dpi, 18 becomes 36.
	 */
	private float convertTextSize(float dpVal) {
		return getApplicationContext().getResources()
				.getDisplayMetrics().densityDpi * dpVal / DisplayMetrics.DENSITY_DEFAULT;
	}

	private float getWindowWidth() {
		DisplayMetrics metrics = this.getApplicationContext().getResources()
				.getDisplayMetrics();

		return metrics.widthPixels;
	}

	/**
	 * The title falls back to the app name when the index is outside the list or the slot holds
	 * null.
	 */
	private void updateSmallWidget(boolean playing) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout_small);

		SharedPreferences sp = getSharedPreferences("wssmall",
				Context.MODE_PRIVATE);

		int mSmallBgColor = sp.getInt("wssmallbgc", 0xFFFFFF);
		remoteViews.setInt(R.id.img_bg_widget_small, "setBackgroundColor",
				mSmallBgColor);

		int mSmallTitleColor = sp.getInt("wssmalltc", 0xFF000000);
		boolean mSmallTitleBold = sp.getBoolean("wssmalltb", false);
		boolean mSmallTitleItalic = sp.getBoolean("wssmallti", false);

		ComponentName thisWidget = new ComponentName(getApplicationContext(),
				SmallWidgetProvider.class);

		String songTitle;

		if (mCurrentSongIndex >= 0 && mCurrentSongIndex < mSongList.size()) {
			Song s = mSongList.get(mCurrentSongIndex);
			if (s == null) {
				songTitle = getString(R.string.app_name);
			} else {
				songTitle = s.getTitle();
			}
		} else {
			songTitle = getString(R.string.app_name);
		}

		// A 50 dp image, 50 dp height and 100 dp for the other views leave the title strip the
		// rest of the screen width.
		remoteViews.setImageViewBitmap(R.id.widget_small_img_title,
				convertFontToBitmap(50, 50, 100, songTitle, mSmallTitleBold,
						mSmallTitleItalic, mSmallTitleColor, 18));

		remoteViews.setImageViewResource(R.id.widget_small_btn_next,
				R.drawable.btn_notification_next);

		if (playing) {
			remoteViews.setImageViewResource(R.id.widget_small_btn_play_pause,
					R.drawable.btn_notification_pause);
		} else {
			remoteViews.setImageViewResource(R.id.widget_small_btn_play_pause,
					R.drawable.btn_notification_play);
		}

		Intent i;
		if (mIsSkinReleased) {
			i = new Intent(this, WelcomeActivity.class);
		} else {
			i = new Intent(this, MainActivity.class);
		}

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		remoteViews.setOnClickPendingIntent(R.id.widget_small_img_album, pi);
		remoteViews.setOnClickPendingIntent(R.id.widget_small_img_title, pi);

		Intent intentPlay = new Intent(this, PlayerService.class);
		intentPlay.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
		PendingIntent pPlay = PendingIntent.getService(this, 5, intentPlay, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_small_btn_play_pause,
				pPlay);

		Intent intentNext = new Intent(this, PlayerService.class);
		intentNext.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_NEXT);
		PendingIntent pNext = PendingIntent.getService(this, 12, intentNext, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_small_btn_next, pNext);

		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
				thisWidget, remoteViews);
	}

	/**
	 * Adds the artist, a one-based position and album art when a skin is selected; otherwise the
	 * app icon is shown.
	 */
	private void updateMediumWidget(boolean playing) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout_medium);

		SharedPreferences sp = getSharedPreferences("wsmedium",
				Context.MODE_PRIVATE);

		int mMediumBgColor = sp.getInt("wsmediumbgc", 0xFFFFFF);
		remoteViews.setInt(R.id.img_bg_widget_medium, "setBackgroundColor",
				mMediumBgColor);

		int mMediumTitleColor = sp.getInt("wsmediumtc", 0xFF000000);
		boolean mMediumTitleBold = sp.getBoolean("wsmediumtb", false);
		boolean mMediumTitleItalic = sp.getBoolean("wsmediumti", false);

		int mMediumOthersColor = sp.getInt("wsmediumoc", 0xFF000000);
		boolean mMediumOthersBold = sp.getBoolean("wsmediumob", false);
		boolean mMediumOthersItalic = sp.getBoolean("wsmediumoi", false);

		ComponentName thisWidget = new ComponentName(getApplicationContext(),
				MediumWidgetProvider.class);

		String songTitle;
		String songArtist;
		Song s = null;

		if (mCurrentSongIndex >= 0 && mCurrentSongIndex < mSongList.size()) {
			s = mSongList.get(mCurrentSongIndex);
			if (s == null) {
				songTitle = getString(R.string.app_name);
				songArtist = getString(R.string.app_name);
			} else {
				songTitle = s.getTitle();
				songArtist = s.getArtist();
			}
		} else {
			songTitle = getString(R.string.app_name);
			songArtist = getString(R.string.app_name);
		}

		remoteViews.setImageViewBitmap(R.id.widget_medium_img_title,
				convertFontToBitmap(100, 25, 0, songTitle, mMediumTitleBold,
						mMediumTitleItalic, mMediumTitleColor, 20));

		remoteViews.setImageViewBitmap(R.id.widget_medium_img_others,
				convertFontToBitmap(100, 25, 0, songArtist, mMediumOthersBold,
						mMediumOthersItalic, mMediumOthersColor, 18));

		// One-based position over the list size: index 2 of 10 songs shows 3/10.
		remoteViews.setImageViewBitmap(R.id.widget_medium_img_index,
				convertFontToBitmap(100, 50, 0,
						(mCurrentSongIndex + 1) + "/" + mSongList.size(),
						mMediumOthersBold, mMediumOthersItalic,
						mMediumOthersColor, 35));

		remoteViews.setImageViewResource(R.id.widget_medium_btn_next,
				R.drawable.btn_notification_next);

		remoteViews.setImageViewResource(R.id.widget_medium_btn_prev,
				R.drawable.btn_notification_prev);

		if (ThemeManager.getSelectedSkin() == null) {
			remoteViews.setImageViewResource(R.id.widget_medium_img_album,
					R.drawable.laisim_icon);
		} else {
			// s stays null when the index is out of range, so the art helpers receive null in that
			// case.
			remoteViews.setImageViewBitmap(
					R.id.widget_medium_img_album,
					Utils.createCroppedBitmap(Utils.createSmallBitmap((s == null ? null
							: s.extractAlbumArt(getApplicationContext())))));
		}

		if (playing) {
			remoteViews.setImageViewResource(R.id.widget_medium_btn_play_pause,
					R.drawable.btn_notification_pause);
		} else {
			remoteViews.setImageViewResource(R.id.widget_medium_btn_play_pause,
					R.drawable.btn_notification_play);
		}

		Intent i;
		if (mIsSkinReleased) {
			i = new Intent(this, WelcomeActivity.class);
		} else {
			i = new Intent(this, MainActivity.class);
		}

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		remoteViews.setOnClickPendingIntent(R.id.widget_medium_img_album, pi);
		remoteViews.setOnClickPendingIntent(R.id.widget_layout_title, pi);

		Intent intentPlay = new Intent(this, PlayerService.class);
		intentPlay.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
		PendingIntent pPlay = PendingIntent.getService(this, 5, intentPlay, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_medium_btn_play_pause,
				pPlay);

		Intent intentNext = new Intent(this, PlayerService.class);
		intentNext.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_NEXT);
		PendingIntent pNext = PendingIntent.getService(this, 12, intentNext, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_medium_btn_next, pNext);

		Intent intentPrev = new Intent(this, PlayerService.class);
		intentPrev.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PREV);
		PendingIntent pPrev = PendingIntent.getService(this, 14, intentPrev, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_medium_btn_prev, pPrev);

		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(
				thisWidget, remoteViews);
	}

	/**
	 * Posts the foreground notification, then updates the widgets with the same state.
	 */
	public void displayNotification(boolean playing) {
		displayJellyBeanPlusNotification(playing);

		updateWidget(playing);
	}

	/**
	 * Buttons are wired on each call, but title, artist, index, art and icons are filled only when
	 * mCurrentSongIndex points into the list.
	 */
	private RemoteViews createJBPlusViews(boolean playing) {
		RemoteViews notificationView = new RemoteViews(getPackageName(),
				R.layout.notification_jb_plus_layout);

		Intent intentPlay = new Intent(this, PlayerService.class);
		intentPlay.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
		PendingIntent pPlay = PendingIntent.getService(this, 5, intentPlay, 0);
		notificationView.setOnClickPendingIntent(
				R.id.notification_jb_btn_play_pause, pPlay);

		Intent intentPrev = new Intent(this, PlayerService.class);
		intentPrev.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PREV);
		PendingIntent pPrev = PendingIntent.getService(this, 6, intentPrev, 0);
		notificationView.setOnClickPendingIntent(R.id.notification_jb_btn_prev,
				pPrev);

		Intent intentNext = new Intent(this, PlayerService.class);
		intentNext.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_NEXT);
		PendingIntent pNext = PendingIntent.getService(this, 8, intentNext, 0);
		notificationView.setOnClickPendingIntent(R.id.notification_jb_btn_next,
				pNext);

		Intent intentClose = new Intent(this, PlayerService.class);
		intentClose.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_CLOSE);
		PendingIntent pClose = PendingIntent.getService(this, 10, intentClose,
				0);
		notificationView.setOnClickPendingIntent(
				R.id.notification_jb_btn_close, pClose);

		if (mCurrentSongIndex >= 0
				&& mCurrentSongIndex <= mSongList.size() - 1) {
			Song s = mSongList.get(mCurrentSongIndex);
			notificationView.setTextViewText(R.id.notification_jb_title,
					s.getTitle());
			notificationView.setTextViewText(R.id.notification_jb_artist,
					s.getArtist());
			notificationView.setTextViewText(R.id.notification_jb_index, String
					.format("%s/%s", (mCurrentSongIndex + 1) + "", mSongList
							.size() + ""));

			if (ThemeManager.getSelectedSkin() == null) {
				notificationView.setImageViewResource(
						R.id.notification_jb_img_album, R.drawable.laisim_icon);
			} else {
				notificationView
						.setImageViewBitmap(
								R.id.notification_jb_img_album,
								Utils.createCroppedBitmap(Utils
										.createSmallBitmap(s
												.extractAlbumArt(getApplicationContext()))));
			}

			notificationView.setImageViewResource(R.id.notification_jb_btn_next,
					R.drawable.btn_notification_next);

			notificationView.setImageViewResource(R.id.notification_jb_btn_prev,
					R.drawable.btn_notification_prev);

			if (playing) {
				notificationView.setImageViewResource(
						R.id.notification_jb_btn_play_pause,
						R.drawable.btn_notification_pause);
			} else {
				notificationView.setImageViewResource(
						R.id.notification_jb_btn_play_pause,
						R.drawable.btn_notification_play);
			}

			notificationView.setImageViewResource(R.id.notification_jb_btn_close,
					R.drawable.btn_notification_close);
		}

		return notificationView;
	}

	/**
	 * Builds an ongoing notification, swaps in the compact layout as contentView and the expanded
	 * one as bigContentView, and posts it under mNotificationId; startForeground with that id ties
	 * the service's foreground state to it.
	 */
	private void displayJellyBeanPlusNotification(boolean playing) {
		Intent i;
		if (mIsSkinReleased) {
			i = new Intent(this, WelcomeActivity.class);
		} else {
			i = new Intent(this, MainActivity.class);
		}

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());
		builder.setSmallIcon(R.drawable.laisim_icon);
		builder.setOngoing(true);

		Notification notification = builder.build();
		BitmapFactory.decodeResource(getResources(), R.drawable.bg_shadow);

		notification.bigContentView = createJBPlusViews(playing);
		notification.contentView = createICSViews(playing);

		notification.contentIntent = pi;
		notification.priority = Notification.PRIORITY_MAX;

		mNotificationManager.notify(mNotificationId, notification);
		startForeground(mNotificationId, notification);
	}

	/**
	 * Compact layout with only play/pause and close; close pauses and removes the notification.
	 */
	private RemoteViews createICSViews(boolean playing) {
		RemoteViews notificationView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);

		Intent intentPlay = new Intent(this, PlayerService.class);
		intentPlay.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE);
		PendingIntent pPlay = PendingIntent.getService(this, 5, intentPlay, 0);
		notificationView.setOnClickPendingIntent(
				R.id.notification_btn_play_pause, pPlay);

		Intent intentClose = new Intent(this, PlayerService.class);
		intentClose.putExtra(INTENT_SERVICE_COMMAND,
				SERVICE_COMMAND_NOTIFICATION_CLOSE);
		PendingIntent pClose = PendingIntent.getService(this, 10, intentClose,
				0);
		notificationView.setOnClickPendingIntent(R.id.notification_btn_close,
				pClose);

		if (mCurrentSongIndex >= 0
				&& mCurrentSongIndex <= mSongList.size() - 1) {
			Song s = mSongList.get(mCurrentSongIndex);
			notificationView.setTextViewText(R.id.notification_title,
					s.getTitle());
			notificationView.setTextViewText(R.id.notification_artist,
					s.getArtist());

			if (ThemeManager.getSelectedSkin() == null) {
				notificationView.setImageViewResource(
						R.id.notification_img_album, R.drawable.laisim_icon);
			} else {
				notificationView
						.setImageViewBitmap(
								R.id.notification_img_album,
								Utils.createCroppedBitmap(Utils
										.createSmallBitmap(s
												.extractAlbumArt(getApplicationContext()))));
			}

			if (playing) {
				notificationView.setImageViewResource(
						R.id.notification_btn_play_pause,
						R.drawable.btn_notification_pause);
			} else {
				notificationView.setImageViewResource(
						R.id.notification_btn_play_pause,
						R.drawable.btn_notification_play);
			}

			notificationView.setImageViewResource(R.id.notification_btn_close,
					R.drawable.btn_notification_close);
		}

		return notificationView;
	}

	/**
	 * Chooses the next index after a track ends and returns false when playback should stop. Under
	 * NONE without shuffle, index 4 of 5 songs becomes 5, is put back to 4, the notification is
	 * removed, widgets show stopped, and false is returned; REPEAT_ALL wraps to 0; REPEAT_ONE
	 * keeps the index so the same song plays again.
	 */
	private boolean doWhenMediaCompleted(MediaPlayer mp) {
		isMediaCompelete = true;
		displayNotification(false);

		PowerManager pm = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock keeps the CPU running while the next track is set up with the screen off.
		if (!pm.isScreenOn()) {

			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"PlayerWakeLock");
			mWakeLock.acquire();
		}

		switch (mRepeatMode) {
		case NONE:
			// A random next index cannot use the preloaded sequential song, so gapless is turned
			// off and saved; with one song the index is 0.
			if (mIsShuffle) {
				int randIndex = 0;
				if (mSongList.size() > 1) {
					randIndex = new Random().nextInt(mSongList.size());
				}
				mCurrentSongIndex = randIndex;

				mIsGapless = false;
				saveGaplessSetting();

			} else {
				mCurrentSongIndex++;
				if (mCurrentSongIndex >= mSongList.size()) {
					mCurrentSongIndex = mSongList.size() - 1;
					sendBroadcast(mStopSongIntent);

					stopForeground(true);
					mNotificationManager.cancelAll();

					updateWidget(false);
					if (mWakeLock != null && mWakeLock.isHeld()) {
						mWakeLock.release();
					}
					return false;
				}
			}
			break;
		case REPEAT_ONE:
			// Repeat-one switches shuffle off and drops gapless, so onCompletion replays the same
			// index through play().
			if (mIsShuffle) {
				mIsShuffle = false;
			}

			mIsGapless = false;
			saveGaplessSetting();

			break;
		case REPEAT_ALL:
			if (mIsShuffle) {
				int randIndex = 0;
				if (mSongList.size() > 1) {
					randIndex = new Random().nextInt(mSongList.size());
				}
				mCurrentSongIndex = randIndex;

				mIsGapless = false;
				saveGaplessSetting();

			} else {
				mCurrentSongIndex++;
				if (mCurrentSongIndex >= mSongList.size()) {
					mCurrentSongIndex = 0;
				}
			}
			break;
		}

		mTempCurrentSongIndex = mCurrentSongIndex;

		return true;
	}

	/**
	 * Writes mIsGapless under augl in aus, the key loadConfig and the settings receiver read, so
	 * the change survives a restart; commit writes synchronously.
	 */
	private void saveGaplessSetting() {
		SharedPreferences sp = getSharedPreferences("aus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("augl", mIsGapless);
		editor.commit();
	}

	/**
	 * In gapless mode the chained player has already started the next song, so the finished player
	 * is loaded with the song after it and the roles swap. With A, B, C and A ending on
	 * mMediaPlayer, B plays on mMediaPlayerGapless, the index becomes 1, and mMediaPlayer gets C
	 * chained behind it. Without gapless any chain is cleared and play() loads the new index.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (doWhenMediaCompleted(mp)) {
			if (mp.equals(mMediaPlayer)) {
				if (mIsGapless) {
					setupNextPlayer(mMediaPlayer);
					try {
						mMediaPlayerGapless.setNextMediaPlayer(mMediaPlayer);
					} catch (Exception ie) {
						ie.printStackTrace();
					}
					mMediaPlayerCurrent = mMediaPlayerGapless;
				}
			} else {
				if (mIsGapless) {
					setupNextPlayer(mMediaPlayerGapless);
					try {
						mMediaPlayer.setNextMediaPlayer(mMediaPlayerGapless);
					} catch (Exception ie) {
						ie.printStackTrace();
					}
					mMediaPlayerCurrent = mMediaPlayer;
				}
			}

			if (!mIsGapless) {
				try {
					mMediaPlayerCurrent.setNextMediaPlayer(null);
				} catch (Exception e) {
				}

				if (mRepeatMode != RepeatMode.NONE
						|| mCurrentSongIndex <= mSongList.size() - 1) {
					play();
				}
			} else {
				// The new song started without passing through doAfterMediaPrepared, so
				// notification, lock screen, session id, duration and progress updates are
				// refreshed here.
				displayNotification(true);
				saveLockScreenSetting(true);

				audioSessionId = mMediaPlayerCurrent.getAudioSessionId();
				sendBroadcast(mStopSongIntent);
				mCurrentSongDuration = mMediaPlayerCurrent.getDuration();
				sendBroadCastSongInfoData();
				mHandle.post(updateUIRunnable);
			}

			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	/**
	 * Resets both players, clamps the target into the list (-3 becomes 0, 9 of 5 songs becomes 4),
	 * prepares it synchronously and hands it to doAfterMediaPrepared, which starts it because
	 * mIsPreparing is cleared; an empty list only resets.
	 */
	@SuppressLint("NewApi")
	public void play() {
		mMediaPlayer.reset();
		mMediaPlayerGapless.reset();
		mIsPreparing = false;

		try {
			if (mSongList.size() > 0) {
				if (mTempCurrentSongIndex < 0) {
					mTempCurrentSongIndex = 0;
				} else if (mTempCurrentSongIndex > mSongList.size() - 1) {
					mTempCurrentSongIndex = mSongList.size() - 1;
				}

				mIsPlayEnd = false;
				mMediaPlayer
						.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer
						.setDataSource(mSongList.get(mTempCurrentSongIndex)
								.getAddress());

				// Committed before prepare so getCurrentSong, used by doAfterMediaPrepared for the
				// effect id, already returns the new song.
				mCurrentSongIndex = mTempCurrentSongIndex;
				mMediaPlayer.prepare();

				if (getCurrentSong() != null) {
					getCurrentSong().updatePlayeTime();
				}
				doAfterMediaPrepared(mMediaPlayer);

				if (mIsGapless) {
					setupNextPlayer(mMediaPlayerGapless);
					mMediaPlayer.setNextMediaPlayer(mMediaPlayerGapless);
				}
			}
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

	/**
	 * With fading on, the current song fades out and mFadeOutRunnable calls play() at zero volume;
	 * otherwise it plays at once.
	 */
	public void play(int index) {
		mIsPreparing = false;
		mTempCurrentSongIndex = index;
		if (mIsSoundFading) {
			fadeOut(true);
		} else {
			play();
		}
	}

	/**
	 * An id not in the list gives -1, which play() clamps to 0.
	 */
	public void playBySongId(int songId) {
		mTempCurrentSongIndex = getSongIndexById(songId);
		if (mIsSoundFading) {
			fadeOut(true);
		} else {
			play(mTempCurrentSongIndex);
		}
	}

	/**
	 * Unlike pause(false), stop also leaves the foreground state and removes the notification;
	 * headphone unplugging uses it.
	 */
	public void stop() {
		if (mIsSoundFading) {
			fadeOut(false);
		}

		// paused, not stopped, so that start() can resume it
		mMediaPlayerCurrent.pause();

		saveLockScreenSetting(false);

		mHandle.removeCallbacks(updateUIRunnable);
		sendBroadcast(mStopSongIntent);

		stopForeground(true);
		mNotificationManager.cancelAll();

		updateWidget(false);
	}

	/**
	 * With fading, the actual pause happens when the fade-out reaches zero; cancelNoti true also
	 * removes the notification and foreground state, as the close button does.
	 */
	public void pause(boolean cancelNoti) {
		if (mIsSoundFading) {
			fadeOut(false);
		} else {
			mMediaPlayerCurrent.pause();
			sendBroadcast(mStopSongIntent);
		}

		saveLockScreenSetting(false);

		mHandle.removeCallbacks(updateUIRunnable);

		if (cancelNoti) {
			stopForeground(true);
			mNotificationManager.cancelAll();
		}

		updateWidget(false);
	}

	/**
	 * Resumes the current player where it was paused, fading from silence when enabled, and
	 * restarts progress broadcasts and the notification.
	 */
	public void start() {
		if (mIsSoundFading) {
			fadeIn();
		} else {
			mMediaPlayerCurrent.start();
			sendBroadcast(mStopSongIntent);
		}

		saveLockScreenSetting(true);

		mHandle.post(updateUIRunnable);
		displayNotification(true);
	}

	/**
	 * Shuffle may pick any index including the current one; sequential play wraps past the end, so
	 * 4 in a 5-song list goes to 0.
	 */
	public void playNext() {
		if (mIsShuffle) {
			int randIndex = 0;
			if (mSongList.size() > 1) {
				randIndex = new Random().nextInt(mSongList.size());
			}
			mTempCurrentSongIndex = randIndex;
		} else {
			mTempCurrentSongIndex++;
		}
		if (mTempCurrentSongIndex > mSongList.size() - 1) {
			mTempCurrentSongIndex = 0;
		}

		if (mIsSoundFading) {
			fadeOut(true);
		} else {
			play();
		}
	}

	/**
	 * Sequential play stops at the first song instead of wrapping: 0 goes to -1 and is clamped
	 * back to 0.
	 */
	public void playPrevious() {
		if (mIsShuffle) {
			int randIndex = 0;
			if (mSongList.size() > 1) {
				randIndex = new Random().nextInt(mSongList.size());
			}
			mTempCurrentSongIndex = randIndex;
		} else {
			mTempCurrentSongIndex--;
		}
		if (mTempCurrentSongIndex < 0) {
			mTempCurrentSongIndex = 0;
		}

		if (mIsSoundFading) {
			fadeOut(true);
		} else {
			play();
		}
	}

	/**
	 * Moves relative to the current position only while playing, so 30000 ms plus 10000 seeks to
	 * 40000.
	 */
	public void playForward(int time) {
		if (isPlaying()) {
			int dur = mMediaPlayerCurrent.getCurrentPosition();
			mMediaPlayerCurrent.seekTo(dur + time);
		}
	}

	public void playBackward(int time) {
		if (isPlaying()) {
			int dur = mMediaPlayerCurrent.getCurrentPosition();
			mMediaPlayerCurrent.seekTo(dur - time);
		}
	}

	/**
	 * Seeks even while paused.
	 */
	public void playTo(int pos) {
		mMediaPlayerCurrent.seekTo(pos);
	}

	/**
	 * Clears the list, indices and duration, removes the notification, shows widgets as stopped
	 * and saves a config with no playing song through ConfigSaverTask; stopService also ends the
	 * service.
	 */
	public void resetLaisim(boolean stopService) {
		mMediaPlayerCurrent.reset();
		mCurrentSongIndex = -1;
		mCurrentSongDuration = 0;

		mSongList.clear();
		mTempCurrentSongIndex = -1;

		mNotificationManager.cancelAll();
		updateWidget(false);

		mHandle.removeCallbacks(updateUIRunnable);
		sendBroadCastSongInfoData();

		isServiceStartedByMainActivity = false;

		LaisimConfig.currentDuration = 0;
		LaisimConfig.playingSongId = -1;
		LaisimConfig.playingSongIndex = 0;

		new ConfigSaverTask(getApplicationContext()).execute();

		if (stopService) {
			stopSelf();
		}
	}

	/**
	 * Sets both indices to the given position and prepares that song without starting it, at the
	 * saved position.
	 */
	public void updateSongWhenRemove(int index) {
		mTempCurrentSongIndex = index;
		mCurrentSongIndex = mTempCurrentSongIndex;
		preparePlayer();
	}

	public boolean isPlaying() {
		boolean playing = false;
		try {
			if (mMediaPlayerCurrent != null) {
				playing = mMediaPlayerCurrent.isPlaying();
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
		return playing;
	}

	public boolean isPlaylistChanged() {
		boolean changed = mIsPlaylistChanged;
		mIsPlaylistChanged = false;
		return changed;
	}

	public boolean isSongChanged() {
		boolean changed = mIsNeedToChangedSong;
		mIsNeedToChangedSong = false;
		return changed;
	}

	public boolean isFading() {
		return mIsInFading || mIsOutFading;
	}

	public void resetAndPlay(int index) {
		play(index);
	}

	/**
	 * Unlike resetLaisim, leaves both indices at 0 and does not touch widgets, progress updates or
	 * the saved config.
	 */
	public void resetLaisimWhenScanSong() {
		mMediaPlayerCurrent.reset();
		mCurrentSongIndex = 0;
		mTempCurrentSongIndex = 0;
		mSongList.clear();
		mCurrentSongDuration = 0;

		mNotificationManager.cancelAll();

	}

	/**
	 * Applies to the current player only; a preloaded gapless player keeps mVolume when it takes
	 * over.
	 */
	public void setVolume(float left, float right) {
		mMediaPlayerCurrent.setVolume(left, right);
	}

	/**
	 * Copies into the existing list, so references from getSongList see the new songs.
	 */
	public void setPlaylist(List<Song> songs) {
		mSongList.clear();
		mSongList.addAll(songs);

		mIsNeedUpdateAlbumArt = true;
	}

	/**
	 * Returns the live list, not a copy; changes by the caller affect playback.
	 */
	public List<Song> getSongList() {
		return mSongList;
	}

	public void notifyPlaylistChanged() {
		mIsPlaylistChanged = true;
	}

	/**
	 * Null for an empty list or an index outside it, such as -1 after a reset.
	 */
	public Song getCurrentSong() {
		return mSongList != null && mSongList.size() > 0
				&& mCurrentSongIndex >= 0
				&& mCurrentSongIndex <= mSongList.size() - 1 ? mSongList
				.get(mCurrentSongIndex) : null;
	}

	/**
	 * Linear search returning the first position with the id, or -1.
	 */
	private int getSongIndexById(int id) {
		int re = -1;
		int i = 0;
		for (i = 0; i < mSongList.size(); i++) {
			if (id == mSongList.get(i).getId()) {
				re = i;
				break;
			}
		}
		return re;
	}

	public int getCurrentSongDuration() {
		return mCurrentSongDuration;
	}

	public int getCurrentSongPlayedTime() {
		int i = 0;

		try {
			i = mMediaPlayerCurrent.getCurrentPosition();
		} catch (IllegalStateException e) {
			i = 0;
		}

		return i;
	}

	public void setSavedCurrentDuration(int cur) {
		mSavedCurrentDuration = cur;
	}

	public int getSavedCurrentDuration() {
		return mSavedCurrentDuration;
	}

	/**
	 * Returns -1 for an empty list regardless of the stored index.
	 */
	public int getCurrentSongIndex() {
		return mSongList.size() <= 0 ? -1 : mCurrentSongIndex;
	}

	/**
	 * Sets the target and the committed index together without loading anything.
	 */
	public void setCurrentSongIndex(int index) {
		mTempCurrentSongIndex = index;
		mCurrentSongIndex = mTempCurrentSongIndex;
	}

	public void setSkinChanged(boolean val) {
		mIsSkinChanged = val;
	}

	public boolean isSkinChanged() {
		return mIsSkinChanged;
	}

	public void setNeedUpdateAlbumArt(boolean val) {
		mIsNeedUpdateAlbumArt = val;
	}

	public boolean isNeedUpdateAlbumArt() {
		return mIsNeedUpdateAlbumArt;
	}

	public boolean IsShuffle() {
		return mIsShuffle;
	}

	public void setShuffle(boolean shuffle) {
		mIsShuffle = shuffle;
	}

	public void setRepeatMode(RepeatMode mode) {
		mRepeatMode = mode;
	}

	/**
	 * Replaces a null mode, which setRepeatMode accepts, with NONE.
	 */
	public RepeatMode getRepeatMode() {
		if (mRepeatMode == null) {
			mRepeatMode = RepeatMode.NONE;
		}
		return mRepeatMode;
	}

	public void setFavorite(boolean fav) {
		if (getCurrentSong() != null) {
			getCurrentSong().setFavorite(fav);
		}
	}

	public boolean isSongFavorite() {
		return getCurrentSong() != null ? getCurrentSong().isFavorite() : false;
	}

	public int getAudioSessionId() {
		return mMediaPlayerCurrent != null ? mMediaPlayerCurrent
				.getAudioSessionId() : -1;
	}

	/**
	 * Returns -1 for an empty list; otherwise reads the song at mCurrentSongIndex.
	 */
	public int getCurrentSongEffectId() {
		return mSongList != null && mSongList.size() > 0 ? mSongList.get(
				mCurrentSongIndex).getEffectId() : -1;
	}

	public List<Integer> getSongIds() {
		List<Integer> re = new ArrayList<Integer>();

		if (mSongList != null) {
			for (Song s : mSongList) {
				re.add(s.getId());
			}
		}

		return re;
	}

	/**
	 * Updates every song with the id, including duplicates.
	 */
	public void updateEffectIdForSong(int songId, int efId) {
		for (Song s : mSongList) {
			if (songId == s.getId()) {
				s.setEffectId(efId);
			}
		}
	}

	/**
	 * Stops at the first match per id, so with duplicate ids only the first copy changes.
	 */
	public void updateEffectIdForSongs(List<Integer> songIds, int efId) {
		for (Integer sI : songIds) {
			for (Song s : mSongList) {
				if (sI.equals(s.getId())) {
					s.setEffectId(efId);
					break;
				}
			}
		}
	}

	/**
	 * The player in use right now; in gapless mode it changes after each track.
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayerCurrent;
	}

	public boolean isEqEnabled() {
		return mIsSoundEqualizer;
	}

	public void setEqEnabled(boolean eq) {
		mIsSoundEqualizer = eq;
	}

	public boolean isBassboostEnabled() {
		return mIsSoundBassBooster;
	}

	public void setBassboostEnabled(boolean bass) {
		mIsSoundBassBooster = bass;
	}

	public void notifySkinReleased(boolean val) {
		mIsSkinReleased = val;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("Service", "Unbind Called");
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		sendBroadcast(mSongIndexIntent);
	}

	/**
	 * Undoes each onCreate registration, saves position and settings, releases both players and
	 * the audio effect, and writes icl as false so the next onCreate starts in start-alone mode.
	 */
	@Override
	public void onDestroy() {
		Log.d("Service", "Destroy Called");
		super.onDestroy();

		if (mBroadcastPlaylistChanged != null) {
			unregisterReceiver(mBroadcastPlaylistChanged);
		}
		if (mBroadcastSettingChanged != null) {
			unregisterReceiver(mBroadcastSettingChanged);
		}
		if (mBroadcastSkinChanged != null) {
			unregisterReceiver(mBroadcastSkinChanged);
		}
		if (mBroadcastHeadPhonePlugged != null) {
			unregisterReceiver(mBroadcastHeadPhonePlugged);
		}

		if (mBroadcastLockScreenChanged != null) {
			unregisterReceiver(mBroadcastLockScreenChanged);
		}

		if (mMediaButtonCpn != null) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.unregisterMediaButtonEventReceiver(mMediaButtonCpn);
		}

		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

		if (mLockScreenBroadcastReceiver != null) {
			unregisterReceiver(mLockScreenBroadcastReceiver);
		}

		// Hands the lock screen back while still playing, before the players are released.
		if (isPlaying()) {
			saveLockScreenSetting(false);
		}

		updateWidget(false);

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}

		isServiceStartedByMainActivity = false;
		mHandle.removeCallbacks(updateUIRunnable);
		savePlayerSetting();
		mNotificationManager.cancelAll();
		AudioEffectManager.release();
		mIsSkinReleased = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		if (mMediaPlayerGapless != null) {
			mMediaPlayerGapless.release();
		}
		if (mNotificationReceiver != null) {
			unregisterReceiver(mNotificationReceiver);
		}

		SharedPreferences sp = getSharedPreferences("cfn",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("icl", false);
		ed.commit();

		DataBaseAccess.closeDatabase();
	}

	/**
	 * Copies shuffle, repeat, index, position and song id into LaisimConfig and saves them with
	 * ConfigSaverTask; nothing is saved when the list is empty or no current song exists.
	 */
	public void savePlayerSetting() {

		if (mSongList != null && mSongList.size() > 0 && getCurrentSong() != null) {
			LaisimConfig.isShuffle = IsShuffle();
			LaisimConfig.repeatMode = getRepeatMode();
			LaisimConfig.playingSongIndex = mCurrentSongIndex;

			if (mCurrentSongIndex >= 0 && getCurrentSong() != null) {
				LaisimConfig.currentDuration = mMediaPlayerCurrent
						.getCurrentPosition();

				LaisimConfig.playingSongId = getCurrentSong().getId();
			} else {
				LaisimConfig.currentDuration = 0;
				LaisimConfig.playingSongId = -1;
			}

			new ConfigSaverTask(getApplicationContext()).execute();
		}
	}

	/**
	 * Records whether the player's lock screen should show, then applies the matching keyguard
	 * state.
	 */
	private void saveLockScreenSetting(boolean isShow) {
		SharedPreferences sp = getSharedPreferences("loscs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("loscssl", isShow);
		ed.commit();

		disableSystemLockScreen(isShow);
	}

	/**
	 * The system keyguard is disabled only when both disable and loscull are true; every other
	 * case re-enables it.
	 */
	private void disableSystemLockScreen(boolean disable) {
		SharedPreferences sp = getSharedPreferences("loscs",
				Context.MODE_PRIVATE);
		boolean useLaisimLock = sp.getBoolean("loscull", true);

		if (useLaisimLock) {
			if (disable) {
				keyguardLock.disableKeyguard();
			} else {
				keyguardLock.reenableKeyguard();
			}
		} else {
			keyguardLock.reenableKeyguard();
		}
	}

	/**
	 * Copies the values loadConfig placed in LaisimConfig into the service and rereads the fade
	 * preferences.
	 */
	private void applyPlayerSetting() {
		setCurrentSongIndex(LaisimConfig.playingSongIndex);
		setRepeatMode(LaisimConfig.repeatMode);
		setShuffle(LaisimConfig.isShuffle);
		setSavedCurrentDuration(LaisimConfig.currentDuration);

		SharedPreferences sp = getSharedPreferences("aus",
				Context.MODE_PRIVATE);
		mIsSoundFading = sp.getBoolean("auifio", true);
		mFadeTime = sp.getInt("auft", 1000);
	}

	/**
	 * Reads every song and writes 2 to lpli and 0 to lpsi in llssp.
	 */
	private List<Song> loadSongListFromDB() {
		List<Song> songs = new ArrayList<Song>();
		mDatabase = DataBaseAccess.getInstance(getApplicationContext());
		songs = mDatabase.getAllSong();

		SharedPreferences sP = getSharedPreferences("llssp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sP.edit();
		ed.putInt("lpli", 2);
		ed.putInt("lpsi", 0);
		ed.commit();

		return songs;
	}

	/**
	 * Uses the saved playing list, or the whole library when that is null or empty.
	 */
	private List<Song> loadPlayingSongListFromDB() {
		List<Song> songs = new ArrayList<Song>();
		mDatabase = DataBaseAccess.getInstance(getApplicationContext());
		songs = mDatabase.getSavedPlayingSong();
		if (songs == null || songs.size() <= 0) {
			songs = loadSongListFromDB();
		}

		return songs;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("Media", "Errrrrrrrrrrr");
		return false;
	}

	/**
	 * cfrp maps 0 to NONE, 1 to REPEAT_ONE and any other number, such as 2, to REPEAT_ALL; missing
	 * keys default to off or 0.
	 */
	private void loadConfig() {
		Log.d("Service", "Load config called");

		SharedPreferences sp = getSharedPreferences("cfn",
				Context.MODE_PRIVATE);
		LaisimConfig.isEqEnable = sp.getBoolean("cfeq", false);
		LaisimConfig.isBassEnable = sp.getBoolean("cfb", false);
		LaisimConfig.isShuffle = sp.getBoolean("sfs", false);

		int repeat = sp.getInt("cfrp", 0);
		LaisimConfig.repeatMode = repeat == 0 ? RepeatMode.NONE : repeat == 1 ? RepeatMode.REPEAT_ONE : RepeatMode.REPEAT_ALL;
		LaisimConfig.playingSongId = sp.getInt("cfpsid", 0);
		LaisimConfig.playingSongIndex = sp.getInt("cfpsi", 0);
		LaisimConfig.currentDuration = sp.getInt("cfcd", 0);

		SharedPreferences sp2 = getSharedPreferences("aus",
				Context.MODE_PRIVATE);
		mIsGapless = sp2.getBoolean("augl", false);
	}

	/**
	 * Preloads the song after mCurrentSongIndex into the given player at mVolume; index 4 of 5
	 * wraps to 0 under repeat, but under NONE the player is left reset and empty so nothing
	 * follows the last song.
	 */
	private void setupNextPlayer(MediaPlayer mp) {
		mp.reset();

		try {
			int nextIn = mCurrentSongIndex + 1;
			if (nextIn >= mSongList.size()) {
				nextIn = 0;
				if (mRepeatMode == RepeatMode.NONE) {
					mIsPlayEnd = true;
					return;
				}
			}

			mp.setDataSource(mSongList.get(nextIn).getAddress());
			mp.prepare();
			mp.setVolume(mVolume, mVolume);

			mIsGaplessReady = true;
		} catch (IllegalArgumentException e) {
			mIsGaplessReady = false;
			e.printStackTrace();
		} catch (SecurityException e) {
			mIsGaplessReady = false;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			mIsGaplessReady = false;
			e.printStackTrace();
		} catch (IOException e) {
			mIsGaplessReady = false;
			e.printStackTrace();
		}
	}

	private float mFadeInVolume;
	/**
	 * Raises the volume by mVolume * 10 / mFadeTime every 10 ms, 0.01 per step at 1000 ms; at full
	 * it restores the effect's balance volumes rather than mVolume and resets its counter for the
	 * next fade.
	 */
	private Runnable mFadeInRunnable = new Runnable() {
		@Override
		public void run() {
			mIsInFading = true;
			mFadeInVolume += mVolume * 10f / mFadeTime;
			if (mFadeInVolume >= mVolume) {
				mFadeInHandler.removeCallbacks(mFadeInRunnable);
				mFadeInVolume = 0;

				mMediaPlayerCurrent.setVolume(mBalanceLeft, mBalanceRight);
				mIsInFading = false;
			} else {
				mMediaPlayerCurrent.setVolume(mFadeInVolume, mFadeInVolume);
				mFadeInHandler.postDelayed(mFadeInRunnable, 10);
			}
		}
	};

	/**
	 * Field handlers are built while the service is constructed, so they post to that thread.
	 */
	private Handler mFadeInHandler = new Handler();

	/**
	 * Cancels a running fade-out and resets its volume to full so the next one starts from the
	 * top, then starts the player muted and steps it up; a call during a fade-in is ignored.
	 */
	public void fadeIn() {
		if (!mIsInFading) {
			if (mIsOutFading) {
				mFadeOutHandler.removeCallbacks(mFadeOutRunnable);
				mIsOutFading = false;
				mFadeOutVolume = mVolume;
			}

			mMediaPlayerCurrent.setVolume(0, 0);
			mMediaPlayerCurrent.start();
			sendBroadcast(mStopSongIntent);
			mFadeInHandler.post(mFadeInRunnable);
		}
	}

	/**
	 * Initialized after mVolume in field order, so it starts at 1.0.
	 */
	private float mFadeOutVolume = mVolume;
	/**
	 * Lowers the volume by the same step; at zero it pauses, resets to full for the next fade, and
	 * either plays the target index or broadcasts the stop.
	 */
	private Runnable mFadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			mFadeOutVolume -= mVolume * 10f / mFadeTime;
			if (mFadeOutVolume <= 0) {

				mFadeOutVolume = mVolume;
				mFadeOutHandler.removeCallbacks(mFadeOutRunnable);
				if (mMediaPlayerCurrent.isPlaying()) {
					mMediaPlayerCurrent.pause();
				}

				if (mIsPlayAfterFadeOut) {
					play();
				} else {
					sendBroadcast(mStopSongIntent);
				}

				mIsOutFading = false;
			} else {
				mMediaPlayerCurrent.setVolume(mFadeOutVolume, mFadeOutVolume);
				mFadeOutHandler.postDelayed(mFadeOutRunnable, 10);
			}
		}
	};

	private Handler mFadeOutHandler = new Handler();

	/**
	 * playAfter is stored even while a fade-out runs, so the last caller decides what happens at
	 * its end; a running fade-in is cancelled first.
	 */
	public void fadeOut(boolean playAfter) {
		mIsPlayAfterFadeOut = playAfter;
		if (!mIsOutFading) {
			if (mIsInFading) {
				mFadeInHandler.removeCallbacks(mFadeInRunnable);
				mIsInFading = false;
				mFadeInVolume = 0;
			}

			mIsOutFading = true;
			mFadeOutHandler.post(mFadeOutRunnable);
		}
	}

	/**
	 * Broadcasts the position every 250 ms and stops reposting once playback stops.
	 */
	private Runnable updateUIRunnable = new Runnable() {

		@Override
		public void run() {
			if (isPlaying()) {
				sendBroadCastTimePlayedData(mMediaPlayerCurrent
						.getCurrentPosition());
				mHandle.postDelayed(updateUIRunnable, UPDATE_PLAYED_TIME);
			}
		}
	};

	@Override
	public void onTaskRemoved(Intent rootIntent) {

	}

	/**
	 * Makes the prepared player current, loads the current song's effect and derives channel
	 * volumes from its balance and volume. Balance 30 gives left 1 and right 0.6, balance 80 gives
	 * right 1 and left 0.4, and volume 500 then halves both. The steps that follow run only when
	 * an effect is loaded.
	 */
	private void doAfterMediaPrepared(MediaPlayer mp) {
		if (mp != null) {
			mMediaPlayerCurrent = mp;
			isMediaCompelete = false;

			AudioEffectManager.loadEffect(getApplicationContext(),
					getCurrentSong().getEffectId());

			AudioEffect ae = AudioEffectManager.getCurrentAudioEffect();

			if (ae != null) {
				if (ae.getBalance() <= 50) {
					mBalanceLeft = 1;
					mBalanceRight = (ae.getBalance() * 2) / 100f;
				} else {
					mBalanceRight = 1;
					mBalanceLeft = ((100 - ae.getBalance()) * 2) / 100f;
				}
				mBalanceLeft *= ae.getVolume() / 1000f;
				mBalanceRight *= ae.getVolume() / 1000f;

				mp.setVolume(mBalanceLeft, mBalanceRight);

				// A restore from preparePlayer seeks to the saved position and stays paused unless
				// a start-alone play/pause is pending.
				if (mIsPreparing) {
					mp.seekTo(mSavedCurrentDuration);
					mIsPreparing = false;

					Log.i("Laisim", "Is prepared by do when after: " + mIsPreparing);

					if (mIsStartAlone) {
						mIsStartAlone = false;
						if (mShouldPlayWhenStartAlone) {
							mShouldPlayWhenStartAlone = false;
							mp.start();
							displayNotification(true);
							saveLockScreenSetting(true);
						}
					}
				} else {
					// A normal play starts here, fading in when enabled.
					if (mIsSoundFading) {
						fadeIn();
					} else {
						mp.start();
					}

					displayNotification(true);
					saveLockScreenSetting(true);
				}

				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}

				// The new player's session id, duration and progress loop are published after it
				// starts.
				audioSessionId = mp.getAudioSessionId();
				mCurrentSongDuration = mp.getDuration();
				sendBroadCastSongInfoData();

				mHandle.post(updateUIRunnable);
			}
		}
	}
}
