/*
 * Static holder for one Equalizer and one BassBoost attached to an audio session, plus the preset
 * they apply. initAudioEffect must run first: it creates the preset, and loadEffect does nothing
 * while the preset is null. loadEffect picks the preset and applyEffect pushes it to the effects,
 * gated by the global LaisimConfig flags. release frees the effects and clears the preset.
 */
package com.jallevia.laisim.silver.audioeffect;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;

public class AudioEffectManager {
	public static Equalizer equalizer;
	public static BassBoost bassBoost;
	public static boolean isSoundEffectSupported = true;
	public static AudioEffect mAudioEffect;

	/**
	 * Uses priority 0. Any Exception or UnsatisfiedLinkError marks effects unsupported and returns
	 * false, but the default preset has already been created by then.
	 */
	public static boolean initAudioEffect(int audioSessionId) {
		boolean isInit = true;
		mAudioEffect = new AudioEffect();

		try {
			equalizer = new Equalizer(0, audioSessionId);
			equalizer.setEnabled(LaisimConfig.isEqEnable);
			bassBoost = new BassBoost(0, audioSessionId);
			bassBoost.setEnabled(LaisimConfig.isBassEnable);
			isSoundEffectSupported = true;
		} catch (Exception | UnsatisfiedLinkError e) {
			isSoundEffectSupported = false;
			isInit = false;
		}

		return isInit;
	}

	/**
	 * Id -1 restores the defaults. Any other id loads from the database only when it differs from
	 * the current preset's id, so asking for the same id again applies nothing.
	 */
	public static void loadEffect (Context context, int id) {
		if (mAudioEffect != null) {
			if (id == -1) {
				resetEffect();
				applyEffect();
			} else if (id != mAudioEffect.getId()) {
				DataBaseAccess db = DataBaseAccess.getInstance(context.getApplicationContext());
				mAudioEffect = db.getAudioEffect(id);
				applyEffect();
			}
		}
	}

	private static void resetEffect() {
		mAudioEffect.setId(-1);
		mAudioEffect.setBassboostEnable(false);
		mAudioEffect.setEqEnable(false);
		mAudioEffect.setBalance(50);
		mAudioEffect.setVolume(1000);
		mAudioEffect.setApplyMode(AudioEffect.ApplyMode.CURRENT_SONG);
		mAudioEffect.setBassboostStrength(500);
		// Levels are relative to the range minimum: 1500, as a new AudioEffect holds, is flat
		// (level 0) on a -1500..1500 range.
		mAudioEffect.setEq14k(1500);
		mAudioEffect.setEq3k6(1500);
		mAudioEffect.setEq910(1500);
		mAudioEffect.setEq230(1500);
		mAudioEffect.setEq60(1500);
	}

	private static void applyEffect() {
		if (equalizer == null || bassBoost == null) {
			//Sound effect is not supported
			return;
		}

		// An effect is on only when both the global flag and the preset flag are on; a global off
		// always disables the equalizer.
		if (LaisimConfig.isEqEnable) {
			equalizer.setEnabled(mAudioEffect.isEqEnable());
		} else {
			equalizer.setEnabled(false);
		}
		// When the global bass flag is off, bass boost's enabled state is left unchanged.
		if (LaisimConfig.isBassEnable) {
			bassBoost.setEnabled(mAudioEffect.isBassboostEnable());
		}

		if (equalizer != null) {
			try{
				// Get min of equalizer band level range
				short minValueOfBand = equalizer.getBandLevelRange()[0];
				// setBandLevel throws a runtime exception if a band is not supported
				equalizer.setBandLevel((short)0, (short)(mAudioEffect.getEq60() + minValueOfBand));
				// Stored levels are offsets from the range minimum: with a minimum of -1500, a
				// stored 1800 becomes 300 millibels.
				equalizer.setBandLevel((short)1, (short)(mAudioEffect.getEq230() + minValueOfBand));
				equalizer.setBandLevel((short)2, (short)(mAudioEffect.getEq910() + minValueOfBand));
				equalizer.setBandLevel((short)3, (short)(mAudioEffect.getEq3k6() + minValueOfBand));
				equalizer.setBandLevel((short)4, (short)(mAudioEffect.getEq14k() + minValueOfBand));

				if (bassBoost != null) {
					// Strength is cast to short without a range check; a reset preset uses 500.
					bassBoost.setStrength((short)mAudioEffect.getBassboostStrength());
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public static AudioEffect getCurrentAudioEffect() {
		return mAudioEffect;
	}

	/**
	 * Effect fields still point to the released objects, so initAudioEffect must run again before
	 * reuse.
	 */
	public static void release() {
		if (equalizer != null) {
			equalizer.release();
		}
		if (bassBoost != null) {
			bassBoost.release();
		}
		mAudioEffect = null;
	}
}
