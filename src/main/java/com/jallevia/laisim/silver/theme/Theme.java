/*
 * Holds one visual theme's settings as plain fields with getters and setters, and has no other
 * logic. Colors are kept as the strings given to the setters and are converted by Color.parseColor
 * on every getter call, so a bad string is accepted when set and fails only when read. Sizes and
 * alphas are stored and returned unchanged. ToastMessage reads the toast color, toast size and
 * dialog background color from the theme that ThemeManager reports as selected.
 */
package com.jallevia.laisim.silver.theme;

import android.graphics.Color;

public class Theme {

	/**
	 * Color fields hold strings in a form Color.parseColor accepts, such as "#RRGGBB" or
	 * "#AARRGGBB", and stay null until their setter runs.
	 */
	private String mEdgeColor;
	private String mGrowColor;
	private String mToastMessageColor;
	/**
	 * Only this field and the two list alphas below have defaults; every other float starts at 0f
	 * until it is set. ToastMessage passes this value straight to TextView.setTextSize.
	 */
	private float mToastMessageSize = 15f;
	private String mMainBackgroundColor;
	private String mNormalTextColor;
	private String mSelectedTextColor;
	/**
	 * By default, selected list items get half the opacity of normal ones (0.5 against 1). No
	 * setter checks that an alpha stays within 0 to 1.
	 */
	private float mNormalItemListAlpha = 1f;
	private float mSelectedItemListAlpha = 0.5f;
	private String mDialogTextColor;
	private String mDialogTextSelectedColor;
	private String mDialogBackgroundColor;
	private float mTransitionAlpha;
	private float mMPLBackgroundAlpha;
	private String mMPLNormalTitleColor;
	private float mMPLNormalTitleSize;
	private String mMPLSelectedTitleColor;
	private float mMPLSelectedTitleSize;
	private String mMPLNormalArtistColor;
	private float mMPLNormalArtistSize;
	private String mMPLSelectedArtistColor;
	private float mMPLSelectedArtistSize;
	private float mMPLSAlpha;
	private float mMPAAlhpha;
	private float mMPLSSize;
	private String mMPLSColor;
	private float mHSBackgroundAlpha;
	private String mHSTitleColor;
	private String mHSArtistColor;
	private float mFSBackgroundAlpha;
	/**
	 * Parses on each call instead of caching, so a string changed through the setter takes effect
	 * on the next read. For example, "#FF0000" gives 0xFFFF0000, which is -65536 as an int.
	 */
	public int getMainBackgroundColor() {
		return Color.parseColor(mMainBackgroundColor);
	}
	public void setMainBackgroundColor(String mMainBackgroundColor) {
		this.mMainBackgroundColor = mMainBackgroundColor;
	}
	public int getNormalTextColor() {
		return Color.parseColor(mNormalTextColor);
	}
	public void setNormalTextColor(String mNormalTextColor) {
		this.mNormalTextColor = mNormalTextColor;
	}
	public int getSelectedTextColor() {
		return Color.parseColor(mSelectedTextColor);
	}
	public void setSelectedTextColor(String mSelectedTextColor) {
		this.mSelectedTextColor = mSelectedTextColor;
	}
	public int getMPLNormalTitleColor() {
		return Color.parseColor(mMPLNormalTitleColor);
	}
	public void setMPLNormalTitleColor(String mMPLNormalTitleColor) {
		this.mMPLNormalTitleColor = mMPLNormalTitleColor;
	}
	/**
	 * Sizes and alphas are returned exactly as stored, with no unit conversion or clamping.
	 */
	public float getMPLNormalTitleSize() {
		return mMPLNormalTitleSize;
	}
	public void setMPLNormalTitleSize(float mMPLNormalTitleSize) {
		this.mMPLNormalTitleSize = mMPLNormalTitleSize;
	}
	public int getMPLSelectedTitleColor() {
		return Color.parseColor(mMPLSelectedTitleColor);
	}
	public void setMPLSelectedTitleColor(String mMPLSelectedTitleColor) {
		this.mMPLSelectedTitleColor = mMPLSelectedTitleColor;
	}
	public float getMPLSelectedTitleSize() {
		return mMPLSelectedTitleSize;
	}
	public void setMPLSelectedTitleSize(float mMPLSelectedTitleSize) {
		this.mMPLSelectedTitleSize = mMPLSelectedTitleSize;
	}
	public int getMPLNormalArtistColor() {
		return Color.parseColor(mMPLNormalArtistColor);
	}
	public void setMPLNormalArtistColor(String mMPLNormalArtistColor) {
		this.mMPLNormalArtistColor = mMPLNormalArtistColor;
	}
	public float getMPLNormalArtistSize() {
		return mMPLNormalArtistSize;
	}
	public void setMPLNormalArtistSize(float mMPLNormalArtistSize) {
		this.mMPLNormalArtistSize = mMPLNormalArtistSize;
	}
	public int getMPLSelectedArtistColor() {
		return Color.parseColor(mMPLSelectedArtistColor);
	}
	public void setMPLSelectedArtistColor(String mMPLSelectedArtistColor) {
		this.mMPLSelectedArtistColor = mMPLSelectedArtistColor;
	}
	public float getMPLSelectedArtistSize() {
		return mMPLSelectedArtistSize;
	}
	public void setMPLSelectedArtistSize(float mMPLSelectedArtistSize) {
		this.mMPLSelectedArtistSize = mMPLSelectedArtistSize;
	}
	public float getMPLBackgroundAlpha() {
		return mMPLBackgroundAlpha;
	}
	public void setMPLBackgroundAlpha(float mMPLBackgroundAlpha) {
		this.mMPLBackgroundAlpha = mMPLBackgroundAlpha;
	}
	public float getMPAAlhpha() {
		return mMPAAlhpha;
	}
	public void setMPAAlhpha(float mMPAAlhpha) {
		this.mMPAAlhpha = mMPAAlhpha;
	}
	public float getMPLSSize() {
		return mMPLSSize;
	}
	public void setMPLSSize(float mMPLSSize) {
		this.mMPLSSize = mMPLSSize;
	}
	public float getMPLSAlpha() {
		return mMPLSAlpha;
	}
	public void setMPLSAlpha(float mMPLSAlpha) {
		this.mMPLSAlpha = mMPLSAlpha;
	}
	public int getMPLSColor() {
		return Color.parseColor(mMPLSColor);
	}
	public void setMPLSColor(String mMPLSColor) {
		this.mMPLSColor = mMPLSColor;
	}
	public int getHSTitleColor() {
		return Color.parseColor(mHSTitleColor);
	}
	public void setHSTitleColor(String mHSTitleColor) {
		this.mHSTitleColor = mHSTitleColor;
	}
	public int getHSArtistColor() {
		return Color.parseColor(mHSArtistColor);
	}
	public void setHSArtistColor(String mHSArtistColor) {
		this.mHSArtistColor = mHSArtistColor;
	}
	public float getHSBackgroundAlpha() {
		return mHSBackgroundAlpha;
	}
	public void setHSBackgroundAlpha(float mHSBackgroundAlpha) {
		this.mHSBackgroundAlpha = mHSBackgroundAlpha;
	}
	public float getFSBackgroundAlpha() {
		return mFSBackgroundAlpha;
	}
	public void setFSBackgroundAlpha(float mFSBackgroundAlpha) {
		this.mFSBackgroundAlpha = mFSBackgroundAlpha;
	}
	public float getTransitionAlpha() {
		return mTransitionAlpha;
	}
	public void setTransitionAlpha(float mTransitionAlpha) {
		this.mTransitionAlpha = mTransitionAlpha;
	}
	/**
	 * The edge and grow pairs put the setter before the getter and use method names ending in
	 * Effect that differ from their fields, but they behave like the other color pairs.
	 */
	public void setEdgeColorEffect(String edge) {
		this.mEdgeColor = edge;
	}
	public int getEdgeColorEffect() {
		return Color.parseColor(mEdgeColor);
	}
	public void setGrowColorEffect(String grow) {
		this.mGrowColor = grow;
	}
	public int getGrowColorEffect() {
		return Color.parseColor(mGrowColor);
	}
	public void setDialogTextColor(String color) {
		this.mDialogTextColor = color;
	}
	public int getDialogTextColor() {
		return Color.parseColor(mDialogTextColor);
	}
	public void setDialogTextSelectedColor(String color) {
		this.mDialogTextSelectedColor = color;
	}
	public int getDialogTextSelectedColor() {
		return Color.parseColor(mDialogTextSelectedColor);
	}
	public void setDialogBackgroundColor(String color) {
		this.mDialogBackgroundColor = color;
	}
	public int getDialogBackgroundColor() {
		return Color.parseColor(mDialogBackgroundColor);
	}
	public float getNormalItemListAlpha() {
		return mNormalItemListAlpha;
	}
	public void setNormalItemListAlpha(float mNormalItemListAlpha) {
		this.mNormalItemListAlpha = mNormalItemListAlpha;
	}
	public float getSelectedItemListAlpha() {
		return mSelectedItemListAlpha;
	}
	public void setSelectedItemListAlpha(float mSelectedItemListAlpha) {
		this.mSelectedItemListAlpha = mSelectedItemListAlpha;
	}
	/**
	 * ToastMessage reads this for its text color. An unparseable string throws
	 * IllegalArgumentException here, when the toast is built, not when the theme was set.
	 */
	public int getToastMessageColor() {
		return Color.parseColor(mToastMessageColor);
	}
	public void setToastMessageColor(String mToastMessageColor) {
		this.mToastMessageColor = mToastMessageColor;
	}
	public float getToastMessageSize() {
		return mToastMessageSize;
	}
	public void setToastMessageSize(float mToastMessageSize) {
		this.mToastMessageSize = mToastMessageSize;
	}
	/**
	 * The author and theme-name strings are returned as stored, with no parsing, and are null
	 * until set. Their fields are declared below the accessors but behave like the others.
	 */
	public String getAuthorName() {
		return mAuthorName;
	}
	public void setAuthorName(String mAuthorName) {
		this.mAuthorName = mAuthorName;
	}
	public String getAuthorInfo() {
		return mAuthorInfo;
	}
	public void setAuthorInfo(String mAuthorInfo) {
		this.mAuthorInfo = mAuthorInfo;
	}
	private String mAuthorName;
	private String mAuthorInfo;
	public String getThemeName() {
		return mThemeName;
	}
	public void setThemeName(String mThemeName) {
		this.mThemeName = mThemeName;
	}
	private String mThemeName;
}
