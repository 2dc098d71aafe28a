package com.jallevia.laisim.silver.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Song metadata plus album art state that is probed lazily. mFolder is the address up to the last
 * '/'.
 */
public class Song {

	private String mTitle;
	private String mAlbum;
	private String mArtist;
	private String mGenre;
	private String mAddress;
	private String mFolder;
	private int mBitRate;
	private boolean mIsFavorite;
	private int mDuration;
	private int mId;
	private int mPlayedTime;
	private boolean mHasAlbumArt;
	private boolean mIsExtracCalled;

	/**
	 * Stays -1 unless the full constructor or setEffectId assigns an effect.
	 */
	private int mEffectId = -1;

	/**
	 * This constructor use for empty song
	 */
	public Song (Context c) {
		// mAddress stays null and mId stays 0 here, so updateSongInfo does nothing for this song.
		mTitle = c.getString (R.string.common_text_unknown_song_info);
		mAlbum = c.getString (R.string.common_text_unknown_song_info);
		mArtist = c.getString (R.string.common_text_unknown_song_info);
		mGenre = c.getString (R.string.common_text_unknown_song_info);
		mBitRate = 0;
		mIsFavorite = false;
		mPlayedTime = 0;
		mDuration = 0;
		mFolder = "";
	}

	/**
	 * Creates a song from stored values; empty text fields fall back to the unknown label.
	 */
	public Song (Context c, int id, String address, String title, String album,
			String artist, String genre, int bitRate, boolean isFavorite,
			int playedTime, int dur, int effectId) {

		mId = id;
		mTitle = title;
		if (mTitle == null || mTitle.equals ("")) {
			mTitle = c.getString (R.string.common_text_unknown_song_info);
		}
		mAlbum = album;
		if (mAlbum == null || mAlbum.equals ("")) {
			mAlbum = c.getString (R.string.common_text_unknown_song_info);
		}
		mArtist = artist;
		if (mArtist == null || mArtist.equals ("")) {
			mArtist = c.getString (R.string.common_text_unknown_song_info);
		}
		mGenre = genre;
		if (mGenre == null || mGenre.equals ("")) {
			mGenre = c.getString (R.string.common_text_unknown_song_info);
		}
		mBitRate = bitRate;
		mAddress = address;
		mIsFavorite = isFavorite;
		mPlayedTime = playedTime;
		mDuration = dur;

		// address must contain a '/', or lastIndexOf gives -1 and substring throws. For example,
		// "/sdcard/Music/a.mp3" gives "/sdcard/Music".
		mFolder = address.substring (0, address.lastIndexOf ("/"));
		mEffectId = effectId;
	}

	public Song (Context c, String address) {
		this.mAddress = address;
		this.mIsFavorite = false;
		this.mPlayedTime = 0;
		// Same folder rule as the full constructor: the address needs a '/'.
		this.mFolder = address.substring (0, mAddress.lastIndexOf ("/"));
		
		// Reads the file's metadata during construction, so creating a song does file I/O and
		// fills title, artist, album, genre, duration and bitrate.
		updateSongInfo (c);
	}

	/**
	 * @return the mId
	 */
	public int getId () {
		return mId;
	}

	/**
	 * @return the mEffectId
	 */
	public int getEffectId () {
		return mEffectId;
	}

