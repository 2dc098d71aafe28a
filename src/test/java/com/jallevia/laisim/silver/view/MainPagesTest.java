/*
 * Drives the main screen through LauncherRun, which starts the app with three songs, and checks
 * its three pages: the song list with its row toolbox, the album art with its toolbox, and the
 * lyrics. The Gestures helpers send taps, touches and long presses and advance the main looper,
 * while waitFor and advanceUntil keep polling for results that background tasks produce. A toolbox
 * entry is reached by holding a row or the art and tapping the entry; the screen it starts is read
 * back from the application's started-activity queue, and removals go through a confirm box
 * answered by confirm. After each step the player service and DataBaseAccess are checked.
 */
package com.jallevia.laisim.silver.view;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.advanceUntil;
import static com.jallevia.laisim.silver.Gestures.longPress;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.EditLyricsActivity;
import com.jallevia.laisim.silver.activity.EditTagInfoActivity;
import com.jallevia.laisim.silver.activity.SongDetailsActivity;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.LyricsGettingDialog;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.theme.ThemeManager;

/** The three pages of the main screen: the now-playing list, the album art and the lyrics. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
	/**
	 * A fresh LauncherRun for each test, ended by stop after the test.
	 */
	private LauncherRun run = new LauncherRun();
	private DataBaseAccess db;

	@After
	public void stop() {
		run.stop();
	}

	/** Three songs, listed by title: Alpha Song, Beta Tune, Gamma Ray. */
	private void start() throws Exception {
		run.startWith("Gamma Ray.mp3", 1200, "Alpha Song.mp3", 1200, "Beta Tune.mp3", 1200);
		// db comes from the app LauncherRun has just started, so it is set only once start has
		// run.
		db = DataBaseAccess.getInstance(run.app);
	}

	private View view(int id) {
		return run.main.findViewById(id);
	}

	private String title() {
		return ((TextView) view(R.id.tv_main_song_title)).getText().toString();
	}

	private Song song(int index) {
		// Reads the service's current list, so indexes shift after a removal: once index 0 is
		// removed, song(0) is the song that was song(1).
		return run.service.getSongList().get(index);
	}

	private ListView list() {
		return (ListView) view(R.id.list_pager_main_song_list);
	}

	private void holdRow(int index) {
		// getChildAt indexes the list's child views, so the press lands 10 px from the left and 2
		// px below the top of that row.
		longPress(list(), 10, list().getChildAt(index).getTop() + 2);
	}

	/** Taps a toolbox entry and returns the screen it started; then lets the toolbox close. */
	private Intent open(int entry) {
		tap(view(entry));
		// The 1000 ms advance lets the toolbox close before the next hold.
		advance(1000);
		// Takes the next activity in the started queue, or null if the entry started none.
		return shadowOf(run.app).getNextStartedActivity();
	}

	private void confirm(boolean ok) {
		tap(view(ok ? R.id.tv_message_confirm_ok : R.id.tv_message_confirm_cancel));
		advance(1000);
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		start();
		// Position 2 is the third title, Gamma Ray.
		list().performItemClick(list().getChildAt(2), 2, 0);
		// the change waits for the fade-out, which a late background task's animation slows
		advanceUntil(() -> title().equals("Gamma Ray"));
		assertEquals(2, run.service.getCurrentSongIndex());
		assertTrue(run.service.isPlaying());
	}

	@Test
	public void rowToolboxOpensTheSongsScreensAndRereadsItsTags() throws Exception {
		start();
		Song beta = song(1);
		holdRow(1);
		// No lyrics are stored for Beta Tune yet, so the edit-lyrics entry is hidden; after
		// updateLyrics below it is offered.
		assertEquals(View.GONE, view(R.id.tv_song_list_edit_lyrics).getVisibility());
		Intent tags = open(R.id.tv_song_list_edit_tags);
		assertEquals(EditTagInfoActivity.class.getName(), tags.getComponent().getClassName());
		assertEquals(beta.getId(), tags.getIntExtra("main.edittags.songid", -1));
		holdRow(1);
		Intent lyrics = open(R.id.tv_song_list_update);
		assertEquals(LyricsGettingDialog.class.getName(), lyrics.getComponent().getClassName());
		assertEquals("Beta Tune", lyrics.getStringExtra("song_title_intent"));
		holdRow(1);
		Intent details = open(R.id.tv_song_list_detail);
		assertEquals(SongDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(beta.getId(), details.getIntExtra("main.details.songid", -1));
		holdRow(1);
		Intent send = open(R.id.tv_song_list_send);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is a file Uri built from the song's address.
		assertEquals(Uri.fromFile(new File(beta.getAddress())), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// with stored lyrics the editor is offered, given them
		db.updateLyrics(beta.getId(), "la la");
		holdRow(1);
		Intent edit = open(R.id.tv_song_list_edit_lyrics);
		assertEquals(EditLyricsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(beta.getId(), edit.getIntExtra("song_id_intent", -1));
		assertEquals("la la", edit.getStringExtra("song_lyrics_intent"));

		// Robolectric's retriever now reports the artist Bea for Beta Tune's file, which the tag
		// update must read.
		ShadowMediaMetadataRetriever.addMetadata(beta.getAddress(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bea");
		holdRow(1);
		tap(view(R.id.tv_song_list_update_tags));
		// The reread finishes off the main thread, so waitFor polls the database until the artist
		// changes.
		LauncherRun.waitFor(() -> "Bea".equals(db.getSong(beta.getId()).getArtist()));
	}

	@Test
	public void removingSongsAsksFirstAndKeepsSomethingPlaying() throws Exception {
		start();
		// Gamma Ray, at index 2, is made the playing song before the removals.
		list().performItemClick(list().getChildAt(2), 2, 0);
		advance(1000);
		Song gamma = song(2), alpha = song(0);
		holdRow(2);
		tap(view(R.id.tv_song_list_remove));
		assertEquals(run.main.getString(R.string.message_box_delete_song), ((TextView) view(R.id.tv_message_confirm_content)).getText().toString());
		// Cancelling leaves all three songs in the list.
		confirm(false);
		assertEquals(3, run.service.getSongList().size());

		// the playing song, last in the list: the one now last plays
		holdRow(2);
		tap(view(R.id.tv_song_list_remove));
		confirm(true);
		advance(1000);
		assertEquals(2, run.service.getSongList().size());
		assertNull(db.getSong(gamma.getId()));
		// The saved playing list shrinks with the removal, from 3 songs to 2.
		assertEquals(2, db.getSavedPlayingSong().size());
		assertEquals("Beta Tune", title());
		assertTrue(run.service.isPlaying());

		// a song before the playing one: the playing song goes on at its new place
		holdRow(0);
		tap(view(R.id.tv_song_list_remove));
		confirm(true);
		assertNull(db.getSong(alpha.getId()));
		// Removing Alpha Song at index 0 moves the playing Beta Tune from index 1 to 0.
		assertEquals(0, run.service.getCurrentSongIndex());
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());

		// the last song: the player is reset
		holdRow(0);
		tap(view(R.id.tv_song_list_remove));
		confirm(true);
		// With the list empty the current index is -1 and the title falls back to the app name.
		assertEquals(-1, run.service.getCurrentSongIndex());
		assertEquals(run.main.getString(R.string.app_name), title());
	}

	@Test
	public void aRemovalConfirmedAfterAnotherRowIsHeldDeletesTheRemovedSong() throws Exception {
		start();
		Song alpha = song(0), beta = song(1);
		holdRow(0);
		tap(view(R.id.tv_song_list_remove));
		holdRow(1);
		confirm(true);
		// Beta Tune moves up to index 0 and stays in the database unchanged.
		assertEquals(beta.getId(), song(0).getId());
		assertNull(db.getSong(alpha.getId()));
		assertEquals("Beta Tune", db.getSong(beta.getId()).getTitle());
	}

	/** The picture the album-art switcher was given last (Robolectric's ViewAnimator keeps its own
	 * displayed child, so ImageSwitcher always fills its second view). */
	private Bitmap art() {
		ImageView art = (ImageView) ((ImageSwitcher) view(R.id.imgswitcher_pager_main_album_art)).getNextView();
		// the first picture is set when the start's background task ends
		LauncherRun.waitFor(() -> art.getDrawable() != null);
		// Throws a ClassCastException if the switcher holds anything other than a bitmap.
		return ((BitmapDrawable) art.getDrawable()).getBitmap();
	}

	/** Whether the main screen's background is the blurred art, which a background task makes
	 * after the art is shown; waited for, so that no late blur lands after a later change. */
	private boolean blurred() {
		// Only an instance check: once the art is removed the background is a ColorDrawable
		// instead.
		return view(R.id.layout_bg).getBackground() instanceof BitmapDrawable;
	}

	private void holdArt() {
		// A long press 50 px into the switcher opens the album-art toolbox.
		longPress(view(R.id.imgswitcher_pager_main_album_art), 50, 50);
	}

	@Test
	@Config(shadows = ShadowKeepingWallpaperManager.class)
	public void albumArtPageShowsHidesAndRemovesStoredArtAndSetsTheWallpaper() throws Exception {
		start();
		// The skin's default album bitmap, which the switcher shows while a song has no stored art
		// of its own.
		Bitmap skinArt = ((BitmapDrawable) ThemeManager.getSelectedSkin().getDefaultAlbum()).getBitmap();
		assertSame(skinArt, art());
		holdArt();
		// The hide entry is gone while the skin's default is shown.
		assertEquals(View.GONE, view(R.id.tv_album_art_hide_it).getVisibility());
		advance(1000);

		// stored art of the next song, as a download leaves it
		int id = song(1).getId();
		// The stored picture is 30 px wide, so a width of 30 in art() tells it apart from the
		// skin's default.
		File png = run.storeAlbumArt(id, 30);
		tap(view(R.id.btn_main_next));
		// Waits for the blur as well, so that a late blur cannot land after the hide below.
		advanceUntil(() -> art().getWidth() == 30 && blurred());

		holdArt();
		assertEquals(run.main.getString(R.string.tool_box_album_art_hide_it), ((TextView) view(R.id.tv_album_art_hide_it)).getText().toString());
		tap(view(R.id.tv_album_art_hide_it));
		advance(1000);
		assertSame(skinArt, art());
		// Hiding stores 0 as the song's shown flag; showing again stores 1.
		assertEquals(0, db.isAlbumArtShown(id));
		holdArt();
		assertEquals(run.main.getString(R.string.tool_box_album_art_show_it), ((TextView) view(R.id.tv_album_art_hide_it)).getText().toString());
		tap(view(R.id.tv_album_art_hide_it));
		advanceUntil(() -> art().getWidth() == 30 && blurred());
		assertEquals(1, db.isAlbumArtShown(id));

		holdArt();
		tap(view(R.id.tv_album_art_set_wallpaper));
		LauncherRun.waitFor(() -> ShadowKeepingWallpaperManager.wallpaper != null);
		// The wallpaper must be the very bitmap the switcher shows.
		assertSame(art(), ShadowKeepingWallpaperManager.wallpaper);
		assertEquals(run.main.getString(R.string.toast_set_wallpaper_ok), toast());
		advance(1000);

		holdArt();
		tap(view(R.id.tv_album_art_remove));
		advance(1000);
		assertSame(skinArt, art());
		// isAlbumArtExist takes the id as a String, so id + "" converts it.
		assertFalse(db.isAlbumArtExist(id + ""));
		assertFalse(png.exists());
		// With the art gone the background becomes a ColorDrawable of colour 0.
		assertEquals(0, ((ColorDrawable) view(R.id.layout_bg).getBackground()).getColor());
		// the wallpaper is the picture shown, the skin's default once the art is removed
		ShadowKeepingWallpaperManager.wallpaper = null;
		holdArt();
		tap(view(R.id.tv_album_art_set_wallpaper));
		LauncherRun.waitFor(() -> ShadowKeepingWallpaperManager.wallpaper != null);
		assertSame(skinArt, ShadowKeepingWallpaperManager.wallpaper);
	}

	@Test
	public void aFileTheReaderRejectsGetsNoArtFromASkinWithoutDefaultArt() throws Exception {
		start();
		Drawable skinArt = ThemeManager.getSelectedSkin().getDefaultAlbum();
		// ThemeManager keeps the skin as process-wide state, so the default album is cleared only
		// for this check and put back below.
		ThemeManager.getSelectedSkin().setDefaultAlbum(null);
		// With the reader throwing for the first song's file and no default album set,
		// extractAlbumArt must return null.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(song(0).getAddress()), new IllegalArgumentException());
		assertNull(song(0).extractAlbumArt(run.app));
		ThemeManager.getSelectedSkin().setDefaultAlbum(skinArt);
	}

	@Test
	public void lyricsPageShowsStoredLyricsRemovesThemAndSearchesVideos() throws Exception {
		start();
		int id = run.service.getCurrentSong().getId();
		db.updateLyrics(id, "line one\nline two");
		((ViewPager) view(R.id.pager_main)).setCurrentItem(2);
		TextView lyrics = (TextView) view(R.id.tv_pager_main_song_lyrics);
		// advanceUntil runs the looper until the stored text is shown.
		advanceUntil(() -> lyrics.getText().toString().equals("line one\nline two"));

		// An ACTION_DOWN touch alone starts the video search; no click is performed.
		touch(view(R.id.tv_pager_main_song_lyrics_youtube), MotionEvent.ACTION_DOWN, 1, 1);
		Intent video = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The query is the current song's title, with its space encoded as %20.
		assertEquals("https://www.youtube.com/results?search_query=Alpha%20Song", video.getDataString());

		longPress(lyrics, 10, 10);
		tap(view(R.id.btn_lyrics_remove));
		assertEquals(run.main.getString(R.string.mpsl_message_remove_lyrics), ((TextView) view(R.id.tv_message_confirm_content)).getText().toString());
		// Confirming removes the lyrics from the database and shows the empty-lyrics text on the
		// page.
		confirm(true);
		assertFalse(db.isSongHasLyrics(id));
		assertEquals(run.main.getString(R.string.mpsl_lyrics_empty), lyrics.getText().toString());
	}
}
