package com.jallevia.laisim.silver.entity;

import android.content.Context;

import com.jallevia.laisim.silver.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of songs. Song does not override equals, so the Song overloads match only the
 * same instance.
 */
public class Playlist {

	private int mPlaylistId;
	private List<Song> mSongList;
	private String mName;

	/**
	 * Keeps the given list itself, so changes made through either reference are seen by both.
	 */
	public Playlist ( String name, List<Song> songList ) {
		mName = name;
		mSongList = songList;
	}

	public Playlist (Context c) {
		mName = c.getString (R.string.common_text_playlist_default);
		mSongList = new ArrayList<Song> ();
	}

	/**
	 * @return the mPlaylistId
	 */
	public int getId () {
		return mPlaylistId;
	}

	/**
	 * @param id the mPlaylistId to set
	 */
	public void setId (int id) {
		this.mPlaylistId = id;
	}

	/**
	 * @return the count
	 */
	public int getCount () {
		// A null list counts as zero songs; the other methods here call the list directly and need
		// it set.
		return mSongList == null ? 0 : mSongList.size ();
	}

	/**
	 * @return the songList
	 */
	public List<Song> getSongList () {
		return mSongList;
	}

	/**
	 * @return the list's name
	 */
	public String getName () {
		return mName;
	}

	/**
	 * Set the list's name
	 * 
	 * @param name
	 *            the mName to set
	 */
	public void setName (String name) {
		this.mName = name;
	}

	/**
	 * @param songList
	 *            the songList to set
	 */
	public void setSongList (List<Song> songList) {
		this.mSongList = songList;
	}

	public boolean addSong (Song song) {
		return mSongList.add (song);
	}
	
	public void addSong (Song song, int index) {
		// index must be from 0 to getCount() inclusive, or List.add throws.
		mSongList.add (index, song);
	}

	public void addSongs (List<Song> songList) {
		mSongList.addAll (songList);
	}

	public void addSongs (List<Song> songList, int index) {
		mSongList.addAll (index, songList);
	}

	/**
	 * Remove a song
	 * 
	 * @param index
	 */
	public Song removeSong (int index) {

		// Returns the removed song; the Song overload below returns whether anything was removed.
		return mSongList.remove (index);
	}

	/**
	 * Remove a song
	 * 
	 * @param song
	 */
	public boolean removeSong (Song song) {
		return mSongList.remove (song);
	}

	public Song getSong (int index) {
		return mSongList.get (index);
	}

	public Song getSongById (int songId) {
		// Returns the first song with this id, or null when no song has it.
		Iterator<Song> iterator = mSongList.iterator ();
		while (iterator.hasNext ()) {
			Song s = iterator.next ();
			if (s.getId () == songId)
				return s;
		}
		return null;
	}

	public boolean contains (Song song) {
		return mSongList.contains (song);
	}
	
	public boolean contains (int songId) {
		// Compares ids rather than instances, so a separate Song object with the same id counts as
		// contained.
		for (Song s : mSongList) {
			if (s.getId () == songId)
				return true;
		}
		return false;
	}
}
