/*
 * Tests launch the program through LauncherRun and check the library scan, the main screen it
 * opens and the launch counter kept under "launchtime" in the "lssp" preferences.
 */
package com.jallevia.laisim.silver.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	private int launchTime() {
		// Gives 0 while the key has not been written.
		return run.app.getSharedPreferences("lssp", Context.MODE_PRIVATE).getInt("launchtime", 0);
	}

	@Test
	public void launcherScansTheMusicAndOpensTheMainScreenOnTheAlbumArt() throws Exception {
		run.startWith("Beta Tune.mp3", 150, "Alpha Song.mp3", 120, "tiny.mp3", 10);

		// Three files are made but only two reach the list; the one made with 10 is left out.
		assertEquals(2, run.service.getSongList().size());
		assertEquals("Alpha Song", ((TextView) run.main.findViewById(R.id.tv_main_song_title)).getText().toString());
		// The main pager opens on page 1.
		assertEquals(1, ((ViewPager) run.main.findViewById(R.id.pager_main)).getCurrentItem());
		assertEquals(1, launchTime());
	}

	@Test
	public void laterLaunchesScanOnlyWhenTheLibraryIsEmpty() throws Exception {
		run.startWith("Alpha Song.mp3", 120);
		run.stop();

		// a second launch with songs in the library does not scan: a new file stays out
		LauncherRun.makeSong("Beta Tune.mp3", 150);
		run = new LauncherRun().start();
		assertEquals(1, run.service.getSongList().size());
		assertEquals(2, launchTime());
		run.stop();

		// with the library emptied, the next launch scans again
		DataBaseAccess.getInstance(run.app).deleteLibSongs(DataBaseAccess.getInstance(run.app).getAllSong());
		run = new LauncherRun().start();
		assertEquals(2, run.service.getSongList().size());
		assertEquals(3, launchTime());
	}
}
