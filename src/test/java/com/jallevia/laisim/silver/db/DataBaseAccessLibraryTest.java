/*
 * Exercises the library database through the DataBaseAccess instance opened before and closed
 * after each test. It covers the capped and sorted queries behind the library pages, folder
 * matching, unique playlist names, and which related rows go when a playlist or a song is removed.
 * Songs are inserted through add, which finds the stored row again by title to learn its generated
 * id, so titles within a test have to differ.
 */
package com.jallevia.laisim.silver.db;

import static com.jallevia.laisim.silver.activity.LibraryActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;

/** The queries behind the library's pages, and what a removal takes with it. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseAccessLibraryTest {
	Context c = RuntimeEnvironment.getApplication();
	DataBaseAccess db;

	@Before
	public void open() {
		db = DataBaseAccess.getInstance(c);
	}

	@After
	public void close() {
		DataBaseAccess.closeDatabase();
	}

	/**
	 * Stores a song at /m/<title>.mp3 by Ann with the given play count, then returns the first row
	 * in getAllSong whose title matches, or null if there is none.
	 */
	Song add(String title, String album, String genre, int played) {
		db.addSong(new Song(c, 0, "/m/" + title + ".mp3", title, album, "Ann", genre, 128, false, played, 1000, -1));
		List<Song> all = db.getAllSong();
		for (Song s : all) if (s.getTitle().equals(title)) return s;
		return null;
	}

	@Test
	public void mostPlayedRecentlyAddedAndGenreAlbumsKeepTheirLimits() {
		add("Never", "X", "Pop", 0);
		// Play counts 1 to 21 plus one song never played: the most played page keeps 20, ordered
		// by count from highest, so Song121 (21 plays) leads and Song102 (2 plays) closes, leaving
		// out Song101 and Never.
		for (int i = 1; i <= 21; i++) add("Song" + (100 + i), "X", "Pop", i);
		List<Song> most = db.getMostPlayedSongs();
		assertEquals(20, most.size());
		assertEquals("Song121", most.get(0).getTitle());
		assertEquals("Song102", most.get(19).getTitle());

		// a song added eight days ago is no longer recent
		int old = add("Old", "X", "Pop", 0).getId();
		// Backdates the row through the raw database: eight days is 691200000 ms before now.
		DataBaseAccess.getDatabase(c).execSQL("update tb_song set add_date=? where song_id=?",
				new Object[] { System.currentTimeMillis() - 8 * 24 * 3600 * 1000L, old });
		assertFalse(titles(db.getRecentlyAddedSongs()).contains("Old"));
		// 23 songs exist, so the count of 22 leaves Old out too.
		assertEquals(22, db.getRecentlyAddedPlaylist().count);

		// an album with songs of two genres: under a genre only its songs of that genre
		add("Rocky", "Mixed", "Rock", 0);
		add("Poppy", "Mixed", "Pop", 0);
		// Mixed holds one Rock song, so it is the first album listed under Rock.
		assertEquals("Mixed", db.getAlbumByGenre("Rock").get(0).name);
		assertEquals(List.of("Rocky"), titles(db.getSongsFromAlbumAndGenre("Mixed", "Ann", "Rock")));
		assertEquals(List.of("Poppy", "Rocky"), titles(db.getSongsFromAlbum("Mixed", "Ann")));
	}

	@Test
	public void aFolderTakesItsOwnAndItsSubFoldersSongsAndNoOtherFolders() {
		// /m/Music takes Music/A and Music/Jazz/B but not Music2/C, so the folder must end at a
		// path separator; /m/Mu_ic returns only Mu_ic/D, so the underscore does not match Music's
		// s as a one-character wildcard would.
		for (String song : new String[] { "Music/A", "Music/Jazz/B", "Music2/C", "Mu_ic/D" }) add(song, "X", "Pop", 0);
		assertEquals(List.of("Music/A", "Music/Jazz/B"), titles(db.getSongsByFolder("/m/Music")));
		assertEquals(List.of("Mu_ic/D"), titles(db.getSongsByFolder("/m/Mu_ic")));
	}

	@Test
	public void aPlaylistNameIsTakenOnce() {
		Song a = add("A", "X", "Pop", 0), b = add("B", "X", "Pop", 0);
		// A second playlist with a taken name returns false and stores nothing, so Mix keeps only
		// A.
		assertTrue(db.addPlaylist(new Playlist("Mix", List.of(a))));
		assertFalse(db.addPlaylist(new Playlist("Mix", List.of(b))));
		assertEquals(1, db.getAllPlayList().size());
		assertEquals(List.of("A"), titles(db.getSongByPlaylist(db.getAllPlayList().get(0).id)));
	}

	@Test
	public void removalsTakeTheirRowsAndNoOthers() {
		Song a = add("A", "X", "Pop", 0), b = add("B", "X", "Pop", 0), d = add("D", "X", "Pop", 0);
		db.updateLyrics(a.getId(), "la");
		db.addAlbumArt(String.valueOf(a.getId()), "/art/a");
		db.savePlayingSong(List.of(a, b, d));
		db.addPlaylist(new Playlist("Mix", List.of(a, b)));
		db.addPlaylist(new Playlist("Mine", List.of(a, d)));
		// getAllPlayList is expected to list Mine first and Mix second, the reverse of the order
		// they were added.
		int mix = db.getAllPlayList().get(1).id, mine = db.getAllPlayList().get(0).id;

		// a playlist goes with its rows only: its songs stay in the library and in other playlists
		db.deletePlaylist(mix);
		assertEquals(1, db.getAllPlayList().size());
		assertEquals(List.of("A", "D"), titles(db.getSongByPlaylist(mine)));
		assertEquals(3, db.getAllSong().size());

		// a song goes with its lyrics, album art, saved playing row and playlist rows
		db.deleteLibSongs(List.of(a));
		assertEquals(List.of("B", "D"), titles(db.getAllSong()));
		assertFalse(db.isSongHasLyrics(a.getId()));
		assertNull(db.getAlbumArtPath(a.getId()));
		assertEquals(List.of("B", "D"), titles(db.getSavedPlayingSong()));
		assertEquals(List.of("D"), titles(db.getSongByPlaylist(mine)));

		// a playlist left with no songs is no longer listed
		db.deleteLibSongs(List.of(d));
		// Mix is already gone and Mine has now lost A and D.
		assertEquals(0, db.getAllPlayList().size());
	}

	@Test
	public void aSongRemovedFromOnePlaylistStaysInTheOthers() {
		Song a = add("A", "X", "Pop", 0), b = add("B", "X", "Pop", 0);
		db.addPlaylist(new Playlist("Mix", List.of(a, b)));
		db.addPlaylist(new Playlist("Mine", List.of(a)));
		int mix = db.getAllPlayList().get(1).id, mine = db.getAllPlayList().get(0).id;
		// The playlist id comes first and the song id second; only that one pairing is removed.
		db.removeSongFromPlaylist(mix, a.getId());
		assertEquals(List.of("B"), titles(db.getSongByPlaylist(mix)));
		assertEquals(List.of("A"), titles(db.getSongByPlaylist(mine)));
	}
}
