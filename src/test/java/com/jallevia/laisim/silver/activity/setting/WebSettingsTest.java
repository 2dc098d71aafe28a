/*
 * Runs the two settings screens that use the network through the full app, against a local web
 * server started by LauncherRun.web. The server serves files from a temporary folder and writes
 * received feature requests there. The first test puts pictures in that folder so the album art
 * search finds one per song, then checks the stored art widths and four album art preferences. The
 * second sends a feature request and reads back the file the server wrote.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.asynctask.AlbumArtGettingTaskTest;
import com.jallevia.laisim.silver.entity.Song;

import standin.WebStandIn;

/** The settings hub's screens that reach the web, run from the start against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebSettingsTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards; the server works from
	 * it.
	 */
	@Rule
	public TemporaryFolder webFolder = new TemporaryFolder();
	private LauncherRun run = new LauncherRun();
	private WebStandIn web;

	@Before
	public void start() throws Exception {
		// The server is started before each test and stopped in stop, after the app.
		web = LauncherRun.web(webFolder.getRoot());
	}

	@After
	public void stop() {
		run.stop();
		web.stop();
	}

	@Test
	public void tickingAutoDownloadFetchesArtForEverySongAndTheOptionsAreKept() throws Exception {
		// Each picture's name matches one song's title, and its width of 60 or 40 shows which
		// picture was stored for which song.
		AlbumArtGettingTaskTest.image(webFolder.getRoot(), "Alpha Song.png", 60);
		AlbumArtGettingTaskTest.image(webFolder.getRoot(), "Beta Tune.jpg", 40);
		run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 120);
		AlbumArtSettingActivity screen = openSetting(run, R.id.btn_setting_album_art, AlbumArtSettingActivity.class);

		// Ticking auto download starts fetching art for every song in the library.
		screen.findViewById(R.id.chk_box_album_art_auto_download).performClick();
		Song alpha = run.service.getSongList().get(0), beta = run.service.getSongList().get(1);
		// Waits until both stored pictures exist with their expected widths; storedWidth gives 0
		// while a file is missing.
		LauncherRun.waitFor(() -> AlbumArtGettingTaskTest.storedWidth(alpha.getId()) == 60
				&& AlbumArtGettingTaskTest.storedWidth(beta.getId()) == 40);

		screen.findViewById(R.id.chk_box_album_art_download_high_quality).performClick();
		screen.findViewById(R.id.chk_box_album_art_display_display).performClick();
		SharedPreferences aas = run.app.getSharedPreferences("aas", Context.MODE_PRIVATE);
		// Two keys are expected to be true and two false after the clicks above. Each read's
		// fallback is the opposite of the expected value, so a missing key fails the check.
		assertTrue(aas.getBoolean("dl", false));
		assertFalse(aas.getBoolean("dlwol", true));
		assertTrue(aas.getBoolean("dlhq", false));
		assertFalse(aas.getBoolean("dpaa", true));
	}

	@Test
	public void aFeatureRequestIsSentAndKeptButNotWithAFieldEmpty() throws Exception {
		// The name field is left empty at first, so the send is refused.
		Activity screen = openSetting(run.startWith("Alpha Song.mp3", 120), R.id.btn_setting_new_feature, NewFeatureActivity.class);
		((EditText) screen.findViewById(R.id.et_new_feature_email)).setText("ann@example.com");
		((EditText) screen.findViewById(R.id.et_new_feature_content)).setText("Dark mode");
		tap(screen.findViewById(R.id.tv_new_feature_send));
		assertEquals(screen.getString(R.string.toast_new_feature_invalid), toast());

		((EditText) screen.findViewById(R.id.et_new_feature_name)).setText("Ann");
		tap(screen.findViewById(R.id.tv_new_feature_send));
		// Once all fields are set, sending finishes the screen and shows the thanks toast. The
		// server has written the request as one line per field followed by a blank line.
		LauncherRun.waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.toast_new_feature_thanks), toast());
		assertEquals("name: Ann\nemail: ann@example.com\ncontent: Dark mode\n\n",
				new String(Files.readAllBytes(new File(webFolder.getRoot(), "requests.txt").toPath()), StandardCharsets.UTF_8));
	}
}
