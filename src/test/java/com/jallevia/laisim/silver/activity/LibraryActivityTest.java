/*
 * Drives the library screen over three songs (Alpha and Beta by Ann, Gamma by Bob in a sub-folder,
 * each 120 KB): browsing, playing, making and filling playlists, removing items, and the ringtone,
 * send and details tools. The helpers read the ViewFlipper page shown, click or long-press rows,
 * and pass a finished activity's result back with answer(). They depend on fixed waits: 300 ms for
 * a page to flip and 600 ms for a toolbox or confirm box. MediaStoreStandIn records what the
 * ringtone job does to the media store.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.advanceUntil;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.ShadowPictureRetriever;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.CreatePlaylistDialog;
import com.jallevia.laisim.silver.dialog.CreatePlaylistFromToolBoxDialog;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class, instrumentedPackages = RealViewAnimator.CONFIG)
public class LibraryActivityTest {
	LauncherRun run = new LauncherRun();
	/**
	 * Set in openLibrary once the program runs.
	 */
	DataBaseAccess db;
	/**
	 * The library activity that openLibrary opened and that every helper reads from.
	 */
	LibraryActivity lib;

	/** Hands the result the finished activity set back to the activity that started it. */
	static void answer(Activity from, Activity to) {
		// Replays the started activity's own intent with the result code and intent it set, so the
		// receiver handles it as a returned request; the idle then runs whatever that posts.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		LauncherRun.idle();
	}

	static void song(String path, String artist, String album, String genre) throws Exception {
		// A 120 KB file gets a duration of 120 * 1024 * 8 / 128 = 7680 ms from makeSong.
		String f = LauncherRun.makeSong(path, 120).getAbsolutePath();
		// The tags are keyed by the same absolute path makeSong registered, so the retriever finds
		// them when the library is scanned.
		ShadowMediaMetadataRetriever.addMetadata(f, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(f, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(f, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
	}

	/** Alpha and Beta by Ann in the music folder, Gamma by Bob in its Rock sub-folder. */
	@Before
	public void openLibrary() throws Exception {
		song("Alpha.mp3", "Ann", "First", "Pop");
		song("Beta.mp3", "Ann", "Second", "Rock");
		// The sub-folder makes the folders page list two rows.
		song("Rock/Gamma.mp3", "Bob", "Third", "Rock");
		run.start();
		db = DataBaseAccess.getInstance(run.app);
		tap(run.main.findViewById(R.id.layout_main_header_content));
		lib = run.open(LibraryActivity.class);
		// The grid's adapter is set once a background load ends.
		LauncherRun.waitFor(() -> grid(R.id.grid_view_library).getAdapter() != null);
	}

	@After
	public void stop() {
		run.stop();
	}

	AdapterView<?> grid(int id) {
		return (AdapterView<?>) lib.findViewById(id);
	}

	/** Clicks an item and returns what the page shown then lists, as its rows' first lines. */
	List<String> open(int id, int pos) {
		AdapterView<?> v = grid(id);
		// The position also stands in as the row id.
		v.performItemClick(v.getChildAt(pos), pos, pos);
		advance(300);
		return shown();
	}

	List<String> shown() {
		// The pages table is indexed by the ViewFlipper's displayed child; page 0 has no entry, so
		// shown() may only be called on pages 1 to 3.
		int page = page();
		int[][] pages = { {}, { R.id.gridview_library_two_line_item, R.id.tv_library_artist_name },
				{ R.id.grid_view_library_albums, R.id.tv_library_grid_album_name },
				{ R.id.list_view_library, R.id.tv_library_all_songs_title } };
		AdapterView<?> v = grid(pages[page][0]);
		List<String> rows = new ArrayList<String>();
		// Only rows laid out as children are read, so a long list would be cut at what is on
		// screen.
		for (int i = 0; i < v.getChildCount(); i++)
			rows.add(((TextView) v.getChildAt(i).findViewById(pages[page][1])).getText().toString());
		// Each page must also head its list with the found text followed by the row count, e.g.
		// "<found> 2" for two rows.
		assertEquals(lib.getString(R.string.lib_text_total_found) + " " + rows.size(), count());
		return rows;
	}

	String count() {
		return ((TextView) ((TextSwitcher) lib.findViewById(R.id.tv_library_number_of_record)).getCurrentView()).getText().toString();
	}

	void back(int id) {
		tap(lib.findViewById(id));
		advance(300);
	}

	int page() {
		return ((ViewFlipper) lib.findViewById(R.id.view_slipper_library)).getDisplayedChild();
	}

	Song byTitle(String title) {
		// Returns the first song with that title, or null when none has it.
		for (Song s : db.getAllSong()) if (s.getTitle().equals(title)) return s;
		return null;
	}

	public static List<String> titles(List<Song> songs) {
		List<String> t = new ArrayList<String>();
		for (Song s : songs) t.add(s.getTitle());
		return t;
	}

	void longPress(int id, int pos) {
		AdapterView<?> v = grid(id);
		// The long-click listener is called directly, with no touch, so no long-press timing is
		// needed.
		v.getOnItemLongClickListener().onItemLongClick(v, v.getChildAt(pos), pos, pos);
		advance(300);
	}

	/** Taps a toolbox button, waits for the toolbox to close, and confirms the box it may open. */
	void toolbox(int button, boolean confirm) {
		tap(lib.findViewById(button));
		advance(600);
		if (confirm) {
			tap(lib.findViewById(R.id.tv_message_confirm_ok));
			advance(600);
		}
	}

	/** The position of the named playlist in the playlist lists. */
	int playlist(String name) {
		int i = 0;
		while (!db.getAllPlayList().get(i).name.equals(name)) i++;
		return i;
	}

	List<String> songsOf(String playlist) {
		return titles(db.getSongByPlaylist(db.getAllPlayList().get(playlist(playlist)).id));
	}

	@Test
	public void browsesEveryPageAndStepsBack() {
		// One played count, one favorite and one lyrics entry: the played, favorite and lyrics
		// rows (grid positions 0, 1 and 8) should then list only Gamma, Beta and Alpha.
		db.updateSongPlayedTime(byTitle("Gamma").getId(), 3);
		db.updateFavorite(byTitle("Beta").getId(), 1);
		db.updateLyrics(byTitle("Alpha").getId(), "la la");

		assertEquals(List.of("Gamma"), open(R.id.grid_view_library, 0));
		back(R.id.tv_library_back);
		assertEquals(0, page());
		assertEquals(List.of("Beta"), open(R.id.grid_view_library, 1));
		back(R.id.tv_library_back);
		assertEquals(List.of("Alpha", "Beta", "Gamma"), open(R.id.grid_view_library, 2));
		back(R.id.tv_library_back);
		assertEquals(List.of("Alpha"), open(R.id.grid_view_library, 8));
		back(R.id.tv_library_back);
		assertEquals(List.of("First", "Second", "Third"), open(R.id.grid_view_library, 3));
		// each album shows its length, added up in the background
		TextView length = (TextView) grid(R.id.grid_view_library_albums).getChildAt(0).findViewById(R.id.tv_library_grid_album_length);
		// Album First holds only Alpha: 7680 ms shows as "00:07".
		advanceUntil(() -> length.getText().toString().equals("00:07"));
		back(R.id.tv_library_album_back);
		assertEquals(0, page());

		// artists, an artist's albums, an album's songs, and back step by step
		assertEquals(List.of("Ann", "Bob"), open(R.id.grid_view_library, 4));
		assertEquals(List.of("First", "Second"), open(R.id.gridview_library_two_line_item, 0));
		assertEquals(List.of("Alpha"), open(R.id.grid_view_library_albums, 0));
		back(R.id.tv_library_back);
		assertEquals(2, page());
		back(R.id.tv_library_album_back);
		assertEquals(1, page());
		back(R.id.tv_library_two_line_back);
		assertEquals(0, page());

		assertEquals(List.of("Pop", "Rock"), open(R.id.grid_view_library, 5));
		// Rock holds Beta and Gamma, so it lists their albums Second and Third; position 1 is
		// Third, which holds only Gamma.
		assertEquals(List.of("Second", "Third"), open(R.id.gridview_library_two_line_item, 1));
		assertEquals(List.of("Gamma"), open(R.id.grid_view_library_albums, 1));
		back(R.id.tv_library_back);
		back(R.id.tv_library_album_back);
		back(R.id.tv_library_two_line_back);

		// Before any playlist exists the page lists only the built-in recently added one, with the
		// create button shown.
		assertEquals(List.of(lib.getString(R.string.common_text_recently_added)), open(R.id.grid_view_library, 6));
		assertEquals(View.VISIBLE, lib.findViewById(R.id.tv_library_create_playlist).getVisibility());
		assertEquals(List.of("Alpha", "Beta", "Gamma"), open(R.id.gridview_library_two_line_item, 0));
		back(R.id.tv_library_back);
		back(R.id.tv_library_two_line_back);

		String music = LauncherRun.musicFolder().getAbsolutePath();
		// Folder rows show full paths, the music folder first.
		assertEquals(List.of(music, music + "/Rock"), open(R.id.grid_view_library, 7));
		assertEquals(List.of("Gamma"), open(R.id.gridview_library_two_line_item, 1));
		back(R.id.tv_library_back);
		back(R.id.tv_library_two_line_back);

		// the transparency bar sets the background's alpha where it is touched
		View bar = lib.findViewById(R.id.progress_lib_transparent_background);
		// A touch at a quarter of the bar's width sets alpha 0.25.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4, 0);
		assertEquals(0.25f, lib.findViewById(R.id.layout_lib_background).getAlpha(), 0.01f);
	}

	@Test
	public void playsASongOrAGroupWhichBecomesThePlayingList() {
		// a playlist browsed before is not taken for the source of a song played from all songs
		db.addPlaylist(new Playlist("Mix", db.getAllSong()));
		open(R.id.grid_view_library, 6);
		open(R.id.gridview_library_two_line_item, 1);
		back(R.id.tv_library_back);
		back(R.id.tv_library_two_line_back);
		open(R.id.grid_view_library, 2);
		AdapterView<?> list = grid(R.id.list_view_library);
		// Row 1 of all songs is Beta; the 3 s wait lets playback start.
		list.performItemClick(list.getChildAt(1), 1, 1);
		advance(3000);
		assertTrue(run.service.isPlaying());
		assertEquals("Beta", run.service.getCurrentSong().getTitle());
		// Playing from all songs must set no playing playlist, even after the Mix playlist was
		// browsed.
		assertEquals(-1, db.getPlayingPlaylistId());
		back(R.id.tv_library_back);

		// a whole group from the toolbox: Bob's songs, then the library closes
		open(R.id.grid_view_library, 4);
		// Row 1 on the artists page is Bob.
		longPress(R.id.gridview_library_two_line_item, 1);
		toolbox(R.id.tv_library_play, false);
		advance(3000);
		assertTrue(lib.isFinishing());
		assertEquals(List.of("Gamma"), titles(run.service.getSongList()));
		assertTrue(run.service.isPlaying());
		// The playing list is saved in the background; Bob's one song makes its size 1.
		LauncherRun.waitFor(() -> db.getSavedPlayingSong().size() == 1);
		// The main screen shows the new song only after the library's result reaches it.
		answer(lib, run.main);
		assertEquals("Gamma", ((TextView) run.main.findViewById(R.id.tv_main_song_title)).getText().toString());
	}

	@Test
	public void createsAPlaylistFromChosenSongsAndRefusesATakenName() {
		open(R.id.grid_view_library, 6);
		// The same blank-named choice twice: the first takes the default name, the second is
		// refused since that name is taken.
		for (int i = 0; i < 2; i++) {
			tap(lib.findViewById(R.id.tv_library_create_playlist));
			CreatePlaylistDialog d = run.open(CreatePlaylistDialog.class);
			AdapterView<?> songs = (AdapterView<?>) d.findViewById(R.id.list_dialog_create_playlist);
			// Gamma is chosen before Alpha, yet the playlist is expected to list Alpha first.
			songs.performItemClick(null, 2, 2);
			songs.performItemClick(null, 0, 0);
			// the name is left blank
			tap(d.findViewById(R.id.tv_create_playlist_dialog_ok));
			assertEquals(lib.getString(i == 0 ? R.string.create_playlist_add_ok : R.string.create_playlist_add_failed), toast());
			answer(d, lib);
		}
		String name = lib.getString(R.string.common_text_playlist_default);
		// After the dialog's result the playlists page lists the new playlist under recently
		// added.
		assertEquals(List.of(lib.getString(R.string.common_text_recently_added), name), shown());
		assertEquals(List.of("Alpha", "Gamma"), open(R.id.gridview_library_two_line_item, 1));
	}

	/** Adds what the row holds to a new playlist of that name, or with null to the playlist "Mine". */
	void addToPlaylist(int id, int pos, String name) {
		longPress(id, pos);
		toolbox(R.id.tv_library_add_to_playlist, false);
		CreatePlaylistFromToolBoxDialog d = run.open(CreatePlaylistFromToolBoxDialog.class);
		// A name makes a new playlist; null appends to "Mine", so "Mine" must already exist.
		if (name != null) {
			((EditText) d.findViewById(R.id.et_dialog_create_playlist_from_toolbox_name)).setText(name);
		} else {
			d.findViewById(R.id.radio_btn_dialog_create_playlist_from_toolbox_append_to).performClick();
			AdapterView<?> lists = (AdapterView<?>) d.findViewById(R.id.list_dialog_create_playlist_from_toolbox);
			// The dialog's list is taken to follow getAllPlayList's order, so the position comes
			// from the database.
			lists.performItemClick(null, playlist("Mine"), 0);
		}
		tap(d.findViewById(R.id.tv_create_playlist_from_toolbox_dialog_ok));
		answer(d, lib);
	}

	@Test
	public void addsASongAnAlbumAnArtistAGenreOrAFolderToANewOrAnExistingPlaylist() {
		open(R.id.grid_view_library, 2);
		// Adds in order: Alpha to a new "Mine", album Third (Gamma), artist Ann (Alpha, Beta) to a
		// new "Ann's", genre Pop (Alpha), folder Rock (Gamma).
		addToPlaylist(R.id.list_view_library, 0, "Mine");
		back(R.id.tv_library_back);
		open(R.id.grid_view_library, 3);
		addToPlaylist(R.id.grid_view_library_albums, 2, null);
		back(R.id.tv_library_album_back);
		open(R.id.grid_view_library, 4);
		addToPlaylist(R.id.gridview_library_two_line_item, 0, "Ann's");
		back(R.id.tv_library_two_line_back);
		open(R.id.grid_view_library, 5);
		addToPlaylist(R.id.gridview_library_two_line_item, 0, null);
		back(R.id.tv_library_two_line_back);
		open(R.id.grid_view_library, 7);
		addToPlaylist(R.id.gridview_library_two_line_item, 1, null);

		// Alpha, then album Third, genre Pop and folder Rock appended, duplicates kept
		assertEquals(List.of("Alpha", "Alpha", "Gamma", "Gamma"), songsOf("Mine"));
		assertEquals(List.of("Alpha", "Beta"), songsOf("Ann's"));
	}

	@Test
	public void removesAPlaylistSongsOrAGroupAndThePlayingListFollows() {
		// the playing playlist: all songs become the playing list
		List<Song> all = db.getAllSong();
		// Mix holds Alpha and Gamma, the first and last of all songs.
		db.addPlaylist(new Playlist("Mix", List.of(all.get(0), all.get(2))));
		open(R.id.grid_view_library, 6);
		open(R.id.gridview_library_two_line_item, 1);
		AdapterView<?> list = grid(R.id.list_view_library);
		// Playing a song from the opened playlist makes Mix the playing list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		advance(3000);
		assertEquals(List.of("Alpha", "Gamma"), titles(run.service.getSongList()));
		back(R.id.tv_library_back);
		longPress(R.id.gridview_library_two_line_item, 1);
		// Removes Mix, the row at position 1, through the confirm box.
		toolbox(R.id.tv_library_remove, true);
		assertEquals(List.of(), db.getAllPlayList());
		// With the playing playlist gone, all songs become the playing list again.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(run.service.getSongList()));
		assertEquals(2, run.app.getSharedPreferences("llssp", 0).getInt("lpli", -1));
		// the playlists page opens again without the removed row
		back(R.id.tv_library_two_line_back);
		assertEquals(List.of(lib.getString(R.string.common_text_recently_added)), open(R.id.grid_view_library, 6));
		back(R.id.tv_library_two_line_back);

		// one song, after the confirm box
		open(R.id.grid_view_library, 2);
		longPress(R.id.list_view_library, 0);
		tap(lib.findViewById(R.id.tv_library_remove));
		advance(600);
		// The confirm box heads its message with the number of songs to remove.
		assertEquals("1 " + lib.getString(R.string.message_box_delete_group_of_songs),
				((TextView) lib.findViewById(R.id.tv_message_confirm_content)).getText().toString());
		tap(lib.findViewById(R.id.tv_message_confirm_ok));
		advance(600);
		// The removed song leaves both the page and the playing list.
		assertEquals(List.of("Beta", "Gamma"), shown());
		assertEquals(List.of("Beta", "Gamma"), titles(run.service.getSongList()));
		back(R.id.tv_library_back);

		// an artist with all its songs
		open(R.id.grid_view_library, 4);
		longPress(R.id.gridview_library_two_line_item, 1);
		// Removes Bob and Gamma with him; Alpha went before, so only Beta is left.
		toolbox(R.id.tv_library_remove, true);
		assertEquals(List.of("Ann"), shown());
		assertEquals(List.of("Beta"), titles(db.getAllSong()));
		assertEquals(List.of("Beta"), titles(run.service.getSongList()));
	}

	@Test
	public void aSongRemovedFromAPlaylistsListLeavesTheLibraryAndNotThePlaylist() {
		List<Song> all = db.getAllSong();
		db.addPlaylist(new Playlist("Mix", List.of(all.get(0), all.get(2))));
		open(R.id.grid_view_library, 6);
		open(R.id.gridview_library_two_line_item, 1);
		// Alpha is row 0 of Mix's song list.
		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_remove, true);
		// Alpha leaves the playlist's page, the playlist and the library alike.
		assertEquals(List.of("Gamma"), shown());
		assertEquals(List.of("Gamma"), songsOf("Mix"));
		assertEquals(List.of("Beta", "Gamma"), titles(db.getAllSong()));
	}

	@Test
	public void aSongIsRemovedWhileNothingIsPlaying() {
		// resetLaisim(false) runs before the removal, the state the test's name calls nothing
		// playing.
		run.service.resetLaisim(false);
		open(R.id.grid_view_library, 2);
		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_remove, true);
		assertEquals(List.of("Beta", "Gamma"), titles(db.getAllSong()));
	}

	@Test
	@Config(shadows = ShadowPictureRetriever.class)
	public void aReusedAlbumCellDoesNotTakeTheCoverDecodedForItsFormerAlbum() throws Exception {
		// Beta's file gets an embedded picture through the shadow retriever, while Alpha gets
		// stored album art 31 px wide, so a cover of width 31 marks Alpha's art.
		ShadowPictureRetriever.addPicture(byTitle("Beta").getAddress(), new byte[] { 1, 2, 3 });
		run.storeAlbumArt(byTitle("Alpha").getId(), 31);
		open(R.id.grid_view_library, 3);
		AdapterView<?> albums = grid(R.id.grid_view_library_albums);
		// Waits for the first album's cell, as laid out, to show Alpha's art.
		advanceUntil(() -> coverWidth(albums.getChildAt(0)) == 31);
		// a cell bound to the first album is reused for the second (its art in memory) before the
		// first's cover is decoded
		View cell = albums.getAdapter().getView(0, null, albums);
		albums.getAdapter().getView(1, cell, albums);
		View first = albums.getAdapter().getView(0, null, albums);
		// By now the decode started for the cell's first binding has also had time to finish.
		advanceUntil(() -> coverWidth(first) == 31);
		advance(500);
		// Another 500 ms on, the reused cell must still not show Alpha's 31 px cover.
		assertTrue(coverWidth(cell) != 31);
	}

	static int coverWidth(View cell) {
		Drawable d = ((ImageView) cell.findViewById(R.id.img_library_grid_album)).getDrawable();
		// 0 stands for any drawable that is not a bitmap, such as none at all.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/**
	 * The device's media store as the ringtone job uses it. Robolectric's own one refuses a delete by
	 * selection on a whole table, which a device's answers with a count.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Every selection argument passed to delete, in order.
		 */
		List<String> deleted = new ArrayList<String>();
		/**
		 * Inserted rows; row i has id i + 1, matching the uri insert hands back.
		 */
		List<ContentValues> rows = new ArrayList<ContentValues>();
		/**
		 * The uri of the last insert.
		 */
		Uri uri;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(a[0])) c.addRow(new Object[] { i + 1 });
			return c;
		}
		public String getType(Uri u) { return null; }
		List<Uri> updated = new ArrayList<Uri>();

		public int update(Uri u, ContentValues v, String s, String[] a) {
			updated.add(u);
			return 1;
		}

		public int delete(Uri u, String s, String[] a) {
			deleted.addAll(List.of(a));
			// Answers 0 rows deleted and keeps the arguments so a test can see that a delete was
			// tried.
			return 0;
		}

		public Uri insert(Uri u, ContentValues v) {
			rows.add(v);
			// The id is the row count after the add, so the first insert gets id 1.
			return uri = ContentUris.withAppendedId(u, rows.size());
		}
	}

	@Test
	public void setsASongAsRingtoneSendsItsFileAndShowsItsDetails() {
		// Registered under the media store's authority, so the program's media store calls reach
		// it.
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		String path = byTitle("Alpha").getAddress();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_COMPOSER, "Carl");
		open(R.id.grid_view_library, 2);

		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_ringtone, true);
		assertEquals(lib.getString(R.string.main_ringtone_toast_changed_ok), toast());
		assertEquals(path, media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The new row's uri becomes the device's default ringtone.
		assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(run.app, RingtoneManager.TYPE_RINGTONE));
		// again: the file's media entry is marked in place, never deleted
		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_ringtone, true);
		assertEquals(List.of(), media.deleted);
		// The second run finds row 1 by its path and updates that uri instead of deleting or
		// inserting.
		assertEquals(List.of(media.uri), media.updated);
		assertEquals(1, media.rows.size());
		assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(run.app, RingtoneManager.TYPE_RINGTONE));

		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_send, false);
		Intent send = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent carries the song's file as its stream.
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(R.id.list_view_library, 0);
		toolbox(R.id.tv_library_detail, false);
		SongDetailsActivity d = run.open(SongDetailsActivity.class);
		// Each detail is shown after a space; the length reads 120 KB, the file's size.
		String[] shown = { " Alpha", " Ann", " 120 KB", " Carl", " " + lib.getString(R.string.view_detail_text_album_art_no) };
		int[] ids = { R.id.tv_main_view_detail_title, R.id.tv_main_view_detail_artist, R.id.tv_main_view_detail_length,
				R.id.tv_main_view_detail_composer, R.id.tv_main_view_detail_album_art };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], ((TextView) d.findViewById(ids[i])).getText().toString());
	}
}
