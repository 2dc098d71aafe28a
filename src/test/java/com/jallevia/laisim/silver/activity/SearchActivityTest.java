/*
 * Tests the search screen opened from the main toolbox. Typing into the field filters the library
 * by title, album or artist. A tap or long press on a result either offers the toolbox, which
 * plays the results or all songs, or skips it when the choice is remembered. The test runs under
 * RealViewAnimator so the TextSwitcher showing the found count shows current text. Songs are made
 * with LibraryActivityTest's helper before the run starts.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.activity.LibraryActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class, instrumentedPackages = RealViewAnimator.CONFIG)
public class SearchActivityTest {
	LauncherRun run = new LauncherRun();
	SearchActivity search;

	@After
	public void stop() {
		run.stop();
	}

	/** Types the text and returns the titles found, checking the count shown with them. */
	List<String> find(String text) {
		((EditText) search.findViewById(R.id.et_search)).setText(text);
		// 300 ms of simulated time lets the typed text take effect before the list is read.
		advance(300);
		ListView list = (ListView) search.findViewById(R.id.list_view_search);
		List<String> found = new ArrayList<String>();
		// Titles come from the list's child views, that is, the rows currently laid out.
		for (int i = 0; i < list.getChildCount(); i++)
			found.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_library_all_songs_title)).getText().toString());
		TextView count = (TextView) ((TextSwitcher) search.findViewById(R.id.text_switcher_search)).getCurrentView();
		// The count label must read the found-label string, a space and the row count, so "ann"
		// must end in " 2".
		assertEquals(search.getString(R.string.lib_text_total_found) + " " + found.size(), count.getText().toString());
		return found;
	}

	@Test
	public void findsByTitleAlbumOrArtistAndPlaysTheResultsOrAllSongs() throws Exception {
		LibraryActivityTest.song("Alpha.mp3", "Ann", "First", "Pop");
		LibraryActivityTest.song("Beta.mp3", "Ann", "Second", "Rock");
		LibraryActivityTest.song("Rock/Gamma.mp3", "Bob", "Third", "Rock");
		run.start();
		tap(run.main.findViewById(R.id.tv_main_shortcut_toolbox));
		tap(run.main.findViewById(R.id.tv_tool_box_search));
		search = run.open(SearchActivity.class);

		// Matching ignores case and accepts substrings: "bet" finds Beta, "THIRD" finds Gamma
		// through its "Third" value, and "ann" finds both of Ann's songs.
		assertEquals(List.of("Beta"), find("bet"));
		assertEquals(List.of("Gamma"), find("THIRD"));
		assertEquals(List.of("Alpha", "Beta"), find("ann"));

		// a tap offers the toolbox: play the results, and remember that
		ListView list = (ListView) search.findViewById(R.id.list_view_search);
		// Position and id 1 is Beta, the second result of "ann".
		list.performItemClick(null, 1, 1);
		((CheckBox) search.findViewById(R.id.chk_box_tool_box_search_remember)).setChecked(true);
		tap(search.findViewById(R.id.tv_tool_box_search_play_result));
		advance(3000);
		// Only the two results are queued, and the tapped Beta is the one playing.
		assertEquals(List.of("Alpha", "Beta"), titles(run.service.getSongList()));
		assertEquals("Beta", run.service.getCurrentSong().getTitle());
		assertTrue(run.service.isPlaying());
		DataBaseAccess db = DataBaseAccess.getInstance(run.app);
		// The queue of two is saved to the database, and the remember choice is saved to the "ssn"
		// preferences under "sir".
		LauncherRun.waitFor(() -> db.getSavedPlayingSong().size() == 2
				&& run.app.getSharedPreferences("ssn", 0).getBoolean("sir", false));
		assertEquals(View.GONE, search.findViewById(R.id.layout_tool_box_search).getVisibility());

		// remembered: a tap plays the results at once; a long press offers the toolbox again
		list.performItemClick(null, 0, 0);
		advance(3000);
		assertEquals("Alpha", run.service.getCurrentSong().getTitle());
		assertEquals(View.GONE, search.findViewById(R.id.layout_tool_box_search).getVisibility());
		// The long-press listener is called directly on Beta's row to bring the toolbox back.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		tap(search.findViewById(R.id.tv_tool_box_search_play_all));
		advance(3000);
		// Play all queues the whole library but still starts from the pressed Beta.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(run.service.getSongList()));
		assertEquals("Beta", run.service.getCurrentSong().getTitle());
		LauncherRun.waitFor(() -> db.getSavedPlayingSong().size() == 3);
	}
}
