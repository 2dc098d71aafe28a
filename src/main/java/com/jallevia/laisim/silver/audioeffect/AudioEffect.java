/*
 * Serializable effect preset that holds an id, a name, an apply mode, five equalizer band levels,
 * a bass boost strength, volume, balance and two enable flags. AudioEffectManager keeps the
 * current preset, reads band levels as offsets from the equalizer's range minimum, and treats id
 * -1 as the built-in default rather than a stored preset.
 */
package com.jallevia.laisim.silver.audioeffect;

import java.io.Serializable;

public class AudioEffect implements Serializable{
	/**
	 * Scope a preset is meant for; a new preset uses CURRENT_SONG.
	 */
	public enum ApplyMode {
		ALL_SONG,
		CURRENT_GROUP,
		CURRENT_SONG
	}

	/**
	 * A fixed UID keeps serialized presets readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int mId;
	private String mName;
	private ApplyMode mApplyMode;
	private int mEq60;
	private int mEq230;
	private int mEq910;
	private int mEq3k6;
	private int mEq14k;
	private int mBassboost;
	private int mVolume;
	private int mBalance;
	private boolean mIsEqEnable;
	private boolean mIsBassboostEnable;

	/**
	 * Defaults: id -1, every band 1500 (flat on a -1500..1500 range, because levels are offsets
	 * from its minimum), volume 1000 and balance 50. Bass boost is 0, the name is null and both
	 * enable flags are false.
	 */
	public AudioEffect() {
		mId = -1;
		mEq60 = 1500;
		mEq230 = 1500;
		mEq910 = 1500;
		mEq3k6 = 1500;
		mEq14k = 1500;
		mVolume = 1000;
		mBalance = 50;
		mApplyMode = ApplyMode.CURRENT_SONG;
	}

	/**
	 * Neither enable flag is a parameter, so both stay false until setEqEnable or
	 * setBassboostEnable is called.
	 */
	public AudioEffect(int id, String name, int eq60, int eq230, int eq910, int eq3k6, int eq14k,
			int bassboost, int volume, int balance, ApplyMode am) {
		mId = id;
		mName = name;
		mEq60 = eq60;
		mEq230 = eq230;
		mEq910 = eq910;
		mEq3k6 = eq3k6;
		mEq14k = eq14k;
		mBassboost = bassboost;
		mVolume = volume;
		mBalance = balance;
		mApplyMode = am;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public ApplyMode getApplyMode() {
		return mApplyMode;
	}

	public void setApplyMode(ApplyMode applyMode) {
		this.mApplyMode = applyMode;
	}

	public int getEq60() {
		return mEq60;
	}
	public void setEq60(int eq60) {
		this.mEq60 = eq60;
	}
	public int getEq230() {
		return mEq230;
	}
	public void setEq230(int eq230) {
		this.mEq230 = eq230;
	}
	public int getEq910() {
		return mEq910;
	}
	public void setEq910(int eq910) {
		this.mEq910 = eq910;
	}
	public int getEq3k6() {
		return mEq3k6;
	}
	public void setEq3k6(int eq3k6) {
		this.mEq3k6 = eq3k6;
	}
	public int getEq14k() {
		return mEq14k;
	}
	public void setEq14k(int eq14k) {
		this.mEq14k = eq14k;
	}
	public int getBassboostStrength() {
		return mBassboost;
	}
	public void setBassboostStrength(int bassboostStrength) {
		this.mBassboost = bassboostStrength;
	}
	public int getVolume() {
		return mVolume;
	}
	public void setVolume(int volume) {
		this.mVolume = volume;
	}
	public int getBalance() {
		return mBalance;
	}
	public void setBalance(int balance) {
		this.mBalance = balance;
	}

	public boolean isEqEnable() {
		return mIsEqEnable;
	}

	public void setEqEnable(boolean isEqEnable) {
		this.mIsEqEnable = isEqEnable;
	}

	public boolean isBassboostEnable() {
		return mIsBassboostEnable;
	}

	public void setBassboostEnable(boolean isBassboostEnable) {
		this.mIsBassboostEnable = isBassboostEnable;
	}
}
