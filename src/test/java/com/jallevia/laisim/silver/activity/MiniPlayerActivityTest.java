/*
 * Checks the mini player reached when another app asks to view an audio file. The intent must
 * resolve to WelcomeActivity, which is set up with it, and the MiniPlayerActivity it leads to is
 * then taken from LauncherRun. Metadata and a picture registered on the shadows before opening
 * decide the title, artist and art shown. An untagged file falls back to its file name and the
 * unknown-info string.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.ShadowPictureRetriever;
import com.jallevia.laisim.silver.view.SlimProgressBar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureRetriever.class)
public class MiniPlayerActivityTest {
	private LauncherRun run = new LauncherRun();
	private MiniPlayerActivity mini;

	@After
	public void stop() {
		run.stop();
	}

	/** Another app asks to view the file, as a file manager does; the system picks WelcomeActivity. */
	private void openFromAnotherApp(File song) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/*");
		assertEquals(WelcomeActivity.class.getName(),
				run.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Robolectric.buildActivity(WelcomeActivity.class, view).setup();
		mini = run.open(MiniPlayerActivity.class);
	}

	private String text(int id) {
		return ((TextView) mini.findViewById(id)).getText().toString();
	}

	@Test
	public void aFileFromAnotherAppPlaysInTheMiniPlayerWithSeekPauseAndClose() throws Exception {
		File song = LauncherRun.makeSong("Sea Song.mp3", 120);
		ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "The Sea");
		ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Lee");
		ShadowPictureRetriever.addPicture(song.getPath(), new byte[] { 1, 2, 3 });
		openFromAnotherApp(song);

		assertEquals("The Sea", text(R.id.tv_title_mini_player));
		assertEquals("Ann Lee", text(R.id.tv_artist_mini_player));
		ImageView art = (ImageView) mini.findViewById(R.id.img_album_art_mini_player);
		// The art is the bitmap made from the registered picture, shown 100 px wide.
		assertEquals(100, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());

		SlimProgressBar bar = (SlimProgressBar) mini.findViewById(R.id.progress_mini_player);
		advance(2000);
		// Progress counts milliseconds, so two seconds of play give about 2000.
		assertEquals(2000, bar.getProgress(), 300);
		tap(bar, bar.getWidth() / 2, 2);
		advance(1000);
		// Trace: the tap seeks to half of max, and the following second of play adds about 1000.
		assertEquals(bar.getMax() / 2 + 1000, bar.getProgress(), 300);

		mini.findViewById(R.id.btn_play_pause_mini_player).performClick();
		int paused = bar.getProgress();
		advance(2000);
		// While paused the bar must not move at all over two seconds, so this comparison is exact.
		assertEquals(paused, bar.getProgress());
		mini.findViewById(R.id.btn_play_pause_mini_player).performClick();
		advance(1000);
		assertEquals(paused + 1000, bar.getProgress(), 300);

		mini.findViewById(R.id.btn_close_mini_player).performClick();
		assertTrue(mini.isFinishing());
	}

	@Test
	public void anUntaggedFileShowsItsNameAndAnUnknownArtist() throws Exception {
		openFromAnotherApp(LauncherRun.makeSong("Sea Song.mp3", 120));
		// Without a title tag, the whole file name, extension included, is shown.
		assertEquals("Sea Song.mp3", text(R.id.tv_title_mini_player));
		assertEquals(mini.getString(R.string.common_text_unknown_song_info), text(R.id.tv_artist_mini_player));
	}
}
