package com.jallevia.laisim.silver.asynctask;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtGettingTaskTest {
	@Rule
	public TemporaryFolder webFolder = new TemporaryFolder();
	private LauncherRun run = new LauncherRun();
	private WebStandIn web;

	/** A picture of the given width, found by the words of its name. */
	public static void image(File folder, String name, int width) throws Exception {
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), new File(folder, name));
	}

	/** The width of the album art stored for the song, 0 while there is none. */
	public static int storedWidth(int songId) {
		try {
			return ImageIO.read(new File(Environment.getExternalStorageDirectory() + "/Laisim/AlbumArt/" + songId)).getWidth();
		} catch (Exception e) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// "Album Alpha Song" has more words of the query "Album Alpha Song", so it comes first
		image(webFolder.getRoot(), "Alpha Song.jpg", 40);
		image(webFolder.getRoot(), "Album Alpha Song.png", 60);
		web = LauncherRun.web(webFolder.getRoot());
		LauncherRun.makeSong("Alpha Song.mp3", 120);
	}

	@After
	public void stop() {
		run.stop();
		web.stop();
	}

	private SharedPreferences.Editor settings() {
		return run.app.getSharedPreferences("aas", Context.MODE_PRIVATE).edit().putBoolean("dl", true);
	}

	private int songId() {
		return run.service.getSongList().get(0).getId();
	}

	private int nextIndex() {
		return DataBaseAccess.getInstance(run.app).getNextAlbumIndexForSearching(songId() + "");
	}

	/** The album-art page's toolbox: "Change album art". */
	private void change() {
		View art = run.main.findViewById(R.id.imgswitcher_pager_main_album_art);
		touch(art, MotionEvent.ACTION_DOWN, 0, 0);
		art.performLongClick();
		tap(run.main.findViewById(R.id.tv_album_art_change));
	}

	@Test
	public void changeTakesTheFirstResultThenTheNext() {
		run.start();
		// the start's own look-up ends before downloads are turned on
		LauncherRun.finishBackgroundTasks();
		settings().commit();
		change();
		LauncherRun.waitFor(() -> nextIndex() == 1);
		assertEquals(60, storedWidth(songId()));
		change();
		LauncherRun.waitFor(() -> nextIndex() == 2);
		assertEquals(40, storedWidth(songId()));
	}

	@Test
	public void aSongWithoutArtGetsItWhenItComesUp() {
		settings().commit();
		run.start();
		LauncherRun.waitFor(() -> nextIndex() == 1);
		assertEquals(60, storedWidth(songId()));
	}

	@Test
	public void wifiOnlyRefusesWithoutWifi() {
		run.start();
		LauncherRun.finishBackgroundTasks();
		settings().putBoolean("dlwol", true).commit();
		shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		change();
		String noWifi = run.app.getString(R.string.toast_auto_download_album_art_not_allowed_because_of_no_wifi);
		LauncherRun.waitFor(() -> ShadowToast.getLatestToast() != null
				&& noWifi.equals(toast()));
		assertFalse(DataBaseAccess.getInstance(run.app).isAlbumArtExist(songId() + ""));
	}

	/** Native graphics: pictures are decoded for real, so one that is no picture can't be read. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void highQualityLinksAndTheNextResultIndex() throws Exception {
		// a third result that is no picture
		Files.write(new File(webFolder.getRoot(), "Song.png").toPath(), "not a picture".getBytes());
		run.start();
		LauncherRun.finishBackgroundTasks();
		settings().putBoolean("dlhq", true).commit();
		AlbumArtGettingTask task = new AlbumArtGettingTask(run.app);
		assertEquals(3, (int) new AlbumArtGettingTask(run.app).execute(songId()).get());
		assertEquals(60, storedWidth(songId()));
		new AlbumArtGettingTask(run.app).execute(songId()).get();
		assertEquals(40, storedWidth(songId()));
		// what can't be read as a picture only moves the index on
		new AlbumArtGettingTask(run.app).execute(songId()).get();
		assertEquals(3, nextIndex());
		assertEquals(40, storedWidth(songId()));
		// past the end, one of the results before the last is taken
		new File(Environment.getExternalStorageDirectory() + "/Laisim/AlbumArt/" + songId()).delete();
		new AlbumArtGettingTask(run.app).execute(songId()).get();
		assertEquals(4, nextIndex());
		assertTrue(storedWidth(songId()) > 0);

		// a result link gets "http://" only when it has no scheme
		Method link = AlbumArtGettingTask.class.getDeclaredMethod("encodeImgURL", String.class);
		link.setAccessible(true);
		assertEquals("http://a.b/c/d.png", link.invoke(task, "a.b%2Fc%2Fd.png"));
		assertEquals("https://a.b/d.png", link.invoke(task, "https://a.b%2Fd.png"));
	}
}