	/**
	 * @param effectId
	 *            the mEffectId to set
	 */
	public void setEffectId (int effectId) {
		mEffectId = effectId;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle () {
		return mTitle;
	}

	/**
	 * @param title
	 *            the mTitle to set
	 */
	public void setTitle (String title) {
		this.mTitle = title;
	}

	/**
	 * @return the mAlbum
	 */
	public String getAlbum () {
		return mAlbum;
	}

	/**
	 * @param album
	 *            the mAlbum to set
	 */
	public void setAlbum (String album) {
		this.mAlbum = album;
	}

	/**
	 * @return the mArtist
	 */
	public String getArtist () {
		return mArtist;
	}

	/**
	 * @param artist
	 *            the mArtist to set
	 */
	public void setArtist (String artist) {
		this.mArtist = artist;
	}

	/**
	 * @return the mGenre
	 */
	public String getGenre () {
		return mGenre;
	}

	/**
	 * @param genre
	 *            the mGenre to set
	 */
	public void setGenre (String genre) {
		this.mGenre = genre;
	}

	/**
	 * @return the mBitRate
	 */
	public int getBitRate () {
		return mBitRate;
	}

	/**
	 * @return the bitrate as string
	 */
	public String getBitRateString () {
		// For example, 320 gives "320 Kbps". An unknown bitrate shows as "0 Kbps".
		return String.valueOf (mBitRate) + " Kbps";
	}

	/**
	 * @param bitRate
	 *            the mBitRate to set
	 */
	public void setBitRate (int bitRate) {
		this.mBitRate = bitRate;
	}

	/**
	 * @return the mAddress
	 */
	public String getAddress () {
		return mAddress;
	}

	/**
	 * @param address
	 *            the mAddress to set
	 */
	public void setaddress (String address) {
		this.mAddress = address;
	}

	/**
	 * @return the mIsFavorite
	 */
	public boolean isFavorite () {
		return mIsFavorite;
	}

	/**
	 * @param isFavorite
	 *            the mIsFavorite to set
	 */
	public void setFavorite (boolean isFavorite) {
		this.mIsFavorite = isFavorite;
	}

	public int getPlayedTime () {
		return mPlayedTime;
	}

	/**
	 * @param playedTime
	 *            the mPlayedTime to set
	 */
	public void setPlayedTime (int playedTime) {
		this.mPlayedTime = playedTime;
	}

	public void updatePlayeTime () {
		mPlayedTime++;
	}

	/**
	 * Get the song's duration as text, or "--:--" when it is unknown
	 */
	public String getDurationString () {
		return mDuration <= 0 ? "--:--" : Utils.convertTimeToString (mDuration);
	}

	public int getDuration () {
		return mDuration;
	}

	public String getFolder () {
		return mFolder;
	}

	/**
	 * The skin's default album image, or null when the skin has none or its bitmap is recycled.
	 */
	private static Bitmap getUsableDefaultAlbum () {
		BitmapDrawable d = (BitmapDrawable) ThemeManager.getSelectedSkin ().getDefaultAlbum ();
		return d != null && !d.getBitmap ().isRecycled () ? d.getBitmap () : null;
	}

	public Bitmap extractAlbumArt (Context c) {
			// Tries sources in this order: the embedded picture, then the art path stored in the
			// database, then the skin's default album image, then the app-private file "daa" when
			// that default is absent or recycled. Setting the flag first lets hasAlbumArt reuse
			// this result.
			mIsExtracCalled = true;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever ();
			Bitmap bitmap = null;
			BitmapFactory.Options o = new BitmapFactory.Options ();
			// Lets the decoder purge the pixels under memory pressure; newer Android versions
			// ignore these options.
			o.inPurgeable = true;
			o.inInputShareable = true;
			try {
				retriever.setDataSource (mAddress);
				byte[] data = retriever.getEmbeddedPicture ();
				if (data != null) {
					mHasAlbumArt = true;
					bitmap = BitmapFactory.decodeByteArray (data, 0, data.length, o);
				}
				else {
					// No embedded picture, look up a stored album art path
					DataBaseAccess db = DataBaseAccess.getInstance (c);
					String artPath = db.getAlbumArtPath (mId);
					if (artPath != null) {
						mHasAlbumArt = true;
						bitmap = BitmapFactory.decodeFile (artPath);
						// A stored path that no longer decodes falls back to the skin default, when
						// the skin has a usable one, and clears the art flag.
						if (bitmap == null) {
							mHasAlbumArt = false;
							bitmap = getUsableDefaultAlbum ();
						}
					}
					else {
						mHasAlbumArt = false;
						
						// A recycled bitmap cannot be drawn, so the file copy is used instead of
						// it.
						if (ThemeManager.getSelectedSkin ().getDefaultAlbum () == null ||
								(ThemeManager.getSelectedSkin ().getDefaultAlbum () != null && 
									((BitmapDrawable) (ThemeManager.getSelectedSkin ()
											.getDefaultAlbum ())).getBitmap ().isRecycled ())) {
							
							FileInputStream fl;
							try {
								fl = c.openFileInput ("daa");
								// decodeStream returns null on data it cannot read, so the bitmap
								// may still be null here.
								bitmap = BitmapFactory.decodeStream (fl);
								fl.close ();
							} catch (FileNotFoundException e) {
								e.printStackTrace ();
							} catch (IOException e) {
								e.printStackTrace ();
							}
						}
						else {
							bitmap = ((BitmapDrawable) (ThemeManager.getSelectedSkin ()
									.getDefaultAlbum ())).getBitmap ();
						}
					}
				}
			} catch (IllegalArgumentException iae) {
				// setDataSource rejected the path, so the song is treated as having no art and the
				// skin default is shown; without a usable one the result is null.
				iae.printStackTrace ();
				mHasAlbumArt = false;
				bitmap = getUsableDefaultAlbum ();
			} catch (Exception e) {
				// Other failures return whatever bitmap and art flag were set before the error,
				// possibly null.
				e.printStackTrace ();
			} finally {
				if (retriever != null) {
					// Releases the native retriever on every path, including failures.
					try { retriever.release (); } catch (IOException e) {}
				}
			}

			return bitmap;
	}

	public boolean hasAlbumArt () {
		// After extractAlbumArt this also reflects a stored art path; the probe below checks only
		// embedded pictures and does not set the flag, so each call probes again.
		if (mIsExtracCalled) {
			return mHasAlbumArt;
		}
		else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever ();
			try {
				retriever.setDataSource (mAddress);
				byte[] data = retriever.getEmbeddedPicture ();
				if (data == null) {
					mHasAlbumArt = false;
				}
				else {
					mHasAlbumArt = true;
				}
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace ();
				mHasAlbumArt = false;
			} catch (Exception e) {
				// Other errors keep the previous value, which is false for a song never probed.
				e.printStackTrace ();
			} finally {
				if (retriever != null) {
					try { retriever.release (); } catch (IOException e) {}
				}
			}

			return mHasAlbumArt;
		}
	}

