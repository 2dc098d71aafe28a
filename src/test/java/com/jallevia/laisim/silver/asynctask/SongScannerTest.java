/*
 * Tests the background scan that finds audio files under external storage and stores them in the
 * library database. Each test builds files of chosen sizes, compares the pair of counts that
 * execute().get() returns, and then reads the database back to see what was stored. The database
 * is closed after every test so the next test opens it again on its own new application.
 */
package com.jallevia.laisim.silver.asynctask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Environment;

import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;

@RunWith(RobolectricTestRunner.class)
public class SongScannerTest {

	/**
	 * Creates the folder chain and a file of exactly kb kilobytes; setLength sizes the file
	 * without writing content, so only the size matters, e.g. kb 120 gives 122880 bytes, and 1024L
	 * keeps the product in long arithmetic.
	 */
	static File makeFile(File dir, String name, int kb) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(kb * 1024L); }
		return f;
	}

	@After
	public void closeDatabase() {
		// the database is a static of the app; each test has a new app
		DataBaseAccess.closeDatabase();
	}

	@Test
	public void scanAddsAcceptedFilesOnceAndKeepsThePlayingList() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		// With the default settings only two of these five pass: too small.mp3 is under the size
		// limit, notes.txt has a non-audio extension and hidden.mp3 sits in a dot folder, while
		// Second.FLAC shows that subfolders are searched and the extension check ignores case.
		makeFile(music, "First Song.mp3", 120);
		makeFile(new File(music, "sub"), "Second.FLAC", 200);
		makeFile(music, "too small.mp3", 20);
		makeFile(music, "notes.txt", 150);
		makeFile(new File(music, ".hidden"), "hidden.mp3", 150);

		// The first number counts the files found and the second the songs newly added.
		assertArrayEquals(new Integer[] { 2, 2 }, new SongScanner(c, false).execute().get());
		// a second scan finds the same two files and adds none
		assertArrayEquals(new Integer[] { 2, 0 }, new SongScanner(c, false).execute().get());

		DataBaseAccess db = DataBaseAccess.getInstance(c);
		List<Song> songs = db.getAllSong();
		assertEquals(2, songs.size());
		// Both songs are also saved as the playing list.
		assertEquals(2, db.getSavedPlayingSong().size());
	}

	@Test
	public void extensionsAndMinimumSizeComeFromTheLibrarySettings() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		makeFile(music, "a.mp3", 60);
		makeFile(music, "b.ogg", 60);
		makeFile(music, "c.wav", 60);
		// only ogg, files of 50 KB and more
		c.getSharedPreferences("libsn", Context.MODE_PRIVATE).edit().putString("libfe", "000000100").putInt("libfs", 50).commit();

		// Passing a folder path to execute limits the scan to it; under the stored settings only
		// one of the three 60 KB files is accepted.
		assertArrayEquals(new Integer[] { 1, 1 }, new SongScanner(c, false).execute(new String[] { music.getAbsolutePath() }).get());
		assertEquals("b.ogg", new File(DataBaseAccess.getInstance(c).getAllSong().get(0).getAddress()).getName());
	}
}
