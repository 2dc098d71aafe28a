package com.jallevia.laisim.silver.entity;

/**
 * Holds text sizes and colors for the main screen and the pager list items, plus the glow and edge
 * effect colors.
 */
public class Settings {

	/**
	 * All sizes and colors stay 0 until a setter runs.
	 */
	private float mMainTextSongTitleSize;
	private int mMainTextSongTitleColor;
	private float mMainTextArtistSize;
	private int mMainTextArtistColor;

	private float mMainPagerListViewItemSongTitleSize;
	private int mMainPagerListViewItemSongTitleColor;
	private float mMainPagerListViewItemArtistSize;
	private int mMainPagerListViewItemArtistColor;

	/**
	 * The glow and edge colors each have two accessor pairs, the m-prefixed ones and the plain
	 * ones, and both pairs share one field.
	 */
	private int mGlowEffectColor;
	private int mEdgeEffectColor;

	/**
	 * @return the mMainTextSongTitleSize
	 */
	public float getMainTextSongTitleSize () {
		return mMainTextSongTitleSize;
	}

	/**
	 * @param mMainTextSongTitleSize
	 *            the mMainTextSongTitleSize to set
	 */
	public void setMainTextSongTitleSize (float mMainTextSongTitleSize) {
		this.mMainTextSongTitleSize = mMainTextSongTitleSize;
	}

	/**
	 * @return the mMainTextSongTitleColor
	 */
	public int getMainTextSongTitleColor () {
		return mMainTextSongTitleColor;
	}

	/**
	 * @param mMainTextSongTitleColor
	 *            the mMainTextSongTitleColor to set
	 */
	public void setMainTextSongTitleColor (int mMainTextSongTitleColor) {
		this.mMainTextSongTitleColor = mMainTextSongTitleColor;
	}

	/**
	 * @return the mMainTextArtistSize
	 */
	public float getMainTextArtistSize () {
		return mMainTextArtistSize;
	}

	/**
	 * @param mMainTextArtistSize
	 *            the mMainTextArtistSize to set
	 */
	public void setMainTextArtistSize (float mMainTextArtistSize) {
		this.mMainTextArtistSize = mMainTextArtistSize;
	}

	/**
	 * @return the mMainTextArtistColor
	 */
	public int getMainTextArtistColor () {
		return mMainTextArtistColor;
	}

	/**
	 * @param mMainTextArtistColor
	 *            the mMainTextArtistColor to set
	 */
	public void setMainTextArtistColor (int mMainTextArtistColor) {
		this.mMainTextArtistColor = mMainTextArtistColor;
	}

	/**
	 * @return the mMainPagerListViewItemSongTitleSize
	 */
	public float getMainPagerListViewItemSongTitleSize () {
		return mMainPagerListViewItemSongTitleSize;
	}

	/**
	 * @param mMainPagerListViewItemSongTitleSize
	 *            the mMainPagerListViewItemSongTitleSize to set
	 */
	public void setMainPagerListViewItemSongTitleSize (
			float mMainPagerListViewItemSongTitleSize) {
		this.mMainPagerListViewItemSongTitleSize = mMainPagerListViewItemSongTitleSize;
	}

	/**
	 * @return the mMainPagerListViewItemSongTitleColor
	 */
	public int getMainPagerListViewItemSongTitleColor () {
		return mMainPagerListViewItemSongTitleColor;
	}

	/**
	 * @param mMainPagerListViewItemSongTitleColor
	 *            the mMainPagerListViewItemSongTitleColor to set
	 */
	public void setMainPagerListViewItemSongTitleColor (
			int mMainPagerListViewItemSongTitleColor) {
		this.mMainPagerListViewItemSongTitleColor = mMainPagerListViewItemSongTitleColor;
	}

	/**
	 * @return the mMainPagerListViewItemArtistSize
	 */
	public float getMainPagerListViewItemArtistSize () {
		return mMainPagerListViewItemArtistSize;
	}

	/**
	 * @param mMainPagerListViewItemArtistSize
	 *            the mMainPagerListViewItemArtistSize to set
	 */
	public void setMainPagerListViewItemArtistSize (
			float mMainPagerListViewItemArtistSize) {
		this.mMainPagerListViewItemArtistSize = mMainPagerListViewItemArtistSize;
	}

	/**
	 * @return the mMainPagerListViewItemArtistColor
	 */
	public int getMainPagerListViewItemArtistColor () {
		return mMainPagerListViewItemArtistColor;
	}

	/**
	 * @param mMainPagerListViewItemArtistColor
	 *            the mMainPagerListViewItemArtistColor to set
	 */
	public void setMainPagerListViewItemArtistColor (
			int mMainPagerListViewItemArtistColor) {
		this.mMainPagerListViewItemArtistColor = mMainPagerListViewItemArtistColor;
	}

	/**
	 * @return the mGlowEffectColor
	 */
	public int getmGlowEffectColor () {
		// Reads the same field as getGlowEffectColor, so both names always return the same value.
		return mGlowEffectColor;
	}

	/**
	 * @param mGlowEffectColor
	 *            the mGlowEffectColor to set
	 */
	public void setmGlowEffectColor (int mGlowEffectColor) {
		// Writes the same field as setGlowEffectColor; whichever setter runs last wins.
		this.mGlowEffectColor = mGlowEffectColor;
	}

	/**
	 * @return the mEdgeEffectColor
	 */
	public int getmEdgeEffectColor () {
		// Reads the same field as getEdgeEffectColor, so both names always return the same value.
		return mEdgeEffectColor;
	}

	/**
	 * @param mEdgeEffectColor
	 *            the mEdgeEffectColor to set
	 */
	public void setmEdgeEffectColor (int mEdgeEffectColor) {
		// Writes the same field as setEdgeEffectColor; whichever setter runs last wins.
		this.mEdgeEffectColor = mEdgeEffectColor;
	}

	/**
	 * @return the mGlowEffectColor
	 */
	public int getGlowEffectColor () {
		// Shares mGlowEffectColor with getmGlowEffectColor.
		return mGlowEffectColor;
	}

	/**
	 * @param mGlowEffectColor
	 *            the mGlowEffectColor to set
	 */
	public void setGlowEffectColor (int mGlowEffectColor) {
		this.mGlowEffectColor = mGlowEffectColor;
	}

	/**
	 * @return the mEdgeEffectColor
	 */
	public int getEdgeEffectColor () {
		// Shares mEdgeEffectColor with getmEdgeEffectColor.
		return mEdgeEffectColor;
	}

	/**
	 * @param mEdgeEffectColor
	 *            the mEdgeEffectColor to set
	 */
	public void setEdgeEffectColor (int mEdgeEffectColor) {
		this.mEdgeEffectColor = mEdgeEffectColor;
	}

	public void loadSettings () {

	}

	public void saveSettings () {

	}
}
