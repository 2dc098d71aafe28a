/*
 * Edits one AudioEffect (five equalizer bands, bass boost strength, volume and left/right balance)
 * and pushes each change straight to the shared equalizer and bass-boost objects held by
 * AudioEffectManager and to the bound PlayerService. onCreate binds the service and loads the
 * current effect. When the service connects, the band range and control maxima are set up, and
 * updateViews copies the effect's stored values into the controls and the audio engines. Touch and
 * progress listeners write user changes back into that same AudioEffect object, which a
 * song-change broadcast or the preset dialog can replace. On back, a background task stores the
 * effect in the database for the current song, group or all songs, depending on the chosen apply
 * mode.
 */
package com.jallevia.laisim.silver.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.asynctask.ConfigSaverTask;
import com.jallevia.laisim.silver.audioeffect.AudioEffect;
import com.jallevia.laisim.silver.audioeffect.AudioEffect.ApplyMode;
import com.jallevia.laisim.silver.audioeffect.AudioEffectManager;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.PresetDialog;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.CircularProgressBar;
import com.jallevia.laisim.silver.view.LineView;
import com.jallevia.laisim.silver.view.SlimVerticalProgressBar;
import com.jallevia.laisim.silver.view.Toolbox;

import java.util.List;

public class SoundEffectActivity extends BaseActivity {
	/**
	 * Matches the preset dialog's result in onActivityResult.
	 */
	public static final int REQUEST_CODE_PRESET_DIALOG = 299;
	/**
	 * Band values kept here are seekbar progress, an offset from mMinBandValue, not raw equalizer
	 * levels.
	 */
	private AudioEffect mAudioEffect;
	private TextView mTvPreset;
	private CircularProgressBar mSeekBarBassBoost, mSeekBarVolumn,
			mSeekBarBalance;
	private SlimVerticalProgressBar mSeekBar60, mSeekBar230, mSeekBar910,
			mSeekBar3k6, mSeekBar14k;
	private LineView mCurvedLine;
	private Button mBtnEqOnOff, mBtnBassOnOff, mBtnApplyTo, mBtnReset;
	/**
	 * Set by the long-click handlers so that the ACTION_UP ending the same long press does not
	 * toggle the effect straight back.
	 */
	private boolean mIsLongTouchEq, mIsLongTouchBass;
	/**
	 * Chosen from the toolbox and written into the effect only when saveTask runs on back.
	 */
	private AudioEffect.ApplyMode mApplyMode = ApplyMode.CURRENT_SONG;
	private ToastMessage mToast;
	private PlayerService mPlayerService;
	/**
	 * Set true by doBindService before the connection exists and again on connect. updateViews
	 * touches volume, balance and apply mode only when it is true.
	 */
	private boolean mIsBoundService;
	/**
	 * Lowest equalizer band level, from getBandLevelRange. Every band level is mMinBandValue +
	 * progress; for a range of -1500..1500, progress 1500 gives level 0. Stays 0 if the equalizer
	 * is null.
	 */
	private int mMinBandValue;
	private Toolbox mToolbox;
	/**
	 * Per-channel factors from 0 to 1 derived from balance, multiplied by the volume gain before
	 * reaching the player.
	 */
	private float mleftVolume, mRightVolume;

