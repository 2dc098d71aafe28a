/*
 * Scans folders for audio files and stores them as songs. doInBackground walks each folder
 * recursively and collects the paths of files that pass the minimum-size and enabled-extension
 * rules read from the "libsn" preferences. It then builds a Song for each path and adds them to
 * the database. The result is {paths found, songs added}. songAddressList is shared across all
 * folders and recursion levels, so one instance holds a single scan.
 */
package com.jallevia.laisim.silver.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SongScanner extends AsyncTask<String[], Void, Integer[]> {

	private Context mContext;
	private boolean mIsFullScan;
	private List<Song> mSongList;
	private List<String> songAddressList;
	private int mMinFileSize;
	private String[] mExtVals;

	public SongScanner (Context context, boolean isFullScan) {
		mContext = context;
		mIsFullScan = isFullScan;

		this.mSongList = new ArrayList<Song>();
		this.songAddressList = new ArrayList<String>();
	}

	@Override
	protected Integer[] doInBackground(String[]... arg0) {
		String[] sourceMusicFolderPath;
		SharedPreferences sp;

		// With no argument, or a null first array, every storage path from Utils is scanned.
		if (arg0 == null || arg0.length <= 0) {
			sourceMusicFolderPath = Utils.getAllStoragePath();
		} else {
			sourceMusicFolderPath = arg0[0];

			if (sourceMusicFolderPath == null) {
				sourceMusicFolderPath = Utils.getAllStoragePath();
			}
		}

		sp = mContext.getSharedPreferences("libsn", Context.MODE_PRIVATE);

		// "libfs" is in kilobytes, so the default of 100 becomes 102400 bytes.
		mMinFileSize = sp.getInt("libfs", 100) * 1024; //Convert KB to bytes
		// "libfe" is a digit string with one position per extension; the default enables mp3, flac
		// and wav.
		String valStr = sp.getString("libfe", "111000000");
		mExtVals = getSelectedExt(valStr);

		// Both entries stay null when no folder path is available.
		Integer[] result = new Integer[2];

		if (sourceMusicFolderPath != null && sourceMusicFolderPath.length > 0) {
			for (String folder : sourceMusicFolderPath) {
				retrieveAllSongs(folder);
			}

			updateAllSongInfo();

			result[0] = mSongList.size();
			result[1] = saveSongListToDB(mSongList);
		}

		return result;
	}

	private List<String> retrieveAllSongs(String songFolder) {
        File file = new File(songFolder);
        // The filter is used only for its side effects; the array that listFiles returns is
        // ignored.
        file.listFiles(
        		new FileFilter() {

					@Override
					public boolean accept(File child) {
						boolean isAccepted = false;

						if (child.isDirectory() && !child.isHidden()) {
							// The recursive call returns the same shared list, so this assignment
							// keeps one accumulating list.
							songAddressList = retrieveAllSongs(child.getAbsolutePath());
						}

						if (child.length() >= mMinFileSize) {
							String filename = child.getAbsolutePath().toLowerCase(Locale.US);

							if (isMusicFileAccepted(filename)) {
								songAddressList.add(child.getAbsolutePath());
								isAccepted = true;
							}
						}

						return isAccepted;
					}
        		}
        );

        return songAddressList;
	}

	/**
	 * Accepts a path that ends in a dot and an enabled extension. It is matched against the
	 * lowercased path, so extensions in any case are accepted.
	 */
	private boolean isMusicFileAccepted (String path) {
		boolean accepted = false;

		for (String ext : mExtVals) {
			if (path.endsWith("." + ext)) {
				accepted = true;
				break;
			}
		}

		return accepted;
	}

	/**
	 * Paths are read in discovery order, and each Song is filled from its file before it is queued
	 * for saving.
	 */
	private void updateAllSongInfo() {
		Song tempSong;

		for (String address : songAddressList) {
			tempSong = new Song(mContext, address);
			tempSong.updateSongInfo(mContext);
			mSongList.add(tempSong);
		}
	}

	private int saveSongListToDB(List<Song> songs) {
		int count = 0;
		boolean result;
		DataBaseAccess db = DataBaseAccess.getInstance(mContext.getApplicationContext());

		// On a full scan, upgradeWhenDoFullScan runs before any song is added.
		if (mIsFullScan) {
			db.upgradeWhenDoFullScan(null);
		}

		// Only adds for which addSong returns true are counted, so the count can be smaller than
		// the list size.
		for (Song s : songs) {
			result = db.addSong(s);
			if (result) {
				count++;
			}
		}

		// After the adds, the whole song table is passed to savePlayingSong.
		db.savePlayingSong(db.getAllSong());

		return count;
	}

	private String[] getSelectedExt(String src) {
		char[] vals = src.toCharArray();
		int val;
		List<String> tempVal = new ArrayList<String>();

		for (int i = 0; i < vals.length; i++) {
			// Subtracting 48 (the char '0') gives the digit value. Any position that is not '0'
			// enables its extension, and positions past 8 are ignored. For example, "101" yields
			// {"mp3", "wav"}.
			val = vals[i] - 48;
			if (val == 0) continue;

			switch(i) {
				case 0 :
					tempVal.add("mp3");
					break;
				case 1 :
					tempVal.add("flac");
					break;
				case 2 :
					tempVal.add("wav");
					break;
				case 3 :
					tempVal.add("mp4");
					break;
				case 4 :
					tempVal.add("m4a");
					break;
				case 5 :
					tempVal.add("aac");
					break;
				case 6 :
					tempVal.add("ogg");
					break;
				case 7 :
					tempVal.add("mid");
					break;
				case 8 :
					tempVal.add("3gp");
					break;
				default : break;
			}
		}

		return tempVal.toArray(new String[tempVal.size()]);
	}
}
