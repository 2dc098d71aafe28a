/*
 * Drives the lyrics search dialog inside the running app. Before each test, lyrics files are
 * written to a temporary folder, LauncherRun.web serves that folder, and the app starts with two
 * songs. The dialog is opened from the lyrics page toolbox or from a held song row, its result
 * rows are read as title / artist, and pick hands the dialog's result back to the main screen.
 * Some tests block the serial background executor with a latch so the save runs only after the
 * main screen is destroyed, and then check that the lyrics still reach the database for the right
 * song.
 */
package com.jallevia.laisim.silver.dialog;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.sun.net.httpserver.HttpServer;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class LyricsGettingDialogTest {
	@Rule
	public TemporaryFolder webFolder = new TemporaryFolder();
	private LauncherRun run = new LauncherRun();
	private WebStandIn web;

	@Before
	public void start() throws Exception {
		// The file name before .txt is the result heading as title - artist; both headings match
		// the first song's title, so a search gives two results.
		lyrics("Alpha Song - Ann", "First line\nSecond line");
		lyrics("Alpha Song - Bob", "Other words");
		web = LauncherRun.web(webFolder.getRoot());
		run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 120);
	}

	@After
	public void stop() {
		run.stop();
		web.stop();
	}

	private void lyrics(String name, String text) throws Exception {
		// Writes UTF-8 text to <name>.txt in the served folder; queryAndResultPageRules adds files
		// after start and still expects them in its results.
		Files.write(new File(webFolder.getRoot(), name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The lyrics page's toolbox: "Find lyrics online" opens the dialog, which lists what it found. */
	private LyricsGettingDialog findFromLyricsPage() {
		((ViewPager) run.main.findViewById(R.id.pager_main)).setCurrentItem(2);
		// Runs pending main-looper work so the page switch settles before its views are looked up.
		LauncherRun.idle();
		View lyrics = run.main.findViewById(R.id.tv_pager_main_song_lyrics);
		// A touch-down at 0,0 comes before the long click, as it would in a real press.
		touch(lyrics, MotionEvent.ACTION_DOWN, 0, 0);
		lyrics.performLongClick();
		tap(run.main.findViewById(R.id.btn_lyrics_update));
		return results();
	}

	private LyricsGettingDialog results() {
		// Takes the dialog activity that the main screen started, then waits until its list has an
		// adapter, which the tests read as the search having finished.
		LyricsGettingDialog d = run.open(LyricsGettingDialog.class);
		LauncherRun.waitFor(() -> list(d).getAdapter() != null);
		return d;
	}

	private static ListView list(LyricsGettingDialog d) {
		return (ListView) d.findViewById(R.id.dialog_listview);
	}

	private static String row(View row) {
		return ((TextView) row.findViewById(R.id.tv_pager_main_song_list_item_title)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.tv_pager_main_song_list_item_artist)).getText();
	}

	/** Taps a result and hands the dialog's answer back to the main screen. */
	private void pick(LyricsGettingDialog d, int pos) {
		ListView list = list(d);
		// Clicks the row through a view built by the list's own adapter, then passes the dialog's
		// result code and intent to the main screen by hand, since Robolectric does not deliver
		// results between activities on its own.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(run.main).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	private int songId() {
		// The first song in the service's list is the one these searches are for, and its id keys
		// the saved lyrics.
		return run.service.getSongList().get(0).getId();
	}

	/** Holds the background tasks queued from now on until the latch is opened. */
	private static CountDownLatch holdBackgroundTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so every task queued after this blocking one
		// waits until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try { gate.await(); } catch (InterruptedException e) { }
		});
		return gate;
	}

	/** Leaves the main screen, as Back does: it is paused, stopped and destroyed. */
	private void leaveMainScreen() {
		// Reads the controller from the activity's shadow by reflection to drive its lifecycle in
		// the order Back gives: pause, stop, destroy.
		ActivityController<?> main = ReflectionHelpers.getField(shadowOf(run.main), "controller");
		main.pause().stop().destroy();
	}

	private void holdRow(int index) {
		ListView songs = (ListView) run.main.findViewById(R.id.list_pager_main_song_list);
		touch(songs, MotionEvent.ACTION_DOWN, 0, 0);
		// Calls the list's long-click listener directly with a row view built for that position,
		// after a touch-down on the list.
		songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getAdapter().getView(index, null, songs), index, index);
	}

	@Test
	public void theLyricsPageShowsAndSavesTheChosenResult() {
		LyricsGettingDialog d = findFromLyricsPage();
		assertEquals(2, list(d).getCount());
		assertEquals("Alpha Song / Bob", row(list(d).getAdapter().getView(1, null, list(d))));
		pick(d, 0);
		TextView lyrics = (TextView) run.main.findViewById(R.id.tv_pager_main_song_lyrics);
		// Waits for the lyrics view to show the picked text, then checks the copy stored under the
		// song's id.
		LauncherRun.waitFor(() -> lyrics.getText().toString().equals("First line\nSecond line"));
		assertEquals("First line\nSecond line", DataBaseAccess.getInstance(run.app).getSongLyrics(songId()));
	}

	@Test
	public void theLyricsPageSavesTheResultThatArrivesAfterTheScreenWentAway() {
		LyricsGettingDialog d = findFromLyricsPage();
		// The gate is shut before the pick, so the save it starts waits in the queue; the screen
		// is destroyed and only then are the gate and the queue released.
		CountDownLatch gate = holdBackgroundTasks();
		pick(d, 0);
		leaveMainScreen();
		gate.countDown();
		LauncherRun.finishBackgroundTasks();
		LauncherRun.idle();
		assertEquals("First line\nSecond line", DataBaseAccess.getInstance(run.app).getSongLyrics(songId()));
	}

	@Test
	public void theSongListSavesTheChosenResult() {
		holdRow(0);
		tap(run.main.findViewById(R.id.tv_song_list_update));
		// Row 1 is the Bob result, whose words are Other words.
		pick(results(), 1);
		String ok = run.main.getString(R.string.tool_box_song_list_toast_updating_lyrics_ok);
		LauncherRun.waitFor(() -> toast().equals(ok));
		assertEquals("Other words", DataBaseAccess.getInstance(run.app).getSongLyrics(songId()));
	}

	@Test
	public void theSongListSavesForTheHeldSongThoughAnotherIsHeldAndTheScreenGoes() {
		holdRow(0);
		tap(run.main.findViewById(R.id.tv_song_list_update));
		LyricsGettingDialog d = results();
		CountDownLatch gate = holdBackgroundTasks();
		pick(d, 1);
		// Holding the second row after the pick must not move the save to that song, which still
		// has no lyrics at the end.
		holdRow(1);
		leaveMainScreen();
		gate.countDown();
		LauncherRun.finishBackgroundTasks();
		DataBaseAccess db = DataBaseAccess.getInstance(run.app);
		assertEquals("Other words", db.getSongLyrics(songId()));
		assertFalse(db.isSongHasLyrics(run.service.getSongList().get(1).getId()));
	}

	@Test
	public void aResultHeadingWithoutItsOwnLinkGivesNoRow() throws Exception {
		// A local HTTP server on a free port returns one fixed page: the first heading's link sits
		// in a span inside its h3, the second is the h3's direct child, and only the second
		// becomes a row.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			byte[] page = ("<div class='first-search-song'><h3><span><a title='Alpha Song - Ann' href='/a.html'>a</a></span></h3></div>"
					+ "<div class='content-item ie-fix'><h3><a title='Alpha Song - Bob' href='/b.html'>b</a></h3></div>").getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		site.start();
		// Points the lyrics site setting at this server; stop(0) in finally shuts it at once even
		// when an assertion fails.
		run.app.getSharedPreferences("wsa", 0).edit().putString("lyu", "http://127.0.0.1:" + site.getAddress().getPort()).commit();
		try {
			ListView list = list(findFromLyricsPage());
			assertEquals(1, list.getCount());
			assertEquals("Alpha Song / Bob", row(list.getAdapter().getView(0, null, list)));
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void noResultAndNoConnectionAreTold() {
		// With the served folder empty the search finds nothing; with the server stopped the
		// request fails and the connection message is shown instead.
		for (File f : webFolder.getRoot().listFiles()) f.delete();
		assertEquals(0, list(findFromLyricsPage()).getCount());
		assertEquals(run.main.getString(R.string.toast_no_song_lyrics_found), toast());

		web.stop();
		assertEquals(0, list(findFromLyricsPage()).getCount());
		assertEquals(run.main.getString(R.string.toast_connection_timeout), toast());
	}

	@Test
	public void queryAndResultPageRules() throws Exception {
		lyrics("Alpha Song (live)", "no artist in the title");
		lyrics("Alpha Song - Cid & Dee's", "x");
		for (int i = 1; i <= 9; i++) lyrics("Alpha Song - Zed " + i, "x");
		LyricsGettingDialog d = findFromLyricsPage();

		// the top result and at most nine more; a title without " - " gives an empty row;
		// &amp; and &#039; are read back
		ListView list = list(d);
		// Thirteen files match and the list stops at ten; in this order row 0 is the (live)
		// heading, which has no " - ", so both of its fields are empty, and row 3 is the Cid &
		// Dee's one.
		assertEquals(10, list.getCount());
		assertEquals(" / ", row(list.getAdapter().getView(0, null, list)));
		assertEquals("Alpha Song / Cid & Dee's", row(list.getAdapter().getView(3, null, list)));
		// a recycled row shows its own result
		assertEquals("Alpha Song / Bob", row(list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list)));

		// the query: '+' for spaces, Vietnamese letters folded, marks dropped, other signs '_'
		Method encode = LyricsGettingDialog.class.getDeclaredMethod("encodeUrl", String.class);
		encode.setAccessible(true);
		assertEquals("da+Lat", encode.invoke(d, "Đà Lạt!"));
		assertEquals("uoc+mo+Rock+_+Roll", encode.invoke(d, "Ước mơ Rock & Roll"));
	}
}