	// Listen a song is changed
	private BroadcastReceiver mBroadcastUpdateSongInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// updateViews calls into mPlayerService once mIsBoundService is set, and that flag is
			// true before the connection arrives; this null check keeps the reload from running
			// before the service is connected.
			if (mPlayerService != null) {
				SoundEffectActivity.this.mAudioEffect = AudioEffectManager
						.getCurrentAudioEffect();
				updateViews();
				updateLine();
			}
		}
	};

	private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service reference is cleared; mIsBoundService keeps its value, so other
			// code must check mPlayerService itself.
			mPlayerService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// initEqualizer must run before updateViews so that band levels use the real minimum
			// and the bars have their real maximum when progress is written.
			mPlayerService = ((PlayerService.LocalBinder) service).getService();
			mIsBoundService = true;
			initEqualizer();
			initBassBoost();
			initVolumn();
			// Starts the toolbox choice from the mode stored in the effect; saveTask writes
			// mApplyMode back later.
			mApplyMode = mAudioEffect.getApplyMode();
			updateViews();
		}
	};

	/**
	 * BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later on the
	 * main thread, but the flag is raised at once.
	 */
	public void doBindService() {
		bindService(new Intent(this, PlayerService.class),
				mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		mIsBoundService = true;
	}

	/**
	 * Paired with doBindService from onCreate; called from onDestroy.
	 */
	public void doUnBindService() {
		unbindService(mPlayerServiceConnection);
		mIsBoundService = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The skin is loaded before the layout is set and released under the same key in
		// onBackPressed.
		ThemeManager.loadSkin(getApplicationContext(), ThemeManager.SOUND_EFFECT_ACTIVYTY);
		setContentView(R.layout.activity_sound_effect);
		mToast = new ToastMessage(getApplicationContext());
		// Binding is asynchronous and onServiceConnected is delivered on the main thread after
		// onCreate returns, so mAudioEffect and the views set below are ready by then.
		doBindService();
		mAudioEffect = AudioEffectManager.getCurrentAudioEffect();
		initViews();
		setupListeners();
	}

	/**
	 * Recolours the static labels with the selected theme's text colour. It runs from onResume, so
	 * a theme picked elsewhere shows on return.
	 */
	private void applyTheme() {
		((TextView) findViewById(R.id.tv_eq_60)).setTextColor(ThemeManager
				.getSelectedTheme().getNormalTextColor());
		((TextView) findViewById(R.id.tv_eq_230)).setTextColor(ThemeManager
				.getSelectedTheme().getNormalTextColor());
		((TextView) findViewById(R.id.tv_eq_910)).setTextColor(ThemeManager
				.getSelectedTheme().getNormalTextColor());
		((TextView) findViewById(R.id.tv_eq_3k6)).setTextColor(ThemeManager
				.getSelectedTheme().getNormalTextColor());
		((TextView) findViewById(R.id.tv_eq_14k)).setTextColor(ThemeManager
				.getSelectedTheme().getNormalTextColor());
		((TextView) findViewById(R.id.tv_static_effect_act_bal_l))
				.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
		((TextView) findViewById(R.id.tv_static_effect_act_bal_r))
				.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
		((TextView) findViewById(R.id.tv_static_effect_act_balance))
				.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
		((TextView) findViewById(R.id.tv_static_effect_act_vol))
				.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
		((TextView) findViewById(R.id.tv_static_effect_act_bass))
				.setTextColor(ThemeManager.getSelectedTheme()
						.getNormalTextColor());
	}

	@SuppressLint("NewApi")
	private void applySkin() {
		// View.setBackground needs a newer API level. On older systems, at or below the level
		// named by Common.ANDROID_OS_GINGERBREAD_TO_ICS, the deprecated setBackgroundDrawable is
		// used instead.
		if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD_TO_ICS) {
			((LinearLayout) findViewById(R.id.layout_effect_eq_background))
					.setBackground(ThemeManager.getSelectedSkin()
							.getEffectActivityAboveBackground());
			((LinearLayout) findViewById(R.id.layout_effect_balance_background))
					.setBackground(ThemeManager.getSelectedSkin()
							.getEffectActivityBelowBackground());
		} else {
			((LinearLayout) findViewById(R.id.layout_effect_eq_background))
					.setBackgroundDrawable(ThemeManager.getSelectedSkin()
							.getEffectActivityAboveBackground());
			((LinearLayout) findViewById(R.id.layout_effect_balance_background))
					.setBackgroundDrawable(ThemeManager.getSelectedSkin()
							.getEffectActivityBelowBackground());
		}
	}

	@SuppressLint("NewApi")
	private void updateViews() {
		// Bars 60, 230, 910, 3k6 and 14k map to equalizer bands 0 to 4 in that order. Any
		// exception from the audio engines is printed and ends the update early, so controls after
		// the failing call keep their old state.
		if (mAudioEffect != null) {
			try {
				mSeekBar60.setProgress(mAudioEffect.getEq60());
				AudioEffectManager.equalizer.setBandLevel((short) 0,
						(short) (mMinBandValue + mAudioEffect.getEq60()));
				mSeekBar230.setProgress(mAudioEffect.getEq230());
				AudioEffectManager.equalizer.setBandLevel((short) 1,
						(short) (mMinBandValue + mAudioEffect.getEq230()));
				mSeekBar910.setProgress(mAudioEffect.getEq910());
				AudioEffectManager.equalizer.setBandLevel((short) 2,
						(short) (mMinBandValue + mAudioEffect.getEq910()));
				mSeekBar3k6.setProgress(mAudioEffect.getEq3k6());
				AudioEffectManager.equalizer.setBandLevel((short) 3,
						(short) (mMinBandValue + mAudioEffect.getEq3k6()));
				mSeekBar14k.setProgress(mAudioEffect.getEq14k());
				AudioEffectManager.equalizer.setBandLevel((short) 4,
						(short) (mMinBandValue + mAudioEffect.getEq14k()));
				// The engine is enabled only when both the global LaisimConfig flag and the
				// effect's own flag are true. The button still shows one of four skin states, so
				// the per-effect choice stays visible while the global switch is off.
				if (LaisimConfig.isEqEnable) {
					if (mAudioEffect.isEqEnable()) {
						setDrawableForView(
								mBtnEqOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectEqOnOn());
						AudioEffectManager.equalizer.setEnabled(true);
					} else {
						setDrawableForView(
								mBtnEqOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectEqOnOff());
						AudioEffectManager.equalizer.setEnabled(false);
					}
				} else {
					if (mAudioEffect.isEqEnable()) {
						setDrawableForView(
								mBtnEqOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectEqOffOn());
						AudioEffectManager.equalizer.setEnabled(false);
					} else {
						setDrawableForView(
								mBtnEqOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectEqOffOff());
						AudioEffectManager.equalizer.setEnabled(false);
					}
				}
				if (LaisimConfig.isBassEnable) {
					if (mAudioEffect.isBassboostEnable()) {
						setDrawableForView(
								mBtnBassOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectBassOnOn());
						AudioEffectManager.bassBoost.setEnabled(true);
					} else {
						setDrawableForView(
								mBtnBassOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectBassOnOff());
						AudioEffectManager.bassBoost.setEnabled(false);
					}
				} else {
					if (mAudioEffect.isBassboostEnable()) {
						setDrawableForView(
								mBtnBassOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectBassOffOn());
						AudioEffectManager.bassBoost.setEnabled(false);
					} else {
						setDrawableForView(
								mBtnBassOnOff,
								ThemeManager.getSelectedSkin()
										.getBtnEffectBassOffOff());
						AudioEffectManager.bassBoost.setEnabled(false);
					}
				}
				// Strength uses the 0..1000 scale that initBassBoost sets as the knob maximum.
				mSeekBarBassBoost.setProgress(mAudioEffect
						.getBassboostStrength());
				AudioEffectManager.bassBoost.setStrength((short) mAudioEffect
						.getBassboostStrength());
				mSeekBarVolumn.setProgress(mAudioEffect.getVolume());
				// Volume, balance and apply mode are applied only after binding has started, since
				// they go through the player service.
				if (mIsBoundService) {
					// Volume progress is 0 to 1000, as set in initVolumn, and is scaled to a 0.0
					// to 1.0 gain on the balance pair. For example, 500 halves both channels.
					float vol = mAudioEffect.getVolume() / 1000.0F;
					mSeekBarBalance.setProgress(mAudioEffect.getBalance());
					int progress = mAudioEffect.getBalance();
					// Balance 0..100 with 50 as centre. The side away from the knob fades
					// linearly: progress 20 gives left 1 and right 0.4, progress 80 gives right 1
					// and left 0.4.
					if (progress <= 50) {
						mleftVolume = 1;
						mRightVolume = (float) (progress * 2) / 100;
					} else {
						mRightVolume = 1;
						mleftVolume = (float) ((100 - progress) * 2) / 100;
					}
					mPlayerService.setVolume(mleftVolume * vol, mRightVolume * vol);
					// The button image follows the effect's stored mode, not mApplyMode, which it
					// matches right after connecting.
					switch (mAudioEffect.getApplyMode()) {
					case ALL_SONG:
						mBtnApplyTo.setText("AM: A");
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMA());
						break;
					case CURRENT_GROUP:
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMG());
						break;
					case CURRENT_SONG:
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMS());
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the five bar positions into LineView points 1 to 5, passing the band minimum and bar
	 * maximum for scaling, then rebuilds the drawn path.
	 */
	private void updateLine() {
		Log.w("aaa", "updateLine call");
		mCurvedLine.changePoint(1,
				mSeekBar60.getProgress(), mMinBandValue, mSeekBar60.getMax());
		mCurvedLine.changePoint(2,
				mSeekBar230.getProgress(), mMinBandValue, mSeekBar230.getMax());
		mCurvedLine.changePoint(3,
				mSeekBar910.getProgress(), mMinBandValue, mSeekBar910.getMax());
		mCurvedLine.changePoint(4,
				mSeekBar3k6.getProgress(), mMinBandValue, mSeekBar3k6.getMax());
		mCurvedLine.changePoint(5,
				mSeekBar14k.getProgress(), mMinBandValue, mSeekBar14k.getMax());
		mCurvedLine.updatePath();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View positions and widths are known only after layout, so the line's points are placed
		// here from the container's left edge and a bar's width. This runs again each time the
		// window regains focus.
		if (hasFocus) {
			mCurvedLine.fillPoints(findViewById(R.id.layout_sound_effect)
					.getLeft(), mSeekBar60.getWidth());
			updateLine();
		}
	}

	private void initViews() {
		// Toolbox content is inflated later by showToolbox; only the container is looked up here.
		mToolbox = (Toolbox) findViewById(R.id.layout_toolbox_sound_effect);
		mSeekBar60 = (SlimVerticalProgressBar) findViewById(R.id.seekbar_60);
		mSeekBar230 = (SlimVerticalProgressBar) findViewById(R.id.seekbar_230);
		mSeekBar910 = (SlimVerticalProgressBar) findViewById(R.id.seekbar_910);
		mSeekBar3k6 = (SlimVerticalProgressBar) findViewById(R.id.seekbar_3k6);
		mSeekBar14k = (SlimVerticalProgressBar) findViewById(R.id.seekbar_14k);
		mSeekBarBassBoost = (CircularProgressBar) findViewById(R.id.seekbar_bassboost);
		mSeekBarVolumn = (CircularProgressBar) findViewById(R.id.seekbar_volumn);
		mSeekBarBalance = (CircularProgressBar) findViewById(R.id.seekbar_balance);
		mCurvedLine = (LineView) findViewById(R.id.line_view);
		mBtnEqOnOff = (Button) findViewById(R.id.btn_sound_effect_eq_on_off);
		mBtnBassOnOff = (Button) findViewById(R.id.btn_sound_effect_bass_on_off);
		mBtnReset = (Button) findViewById(R.id.btn_sound_effect_reset);
		setDrawableForView(mBtnReset, ThemeManager.getSelectedSkin()
				.getBtnEffectReset());
		mBtnApplyTo = (Button) findViewById(R.id.btn_sound_effect_apply_mode);
		mTvPreset = (TextView) findViewById(R.id.tv_eq_name);
		mTvPreset.setTextColor(ThemeManager.getSelectedTheme()
				.getNormalTextColor());
	}

	private void setupListeners() {
		// Dims on press and opens the apply-mode toolbox on release. It returns true so the button
		// consumes every event itself.
		mBtnApplyTo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					showToolbox();
					break;
				default:
					break;
				}
				return true;
			}
		});
		// Opens the preset dialog for a result; the chosen preset comes back through
		// onActivityResult.
		mTvPreset.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					Intent in = new Intent(SoundEffectActivity.this,
							PresetDialog.class);
					startActivityForResult(in, REQUEST_CODE_PRESET_DIALOG);
					break;
				default:
					return false;
				}
				return true;
			}
		});
		// Returns false so the view's own touch handling still runs; without that, the long-click
		// listener below would never fire.
		mBtnEqOnOff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					// A release that ends a long press only clears the flag, leaving the state
					// that the long-click handler set.
					if (mIsLongTouchEq) {
						mIsLongTouchEq = false;
						break;
					}
					// When the global switch is on, the effect flag and the engine toggle
					// together. Turning on first rewrites all five bands from the bar positions.
					if (LaisimConfig.isEqEnable) {
						if (mAudioEffect.isEqEnable()) {
							mAudioEffect.setEqEnable(false);
							AudioEffectManager.equalizer.setEnabled(false);
							mToast.showLongMessage(getString(R.string.main_eq_off));
							setDrawableForView(
									mBtnEqOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectEqOnOff());
						} else {
							try {
								AudioEffectManager.equalizer.setBandLevel(
										(short) 0, (short) (mMinBandValue + mSeekBar60
												.getProgress()));
								AudioEffectManager.equalizer.setBandLevel(
										(short) 1, (short) (mMinBandValue + mSeekBar230
												.getProgress()));
								AudioEffectManager.equalizer.setBandLevel(
										(short) 2, (short) (mMinBandValue + mSeekBar910
												.getProgress()));
								AudioEffectManager.equalizer.setBandLevel(
										(short) 3, (short) (mMinBandValue + mSeekBar3k6
												.getProgress()));
								AudioEffectManager.equalizer.setBandLevel(
										(short) 4, (short) (mMinBandValue + mSeekBar14k
												.getProgress()));
								mAudioEffect.setEqEnable(true);
								AudioEffectManager.equalizer.setEnabled(true);
								mToast.showLongMessage(getString(R.string.main_eq_on));
								setDrawableForView(
										mBtnEqOnOff,
										ThemeManager.getSelectedSkin()
												.getBtnEffectEqOnOn());
							} catch (Exception e) {
							}
						}
					} else {
						// With the global switch off, only the effect's flag changes and the
						// engine is left untouched; the button shows the off-global variant.
						if (mAudioEffect.isEqEnable()) {
							mAudioEffect.setEqEnable(false);
							mToast.showLongMessage(getString(R.string.main_eq_off));
							setDrawableForView(
									mBtnEqOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectEqOffOff());
						} else {
							mAudioEffect.setEqEnable(true);
							mToast.showLongMessage(getString(R.string.eq_toast_eq_turn_on_but));
							setDrawableForView(
									mBtnEqOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectEqOffOn());
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// A long press turns the equalizer on globally as well as for this effect and reapplies
		// every band. The global flag is saved by ConfigSaverTask in onBackPressed.
		mBtnEqOnOff.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					AudioEffectManager.equalizer.setEnabled(true);
					mAudioEffect.setEqEnable(true);
					LaisimConfig.isEqEnable = true;
					AudioEffectManager.equalizer.setBandLevel((short) 0,
							(short) (mMinBandValue + mSeekBar60.getProgress()));
					AudioEffectManager.equalizer.setBandLevel((short) 1,
							(short) (mMinBandValue + mSeekBar230.getProgress()));
					AudioEffectManager.equalizer.setBandLevel((short) 2,
							(short) (mMinBandValue + mSeekBar910.getProgress()));
					AudioEffectManager.equalizer.setBandLevel((short) 3,
							(short) (mMinBandValue + mSeekBar3k6.getProgress()));
					AudioEffectManager.equalizer.setBandLevel((short) 4,
							(short) (mMinBandValue + mSeekBar14k.getProgress()));
					mToast.showLongMessage(getString(R.string.main_eq_on));
					setDrawableForView(
							mBtnEqOnOff,
							ThemeManager.getSelectedSkin()
									.getBtnEffectEqOnOn());
					// Read and cleared by the ACTION_UP that ends this press.
					mIsLongTouchEq = true;
				} catch (Exception ex) {
				}
				return true;
			}
		});
		// Same scheme as the equalizer button: returning false keeps long-click detection working,
		// and the global flag decides whether the engine follows the effect flag.
		mBtnBassOnOff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					if (mIsLongTouchBass) {
						mIsLongTouchBass = false;
						break;
					}
					if (LaisimConfig.isBassEnable) {
						if (mAudioEffect.isBassboostEnable()) {
							mAudioEffect.setBassboostEnable(false);
							AudioEffectManager.bassBoost.setEnabled(false);
							mToast.showLongMessage(getString(R.string.main_bass_off));
							setDrawableForView(
									mBtnBassOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectBassOnOff());
						} else {
							mAudioEffect.setBassboostEnable(true);
							AudioEffectManager.bassBoost.setEnabled(true);
							mToast.showLongMessage(getString(R.string.main_bass_on));
							setDrawableForView(
									mBtnBassOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectBassOnOn());
						}
					} else {
						if (mAudioEffect.isBassboostEnable()) {
							mAudioEffect.setBassboostEnable(false);
							mToast.showLongMessage(getString(R.string.main_bass_off));
							setDrawableForView(
									mBtnBassOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectBassOffOff());
						} else {
							mAudioEffect.setBassboostEnable(true);
							mToast.showLongMessage(getString(R.string.eq_toast_bass_turn_on_but));
							setDrawableForView(
									mBtnBassOnOff,
									ThemeManager.getSelectedSkin()
											.getBtnEffectBassOffOn());
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// A long press enables bass boost globally and for this effect, then reapplies the knob's
		// strength.
		mBtnBassOnOff.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AudioEffectManager.bassBoost.setEnabled(true);
				mAudioEffect.setBassboostEnable(true);
				LaisimConfig.isBassEnable = true;
				AudioEffectManager.bassBoost
						.setStrength((short) (mSeekBarBassBoost.getProgress()));
				mToast.showLongMessage(getString(R.string.main_bass_on));
				mIsLongTouchBass = true;
				setDrawableForView(
						mBtnBassOnOff,
						ThemeManager.getSelectedSkin().getBtnEffectBassOnOn());
				return true;
			}
		});

		// Reset returns the bands to mid-scale, bass to 0 and balance to centre, and leaves volume
		// as it is. With a bar maximum of 3000, progress becomes 1500; on a symmetric range that
		// is level 0.
		mBtnReset.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					mSeekBar60.setProgress(mSeekBar60.getMax() / 2);
					mSeekBar230.setProgress(mSeekBar230.getMax() / 2);
					mSeekBar910.setProgress(mSeekBar910.getMax() / 2);
					mSeekBar3k6.setProgress(mSeekBar3k6.getMax() / 2);
					mSeekBar14k.setProgress(mSeekBar14k.getMax() / 2);
					updateLine();
					mSeekBarBassBoost.setProgress(0);
					mSeekBarBalance.setProgress(50);
					// The knob's listener is not called by setProgress, so the centred balance
					// goes to the player here: both sides at the effect's volume.
					mleftVolume = mRightVolume = 1;
					float vol = mAudioEffect.getVolume() / 1000.0F;
					mPlayerService.setVolume(vol, vol);
					// Engine failures are swallowed here, but the effect object below is still
					// updated from the controls.
					try {
						AudioEffectManager.equalizer.setBandLevel((short) 0,
								(short) (mMinBandValue + mSeekBar60.getProgress()));
						AudioEffectManager.equalizer.setBandLevel((short) 1,
								(short) (mMinBandValue + mSeekBar230.getProgress()));
						AudioEffectManager.equalizer.setBandLevel((short) 2,
								(short) (mMinBandValue + mSeekBar910.getProgress()));
						AudioEffectManager.equalizer.setBandLevel((short) 3,
								(short) (mMinBandValue + mSeekBar3k6.getProgress()));
						AudioEffectManager.equalizer.setBandLevel((short) 4,
								(short) (mMinBandValue + mSeekBar14k.getProgress()));
						AudioEffectManager.bassBoost.setStrength((short) 0);
					} catch (Exception ex) {
					}
					// Reading back from the bars keeps the stored values equal to whatever the
					// bars actually hold after setProgress.
					mAudioEffect.setEq60(mSeekBar60.getProgress());
					mAudioEffect.setEq230(mSeekBar230.getProgress());
					mAudioEffect.setEq910(mSeekBar910.getProgress());
					mAudioEffect.setEq3k6(mSeekBar3k6.getProgress());
					mAudioEffect.setEq14k(mSeekBar14k.getProgress());
					mAudioEffect.setBalance(mSeekBarBalance.getProgress());
					mAudioEffect.setBassboostStrength(mSeekBarBassBoost
							.getProgress());
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Each knob change goes to the engine and into the effect at once, on the same 0..1000
		// scale.
		mSeekBarBassBoost
				.setOnProgressChanged(new CircularProgressBar.IProgressChanged() {
					@Override
					public void onProgressChanged(int newProgress) {
						AudioEffectManager.bassBoost
								.setStrength((short) newProgress);
						mAudioEffect.setBassboostStrength(newProgress);
					}
				});

		mSeekBarVolumn
				.setOnProgressChanged(new CircularProgressBar.IProgressChanged() {
					@Override
					public void onProgressChanged(int newProgress) {
						if (mPlayerService != null) {
							// Progress 0 to 1000 maps to gain 0.0 to 1.0 on the balance pair. Changes
							// are neither applied nor stored until the service is connected.
							float vol = newProgress / 1000.0F;
							mPlayerService.setVolume(mleftVolume * vol, mRightVolume * vol);
							mAudioEffect.setVolume(newProgress);
						}
					}
				});

		// Same mapping as updateViews: centre 50, the far side fades to 0 at the end. The raw
		// progress is stored and the channel gains are recomputed from it on reload.
		mSeekBarBalance
				.setOnProgressChanged(new CircularProgressBar.IProgressChanged() {
					@Override
					public void onProgressChanged(int progress) {

						if (progress <= 50) {
							mleftVolume = 1;
							mRightVolume = (float) (progress * 2) / 100;
						} else {
							mRightVolume = 1;
							mleftVolume = (float) ((100 - progress) * 2) / 100;
						}
						float vol = mAudioEffect.getVolume() / 1000.0F;
						mPlayerService.setVolume(mleftVolume * vol, mRightVolume * vol);
						mAudioEffect.setBalance(progress);
						Log.i("banlance", "" + progress);
					}
				});

		// Band 0 of the engine corresponds to line point 1; each band listener below follows the
		// same offset of one.
		mSeekBar60
				.setOnSlimClicked(new SlimVerticalProgressBar.SlimProgressClicked() {
					@Override
					public void onClick(int newProgress) {
						AudioEffectManager.equalizer.setBandLevel((short) 0,
								(short) (mMinBandValue + newProgress));
						// Stores the bar's own progress, so the saved value matches what
						// updateViews will restore.
						mAudioEffect.setEq60(mSeekBar60.getProgress());
						mCurvedLine.setPoint(1, newProgress,
								mMinBandValue, mSeekBar60.getMax());
					}
				});

		mSeekBar230
				.setOnSlimClicked(new SlimVerticalProgressBar.SlimProgressClicked() {
					@Override
					public void onClick(int newProgress) {
						AudioEffectManager.equalizer.setBandLevel((short) 1,
								(short) (mMinBandValue + newProgress));
						mAudioEffect.setEq230(mSeekBar230.getProgress());
						mCurvedLine.setPoint(2, newProgress,
								mMinBandValue, mSeekBar230.getMax());
					}
				});

		mSeekBar910
				.setOnSlimClicked(new SlimVerticalProgressBar.SlimProgressClicked() {
					@Override
					public void onClick(int newProgress) {
						AudioEffectManager.equalizer.setBandLevel((short) 2,
								(short) (mMinBandValue + newProgress));
						mAudioEffect.setEq910(mSeekBar910.getProgress());
						mCurvedLine.setPoint(3, newProgress,
								mMinBandValue, mSeekBar910.getMax());
					}
				});
		mSeekBar3k6
				.setOnSlimClicked(new SlimVerticalProgressBar.SlimProgressClicked() {
					@Override
					public void onClick(int newProgress) {
						AudioEffectManager.equalizer.setBandLevel((short) 3,
								(short) (mMinBandValue + newProgress));
						mAudioEffect.setEq3k6(mSeekBar3k6.getProgress());
						mCurvedLine.setPoint(4, newProgress,
								mMinBandValue, mSeekBar3k6.getMax());
					}
				});
		mSeekBar14k
				.setOnSlimClicked(new SlimVerticalProgressBar.SlimProgressClicked() {
					@Override
					public void onClick(int newProgress) {
						AudioEffectManager.equalizer.setBandLevel((short) 4,
								(short) (mMinBandValue + newProgress));
						mAudioEffect.setEq14k(mSeekBar14k.getProgress());
						mCurvedLine.setPoint(5, newProgress,
								mMinBandValue, mSeekBar14k.getMax());
					}
				});
	}

	/**
	 * The slider range spans the engine's full level range, so progress 0 is the minimum level.
	 * For example, -1500..1500 gives seekMax 3000. Nothing is set if the equalizer is absent.
	 */
	private void initEqualizer() {
		if (AudioEffectManager.equalizer != null) {
			mMinBandValue = AudioEffectManager.equalizer.getBandLevelRange()[0];
			int seekMax = AudioEffectManager.equalizer.getBandLevelRange()[1]
					- mMinBandValue;
			// The engine is enabled only when both the global flag and the effect flag are true.
			if (LaisimConfig.isEqEnable) {
				if (mAudioEffect.isEqEnable()) {
					AudioEffectManager.equalizer.setEnabled(true);
				} else {
					AudioEffectManager.equalizer.setEnabled(false);
				}
			} else {
				AudioEffectManager.equalizer.setEnabled(false);
			}
			mSeekBar60.setMax(seekMax);
			mSeekBar230.setMax(seekMax);
			mSeekBar910.setMax(seekMax);
			mSeekBar3k6.setMax(seekMax);
			mSeekBar14k.setMax(seekMax);
		}
	}

	private void initBassBoost() {
		if (AudioEffectManager.bassBoost != null) {
			// 1000 matches the upper end of Android BassBoost's strength range, so knob progress
			// is passed to setStrength unchanged.
			mSeekBarBassBoost.setMax(1000);
			if (LaisimConfig.isBassEnable) {
				if (mAudioEffect.isBassboostEnable()) {
					AudioEffectManager.bassBoost.setEnabled(true);
				} else {
					AudioEffectManager.bassBoost.setEnabled(false);
				}
			} else {
				AudioEffectManager.bassBoost.setEnabled(false);
			}
		}
	}

	private void initVolumn() {
		// Progress 0..1000 is divided by 1000 wherever it becomes a player gain.
		mSeekBarVolumn.setMax(1000);
	}

	private void closeToolbox() {
		mToolbox.close();
	}

	private void showToolbox() {
		// Content is inflated and listeners attached only when the toolbox is closed, so repeated
		// taps while it is open do nothing.
		if (!mToolbox.isShowing()) {
			mToolbox.setContentLayout(R.layout.tool_box_sound_effect);
			mToolbox.getContent().setPadding(10, 0, 10, 0);
			mToolbox.show();
			setBackgroundColorForView(mToolbox.getContent());
			final TextView btnAll = (TextView) findViewById(R.id.tv_toolbox_sound_effect_all);
			btnAll.setTextColor(ThemeManager.getSelectedTheme()
					.getNormalTextColor());
			btnAll.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setAlpha(v, 0.5f);
						break;
					case MotionEvent.ACTION_UP:
						setAlpha(v, 1f);
						// Only the screen's choice changes here; the database is updated by
						// saveTask when the user leaves.
						mApplyMode = ApplyMode.ALL_SONG;
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMA());
						mToast.showShortMessage(getString(R.string.eq_toast_ama_turn_on));
						overridePendingTransition(R.anim.fade_in_fast,
								R.anim.fade_out_fast);
						closeToolbox();
						break;
					default:
						return false;
					}
					return true;
				}
			});
			final TextView btnGroup = (TextView) findViewById(R.id.tv_toolbox_sound_effect_group);
			btnGroup.setTextColor(ThemeManager.getSelectedTheme()
					.getNormalTextColor());
			btnGroup.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setAlpha(v, 0.5f);
						break;
					case MotionEvent.ACTION_UP:
						setAlpha(v, 1f);
						// Group mode also takes effect only at save time, linking the new effect
						// to every song id the service returns.
						mApplyMode = ApplyMode.CURRENT_GROUP;
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMG());
						mToast.showShortMessage(getString(R.string.eq_toast_amg_turn_on));
						overridePendingTransition(R.anim.fade_in_fast,
								R.anim.fade_out_fast);
						closeToolbox();
						break;
					default:
						return false;
					}
					return true;
				}
			});
			final TextView btnSong = (TextView) findViewById(R.id.tv_toolbox_sound_effect_song);
			btnSong.setTextColor(ThemeManager.getSelectedTheme()
					.getNormalTextColor());
			btnSong.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setAlpha(v, 0.5f);
						break;
					case MotionEvent.ACTION_UP:
						setAlpha(v, 1f);
						// Song mode links the saved effect to the current song alone.
						mApplyMode = ApplyMode.CURRENT_SONG;
						setDrawableForView(
								mBtnApplyTo,
								ThemeManager.getSelectedSkin()
										.getBtnEffectAMS());
						mToast.showShortMessage(getString(R.string.eq_toast_ams_turn_on));
						overridePendingTransition(R.anim.fade_in_fast,
								R.anim.fade_out_fast);
						closeToolbox();
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bind made in onCreate.
		doUnBindService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered in onResume and removed here, so song changes are handled
		// only while the screen is in front. The calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastUpdateSongInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Theme and skin are reapplied on every resume, before the receiver is registered.
		applyTheme();
		applySkin();
		/** Register update song information */
		registerReceiver(mBroadcastUpdateSongInfo, new IntentFilter(
				"com.jallevia.laisim.songinfointent"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preset dialog's result carries a chosen preset. Both this screen and
		// AudioEffectManager are pointed at the same new effect object so later changes reach
		// both.
		if (requestCode == REQUEST_CODE_PRESET_DIALOG
				&& resultCode == PresetDialog.RESULT_CODE_FOR_SOUND_EFFECT_ACTIVITY) {
			mAudioEffect  = (AudioEffect) data
					.getSerializableExtra(PresetDialog.INTENT_PRESET_CHANGED);
			// Replacing the manager's field is what makes later edits act on the preset the user
			// picked.
			AudioEffectManager.mAudioEffect = mAudioEffect;
			updateViews();
			updateLine();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open toolbox; leaving the screen is a separate press.
		if (mToolbox.isShowing()) {
			closeToolbox();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
			// saveTask runs off the main thread and reads mApplyMode and mAudioEffect as they are
			// at this point.
			new saveTask().execute();
			// The global flags are set to true here when the engines are on, never to false, and
			// ConfigSaverTask then persists them.
			if (AudioEffectManager.equalizer.getEnabled()) {
				LaisimConfig.isEqEnable = true;
			}
			if (AudioEffectManager.bassBoost.getEnabled()) {
				LaisimConfig.isBassEnable = true;
			}
			new ConfigSaverTask(this.getApplicationContext()).execute();
			// Releases the drawables loaded under this screen's skin key in onCreate, then unbinds
			// them from the view tree.
			ThemeManager.getSelectedSkin().release(ThemeManager.SOUND_EFFECT_ACTIVYTY);
			unbindDrawables(findViewById(R.id.root_view_sound_effect_activity));
			System.gc();
			super.onBackPressed();
		}
	}

	/**
	 * Saves the edited effect as a new database row and links it according to mApplyMode. Nothing
	 * is written when the service reports no current song.
	 */
	private class saveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (mPlayerService.getCurrentSong() != null) {
				DataBaseAccess db = DataBaseAccess
						.getInstance(getApplicationContext());
				mAudioEffect.setApplyMode(mApplyMode);
				switch (mApplyMode) {
				// All-song mode first deletes every custom effect, then adds one row and points
				// every song id from the service at it.
				case ALL_SONG:
					List<Integer> songIds = mPlayerService.getSongIds();
					db.deleteAllCustomEffect();
					mAudioEffect.setName("All Song");
					int newId = db.AddAudioEffect(mAudioEffect, 1);
					db.setAudioEffectForGroup(songIds, newId);
					// The service is told about the new id too, so playback uses the saved effect
					// without reloading from the database.
					mPlayerService.updateEffectIdForSongs(songIds, newId);
					break;
				case CURRENT_GROUP:
					// Group mode adds a row without deleting older ones and links it to the song
					// ids the service returns.
					List<Integer> songIdsg = mPlayerService.getSongIds();
					mAudioEffect.setName("Group");
					int newIdG = db.AddAudioEffect(mAudioEffect, 1);
					db.setAudioEffectForGroup(songIdsg, newIdG);
					mPlayerService.updateEffectIdForSongs(songIdsg, newIdG);
					break;
				case CURRENT_SONG:
					// Song mode names the effect after the song id, for example "Song 42", and
					// links only that song.
					int songId = mPlayerService.getCurrentSong().getId();
					mAudioEffect.setName("Song " + songId);
					int newIdS = db.AddAudioEffect(mAudioEffect, 1);
					db.setAudioEffectForSong(songId, newIdS);
					mPlayerService.updateEffectIdForSong(songId, newIdS);
					break;
				default:
					break;
				}
			}
			return null;
		}

	}
}