	private void calculateBitrate (int dur) {
		// Estimate the bitrate in Kbps from file size and duration (ms)
		if (dur != 0) {
			File f = new File (mAddress);
			long size = f.length ();
			// The value is in bytes per second, using long so size * 1000 does not overflow. For
			// example, 4,000,000 bytes over 200,000 ms gives 20,000 B/s, and * 8 / 1000 gives 160
			// Kbps.
			long bitRate = (size * 1000) / dur;
			mBitRate = (int) (bitRate * 8 / 1000);
		}
	}

	/**
	 * Retrieve song's information
	 */
	public void updateSongInfo (Context c) {
		if (mAddress != null && !mAddress.equals ("")) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever ();
			try {
				retriever.setDataSource (mAddress);
				String metaData = "";
				// Getting the name of the song related to the particular
				// address
				metaData = retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_TITLE);
				// A missing title falls back to the file name without its extension.
				if (metaData == null) {
					mTitle = getSongTitleFromAddress ();
				}
				else {
					mTitle = metaData;
				}

				// Getting the name of the artist related to the particular
				// address
				metaData = retriever
						.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST);
				if (metaData != null) {
					mArtist = metaData;
				}
				else {
					mArtist = c.getString (R.string.common_text_unknown_song_info);
				}

				// Getting name of the album related to the particular address
				metaData = retriever
						.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUM);
				if (metaData != null) {
					mAlbum = metaData;
				}
				else {
					mAlbum = c.getString (R.string.common_text_unknown_song_info);
				}

				// Get name of the genre
				metaData = retriever
						.extractMetadata (MediaMetadataRetriever.METADATA_KEY_GENRE);
				if (metaData != null) {
					mGenre = metaData;
				}
				else {
					mGenre = c
							.getString (R.string.common_text_unknown_song_info);
				}

				// Get duration of the song
				metaData = retriever
						.extractMetadata (MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (metaData != null) {
					// NumberFormatException is an IllegalArgumentException and is caught below;
					// fields filled before it keep their values.
					mDuration = Integer.parseInt (metaData);

					// Bitrate is estimated only when the metadata gives a duration.
					calculateBitrate (mDuration);
				}
				else {
					mDuration = 0;
				}
			} catch (IllegalArgumentException iae) {
				// A failure part way keeps any fields already filled; for a song built from an
				// address, the rest stay null or 0.
				iae.printStackTrace ();
			} catch (Exception e) {
				e.printStackTrace ();
			} finally {
				if (retriever != null) {
					try { retriever.release (); } catch (IOException e) {}
				}
			}
		}
	}

	private String getSongTitleFromAddress () {
		String re = mAddress;
		int start, end;
		// Takes the text between the last '/' and the last '.', so "/music/My Song.mp3" gives "My
		// Song". A file name with no '.' is taken whole.
		start = re.lastIndexOf ('/');
		end = re.lastIndexOf ('.');
		if (end <= start) end = re.length ();
		re = re.substring (start + 1, end);
		return re;
	}
}
