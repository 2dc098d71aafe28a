/*
 * Holds one loaded skin: 48 Drawables for buttons, library icons, progress bars and the effect
 * screen, plus color strings, widths, text about the skin and a flag telling whether a theme is
 * set. Values go in through the setters and come back out through the getters unchanged, except
 * that the color getters parse their stored strings on each call. release(int) recycles the
 * bitmaps of one group of drawables, chosen by a ThemeManager constant, and releaseAll runs all
 * four groups and then clears the text fields. After a group is released, its drawables must be
 * replaced before they are drawn again.
 */
package com.jallevia.laisim.silver.theme;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Skin {
    /**
     * Each Drawable field in this class belongs to exactly one case in release(int). A new field
     * has to be added to one of those cases, or releaseAll will never recycle its bitmap.
     */
    private Drawable mFavoriteBtnOff;
    private Drawable mFavoriteBtnOn;
    private Drawable mBassBtnOn;
    private Drawable mBassBtnOff;
    private Drawable mEqBtnOff;
    private Drawable mEqBtnOn;
    private Drawable mShuffleBtnOn;
    private Drawable mShuffleBtnOff;
    private Drawable mRepeatBtnOff;
    private Drawable mRepeatBtnOne;
    private Drawable mRepeatBtnAll;
    private Drawable mPrevBtnNormal;
    private Drawable mPrevBtnPressed;
    private Drawable mNextBtnNormal;
    private Drawable mNextBtnPressed;
    private Drawable mPlayBtnNormal;
    private Drawable mPlayBtnPressed;
    private Drawable mPauseBtnNormal;
    private Drawable mPauseBtnPressed;
    private Drawable mLibScreenMostPlayed;
    private Drawable mLibScreenFavorite;
    private Drawable mLibScreenAllSong;
    private Drawable mLibScreenAlbum;
    private Drawable mLibScreenArtist;
    private Drawable mLibScreenGenre;
    private Drawable mLibScreenPlayList;
    private Drawable mLibScreenFolder;
    private Drawable mLibScreenHasLyrics;
    /**
     * The default album art is the only drawable in the PLAYER_SERVICE group, so it can be
     * released without touching any screen's images.
     */
    private Drawable mDefaultAlbum;
    /**
     * The vertical and circular progress images are released with the SOUND_EFFECT_ACTIVYTY group,
     * not with a separate progress-bar group.
     */
    private Drawable mProgressVerticalThumbNormal;
    private Drawable mProgressVerticalThumbPressed;
    private Drawable mProgressCircularBackgroundNormal;
    private Drawable mProgressCircularBackgroundPressed;
    private Drawable mProgressCircularThumb;
    private Drawable mEffectActivityAboveBackground;
    private Drawable mEffectActivityBelowBackground;
    private Drawable mBtnEffectReset;
    private Drawable mBtnEffectAMS;
    private Drawable mBtnEffectAMG;
    private Drawable mBtnEffectAMA;

    /**
     * Eight images for the effect screen's eq and bass buttons, one field for each pairing of the
     * two On/Off words in the name; all eight are recycled in the effect-screen case.
     */
    private Drawable mBtnEffectEqOffOff;
    private Drawable mBtnEffectEqOnOff;
    private Drawable mBtnEffectEqOnOn;
    private Drawable mBtnEffectEqOffOn;
    private Drawable mBtnEffectBassOffOff;
    private Drawable mBtnEffectBassOnOff;
    private Drawable mBtnEffectBassOnOn;
    private Drawable mBtnEffectBassOffOn;

    /**
     * Colors are kept as raw strings and parsed only when read. A malformed string is therefore
     * accepted by the setter and only fails later, in the matching int getter.
     */
    private String mProgressBarHorizontalBackgroundColor;
    private String mProgressBarHorizontalProgressColor;
    /**
     * Widths are stored and returned as given, with no range or sign check.
     */
    private float mProgressBarHorizontalBackgroundWidth;
    private float mProgressBarHorizontalProgressWidth;
    private String mProgressVerticalBackgroundColor;
    private float mProgressVerticalBackgroundWidth;
    private String mProgressVerticalInnerColorPressed;
    /**
     * Starts false and changes only through setmHasTheme; releaseAll leaves it as it is.
     */
    private boolean mHasTheme = false;



    /**
     * Descriptive text with no effect on drawing; releaseAll sets all three back to null.
     */
    private String mAuthorName;
    private String mAuthorInfo;
    private String mSkinName;

    public boolean hasTheme() {
        return mHasTheme;
    }

    public void setmHasTheme(boolean mHasTheme) {
        this.mHasTheme = mHasTheme;
    }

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

    public String getSkinName() {
        return mSkinName;
    }

    public void setSkinName(String skinName) {
        this.mSkinName = skinName;
    }

    /**
     * Color.parseColor runs on every call and throws if the field was never set or holds a string
     * it does not recognize, so the setter must first be given a valid value. For example,
     * "#FF0000" has no alpha part and gives opaque red, 0xFFFF0000.
     */
    public int getProgressBarHorizontalBackgroundColor() {
        return Color.parseColor(mProgressBarHorizontalBackgroundColor);
    }

    public void setProgressBarHorizontalBackgroundColor(String mProgressBarBackgroundColor) {
        this.mProgressBarHorizontalBackgroundColor = mProgressBarBackgroundColor;
    }

    /**
     * Same parse-on-read rule as the background color: the stored string must be a #RRGGBB or
     * #AARRGGBB value or a color name known to Color.parseColor.
     */
    public int getProgressBarHorizontalProgressColor() {
        return Color.parseColor(mProgressBarHorizontalProgressColor);
    }

    public void setProgressBarHorizontalProgressColor(String mProgressBarProgressColor) {
        this.mProgressBarHorizontalProgressColor = mProgressBarProgressColor;
    }

    /**
     * Returns the stored float untouched; it is 0 until the setter is called.
     */
    public float getProgressBarHorizontalBackgroundWidth() {
        return mProgressBarHorizontalBackgroundWidth;
    }

    public void setProgressBarHorizontalBackgroundWidth(float mProgressBarBackgroundWidth) {
        this.mProgressBarHorizontalBackgroundWidth = mProgressBarBackgroundWidth;
    }

    public float getProgressBarHorizontalProgressWidth() {
        return mProgressBarHorizontalProgressWidth;
    }

    public void setProgressBarHorizontalProgressWidth(float mProgressBarProgressWidth) {
        this.mProgressBarHorizontalProgressWidth = mProgressBarProgressWidth;
    }

    /**
     * The Drawable accessors from here on all follow one pattern: each getter returns the same
     * object its setter received, with no copy, and returns null if that setter was never called.
     */
    public Drawable getFavoriteBtnOff() {
        return mFavoriteBtnOff;
    }

    public void setFavoriteBtnOff(Drawable mFavoriteBtnOff) {
        this.mFavoriteBtnOff = mFavoriteBtnOff;
    }

    public Drawable getFavoriteBtnOn() {
        return mFavoriteBtnOn;
    }

    public void setFavoriteBtnOn(Drawable mFavoriteBtnOn) {
        this.mFavoriteBtnOn = mFavoriteBtnOn;
    }

    public Drawable getBassBtnOn() {
        return mBassBtnOn;
    }

    public void setBassBtnOn(Drawable mBassBtnOn) {
        this.mBassBtnOn = mBassBtnOn;
    }

    public Drawable getBassBtnOff() {
        return mBassBtnOff;
    }

    public void setBassBtnOff(Drawable mBassBtnOff) {
        this.mBassBtnOff = mBassBtnOff;
    }

    public Drawable getEqBtnOff() {
        return mEqBtnOff;
    }

    public void setEqBtnOff(Drawable mEqBtnOff) {
        this.mEqBtnOff = mEqBtnOff;
    }

    public Drawable getEqBtnOn() {
        return mEqBtnOn;
    }

    public void setEqBtnOn(Drawable mEqBtnOn) {
        this.mEqBtnOn = mEqBtnOn;
    }

    public Drawable getShuffleBtnOn() {
        return mShuffleBtnOn;
    }

    public void setShuffleBtnOn(Drawable mShuffleBtnOn) {
        this.mShuffleBtnOn = mShuffleBtnOn;
    }

    public Drawable getShuffleBtnOff() {
        return mShuffleBtnOff;
    }

    public void setShuffleBtnOff(Drawable mShuffleBtnOff) {
        this.mShuffleBtnOff = mShuffleBtnOff;
    }

    /**
     * Repeat has three images, one for each of the off, one and all states; all three are recycled
     * in the main-activity group.
     */
    public Drawable getRepeatBtnOff() {
        return mRepeatBtnOff;
    }

    public void setRepeatBtnOff(Drawable mRepeatBtnOff) {
        this.mRepeatBtnOff = mRepeatBtnOff;
    }

    public Drawable getRepeatBtnOne() {
        return mRepeatBtnOne;
    }

    public void setRepeatBtnOne(Drawable mRepeatBtnOne) {
        this.mRepeatBtnOne = mRepeatBtnOne;
    }

    public Drawable getRepeatBtnAll() {
        return mRepeatBtnAll;
    }

    public void setRepeatBtnAll(Drawable mRepeatBtnAll) {
        this.mRepeatBtnAll = mRepeatBtnAll;
    }

    /**
     * Each transport button keeps a normal and a pressed image, and both images of a button are
     * released together in the main-activity group.
     */
    public Drawable getPrevBtnNormal() {
        return mPrevBtnNormal;
    }

    public void setPrevBtnNormal(Drawable mPrevBtnNormal) {
        this.mPrevBtnNormal = mPrevBtnNormal;
    }

    public Drawable getPrevBtnPressed() {
        return mPrevBtnPressed;
    }

    public void setPrevBtnPressed(Drawable mPrevBtnPressed) {
        this.mPrevBtnPressed = mPrevBtnPressed;
    }

    public Drawable getNextBtnNormal() {
        return mNextBtnNormal;
    }

    public void setNextBtnNormal(Drawable mNextBtnNormal) {
        this.mNextBtnNormal = mNextBtnNormal;
    }

    public Drawable getNextBtnPressed() {
        return mNextBtnPressed;
    }

    public void setNextBtnPressed(Drawable mNextBtnPressed) {
        this.mNextBtnPressed = mNextBtnPressed;
    }

    public Drawable getPlayBtnNormal() {
        return mPlayBtnNormal;
    }

    public void setPlayBtnNormal(Drawable mPlayBtnNormal) {
        this.mPlayBtnNormal = mPlayBtnNormal;
    }

    public Drawable getPlayBtnPressed() {
        return mPlayBtnPressed;
    }

    public void setPlayBtnPressed(Drawable mPlayBtnPressed) {
        this.mPlayBtnPressed = mPlayBtnPressed;
    }

    public Drawable getPauseBtnNormal() {
        return mPauseBtnNormal;
    }

    public void setPauseBtnNormal(Drawable mPauseBtnNormal) {
        this.mPauseBtnNormal = mPauseBtnNormal;
    }

    public Drawable getPauseBtnPressed() {
        return mPauseBtnPressed;
    }

    public void setPauseBtnPressed(Drawable mPauseBtnPressed) {
        this.mPauseBtnPressed = mPauseBtnPressed;
    }

    public Drawable getDefaultAlbum() {
        return mDefaultAlbum;
    }

    public void setDefaultAlbum(Drawable defaultAlbum) {
        this.mDefaultAlbum = defaultAlbum;
    }

    /**
     * The nine library-screen icons from here down to the lyrics icon make up the LIBRARY_ACTIVYTY
     * release group as a whole.
     */
    public Drawable getLibScreenMostPlayed() {
        return mLibScreenMostPlayed;
    }

    public void setLibScreenMostPlayed(Drawable mLibScreenMostPlayed) {
        this.mLibScreenMostPlayed = mLibScreenMostPlayed;
    }

    public Drawable getLibScreenFavorite() {
        return mLibScreenFavorite;
    }

    public void setLibScreenFavorite(Drawable mLibScreenFavorite) {
        this.mLibScreenFavorite = mLibScreenFavorite;
    }

    public Drawable getLibScreenAllSong() {
        return mLibScreenAllSong;
    }

    public void setLibScreenAllSong(Drawable mLibScreenAllSong) {
        this.mLibScreenAllSong = mLibScreenAllSong;
    }

    public Drawable getLibScreenAlbum() {
        return mLibScreenAlbum;
    }

    public void setLibScreenAlbum(Drawable mLibScreenAlbum) {
        this.mLibScreenAlbum = mLibScreenAlbum;
    }

    public Drawable getLibScreenArtist() {
        return mLibScreenArtist;
    }

    public void setLibScreenArtist(Drawable mLibScreenArtist) {
        this.mLibScreenArtist = mLibScreenArtist;
    }

    public Drawable getLibScreenGenre() {
        return mLibScreenGenre;
    }

    public void setLibScreenGenre(Drawable mLibScreenGenre) {
        this.mLibScreenGenre = mLibScreenGenre;
    }

    public Drawable getLibScreenPlayList() {
        return mLibScreenPlayList;
    }

    public void setLibScreenPlayList(Drawable mLibScreenPlayList) {
        this.mLibScreenPlayList = mLibScreenPlayList;
    }

    public Drawable getLibScreenFolder() {
        return mLibScreenFolder;
    }

    public void setLibScreenFolder(Drawable mLibScreenFolder) {
        this.mLibScreenFolder = mLibScreenFolder;
    }

    public Drawable getLibScreenHasLyrics() {
        return mLibScreenHasLyrics;
    }

    public void setLibScreenHasLyrics(Drawable mLibScreenHasLyrics) {
        this.mLibScreenHasLyrics = mLibScreenHasLyrics;
    }

    /**
     * The vertical thumb has normal and pressed images, while the circular bar keeps a normal and
     * a pressed background but only one thumb.
     */
    public Drawable getProgressVerticalThumbNormal() {
        return mProgressVerticalThumbNormal;
    }

    public void setProgressVerticalThumbNormal(Drawable ProgressThumb) {
        this.mProgressVerticalThumbNormal = ProgressThumb;
    }

    public Drawable getProgressVerticalThumbPressed() {
        return mProgressVerticalThumbPressed;
    }

    public void setProgressVerticalThumbPressed(Drawable ProgressThumb) {
        this.mProgressVerticalThumbPressed = ProgressThumb;
    }

    public Drawable getProgressCircularBackgroundNormal() {
        return mProgressCircularBackgroundNormal;
    }

    public void setProgressCircularBackgroundNormal(Drawable ProgressCircular) {
        this.mProgressCircularBackgroundNormal = ProgressCircular;
    }

    public Drawable getProgressCircularBackgroundPressed() {
        return mProgressCircularBackgroundPressed;
    }

    public void setProgressCircularBackgroundPressed(Drawable ProgressCircular) {
        this.mProgressCircularBackgroundPressed = ProgressCircular;
    }

    public Drawable getProgressCircularThumb() {
        return mProgressCircularThumb;
    }

    public void setProgressCircularThumb(Drawable ProgressCircular) {
        this.mProgressCircularThumb = ProgressCircular;
    }

    /**
     * The two effect-screen background images are recycled along with the effect buttons, so
     * releasing that group clears the whole screen's artwork.
     */
    public Drawable getEffectActivityAboveBackground() {
        return mEffectActivityAboveBackground;
    }

    public void setEffectActivityAboveBackground(Drawable value) {
        this.mEffectActivityAboveBackground = value;
    }

    public Drawable getEffectActivityBelowBackground() {
        return mEffectActivityBelowBackground;
    }

    public void setEffectActivityBelowBackground(Drawable value) {
        this.mEffectActivityBelowBackground = value;
    }

    /**
     * Alpha comes first in the eight-digit form. For example, "#80FFFFFF" parses to 0x80FFFFFF,
     * which is white at about half opacity.
     */
    public int getProgressVerticalBackgroundColor() {
        return Color.parseColor(mProgressVerticalBackgroundColor);
    }

    public void setProgressVerticalBackgroundColor(String color) {
        mProgressVerticalBackgroundColor = color;
    }

    public float getProgressVerticalBackgroundWidth() {
        return mProgressVerticalBackgroundWidth;
    }

    public void setProgressVerticalBackgroundWidth(float w) {
        mProgressVerticalBackgroundWidth = w;
    }

    /**
     * Parsed on each read like the other colors, so an unset or malformed value throws here rather
     * than in the setter.
     */
    public int getProgressVerticalInnerColorPressed() {
        return Color.parseColor(mProgressVerticalInnerColorPressed);
    }

    public void setProgressVerticalInnerColorPressed(String color) {
        mProgressVerticalInnerColorPressed = color;
    }

    /**
     * The AMS, AMG and AMA buttons each hold a single image with no pressed or on/off variant.
     */
    public Drawable getBtnEffectAMS() {
        return mBtnEffectAMS;
    }

    public void setBtnEffectAMS(Drawable mBtnEffectAMS) {
        this.mBtnEffectAMS = mBtnEffectAMS;
    }

    public Drawable getBtnEffectAMG() {
        return mBtnEffectAMG;
    }

    public void setBtnEffectAMG(Drawable mBtnEffectAMG) {
        this.mBtnEffectAMG = mBtnEffectAMG;
    }

    public Drawable getBtnEffectAMA() {
        return mBtnEffectAMA;
    }

    public void setBtnEffectAMA(Drawable mBtnEffectAMA) {
        this.mBtnEffectAMA = mBtnEffectAMA;
    }

    public Drawable getBtnEffectEqOffOff() {
        return mBtnEffectEqOffOff;
    }

    public void setBtnEffectEqOffOff(Drawable mBtnEffectEqOffOff) {
        this.mBtnEffectEqOffOff = mBtnEffectEqOffOff;
    }

    public Drawable getBtnEffectEqOnOff() {
        return mBtnEffectEqOnOff;
    }

    public void setBtnEffectEqOnOff(Drawable mBtnEffectEqOnOff) {
        this.mBtnEffectEqOnOff = mBtnEffectEqOnOff;
    }

    public Drawable getBtnEffectEqOnOn() {
        return mBtnEffectEqOnOn;
    }

    public void setBtnEffectEqOnOn(Drawable mBtnEffectEqOnOn) {
        this.mBtnEffectEqOnOn = mBtnEffectEqOnOn;
    }

    public Drawable getBtnEffectEqOffOn() {
        return mBtnEffectEqOffOn;
    }

    public void setBtnEffectEqOffOn(Drawable mBtnEffectEqOffOn) {
        this.mBtnEffectEqOffOn = mBtnEffectEqOffOn;
    }

    public Drawable getBtnEffectBassOffOff() {
        return mBtnEffectBassOffOff;
    }

    public void setBtnEffectBassOffOff(Drawable mBtnEffectBassOffOff) {
        this.mBtnEffectBassOffOff = mBtnEffectBassOffOff;
    }

    public Drawable getBtnEffectBassOnOff() {
        return mBtnEffectBassOnOff;
    }

    public void setBtnEffectBassOnOff(Drawable mBtnEffectBassOnOff) {
        this.mBtnEffectBassOnOff = mBtnEffectBassOnOff;
    }

    public Drawable getBtnEffectBassOnOn() {
        return mBtnEffectBassOnOn;
    }

    public void setBtnEffectBassOnOn(Drawable mBtnEffectBassOnOn) {
        this.mBtnEffectBassOnOn = mBtnEffectBassOnOn;
    }

    public Drawable getBtnEffectBassOffOn() {
        return mBtnEffectBassOffOn;
    }

    public void setBtnEffectBassOffOn(Drawable mBtnEffectBassOffOn) {
        this.mBtnEffectBassOffOn = mBtnEffectBassOffOn;
    }

    /**
     * The reset button image is the last member of the effect-screen release group.
     */
    public Drawable getBtnEffectReset() {
        return mBtnEffectReset;
    }

    public void setBtnEffectReset(Drawable mBtnEffectReset) {
        this.mBtnEffectReset = mBtnEffectReset;
    }

    /**
     * Only a BitmapDrawable is recycled. A null field fails the instanceof test and is skipped,
     * and other Drawable kinds are left alone. Recycling frees the pixel memory, but the field
     * keeps its reference, and drawing a recycled bitmap throws, so new drawables must be set
     * before reuse. If one BitmapDrawable is set into two fields, releasing either group recycles
     * the shared bitmap.
     */
    private void releaseDrawable(Drawable src)
    {
        if(src instanceof BitmapDrawable)
        {
            ((BitmapDrawable) src).getBitmap().recycle();
        }
    }
    /**
     * The four groups cover every Drawable field exactly once, so the order of these calls does
     * not change the result. Colors, widths and the hasTheme flag are not cleared.
     */
    public void releaseAll()
    {
        release(ThemeManager.MAIN_ACTIVYTY);
        release(ThemeManager.LIBRARY_ACTIVYTY);
        release(ThemeManager.SOUND_EFFECT_ACTIVYTY);
        release(ThemeManager.PLAYER_SERVICE);

        ///clear other value
        mAuthorInfo = null;
        mAuthorName = null;
        // Clearing the skin name means getSkinName returns null afterwards until setSkinName is
        // called again.
        mSkinName = null;
    }
    /**
     * Because the case labels are ThemeManager constants, they must be distinct compile-time
     * constants. A type equal to none of them releases nothing, and a released group's fields
     * still point at their recycled drawables.
     */
    public void release(int type)
    {
        switch (type)
        {
            // player control buttons
            case ThemeManager.MAIN_ACTIVYTY:
                releaseDrawable(mFavoriteBtnOff);
                releaseDrawable(mFavoriteBtnOn);

                releaseDrawable(mBassBtnOn);
                releaseDrawable(mBassBtnOff);
                releaseDrawable(mEqBtnOff);
                releaseDrawable(mEqBtnOn);

                releaseDrawable(mShuffleBtnOn);
                releaseDrawable(mShuffleBtnOff);
                releaseDrawable(mRepeatBtnOff);
                releaseDrawable(mRepeatBtnOne);
                releaseDrawable(mRepeatBtnAll);

                releaseDrawable(mPrevBtnNormal);
                releaseDrawable(mPrevBtnPressed);
                releaseDrawable(mNextBtnNormal);
                releaseDrawable(mNextBtnPressed);

                releaseDrawable(mPlayBtnNormal);
                releaseDrawable(mPlayBtnPressed);
                releaseDrawable(mPauseBtnNormal);
                releaseDrawable(mPauseBtnPressed);
                break;

            // progress bars and effect screen
            case ThemeManager.SOUND_EFFECT_ACTIVYTY:
                releaseDrawable(mProgressVerticalThumbNormal);
                releaseDrawable(mProgressVerticalThumbPressed);
                releaseDrawable(mProgressCircularBackgroundNormal);
                releaseDrawable(mProgressCircularBackgroundPressed);
                releaseDrawable(mProgressCircularThumb);
                releaseDrawable(mEffectActivityAboveBackground);
                releaseDrawable(mEffectActivityBelowBackground);
                releaseDrawable(mBtnEffectAMS);
                releaseDrawable(mBtnEffectAMG);
                releaseDrawable(mBtnEffectAMA);

                releaseDrawable(mBtnEffectEqOffOff);
                releaseDrawable(mBtnEffectEqOnOff);
                releaseDrawable(mBtnEffectEqOnOn);
                releaseDrawable(mBtnEffectEqOffOn);
                releaseDrawable(mBtnEffectBassOffOff);
                releaseDrawable(mBtnEffectBassOnOff);
                releaseDrawable(mBtnEffectBassOnOn);
                releaseDrawable(mBtnEffectBassOffOn);
                releaseDrawable(mBtnEffectReset);
                break;

            // library screen icons
            case ThemeManager.LIBRARY_ACTIVYTY:
                releaseDrawable(mLibScreenMostPlayed);
                releaseDrawable(mLibScreenFavorite);
                releaseDrawable(mLibScreenAllSong);
                releaseDrawable(mLibScreenAlbum);
                releaseDrawable(mLibScreenArtist);
                releaseDrawable(mLibScreenGenre);
                releaseDrawable(mLibScreenPlayList);
                releaseDrawable(mLibScreenFolder);
                releaseDrawable(mLibScreenHasLyrics);
                break;

            // default album art
            case ThemeManager.PLAYER_SERVICE:
                // Releasing this group only touches the default album art, so every screen's
                // images stay drawable.
                releaseDrawable(mDefaultAlbum);
                break;
            // Unknown type values land here and release nothing.
            default:
        }
    }
}
