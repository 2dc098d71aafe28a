/*
 * Drives the lyrics editor of a started program from the main screen's lyrics page: a long press
 * opens the page's toolbox, its edit button opens the editor, and the test then saves text or
 * cancels through the confirm box. Each time the editor closes, its result goes back to the main
 * screen with answer() before the page is read. A test checks both the database and what the page
 * shows, so a save that only reached one of them fails.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.touch;
import static com.jallevia.laisim.silver.activity.LibraryActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;

@RunWith(RobolectricTestRunner.class)
public class EditLyricsActivityTest {
	/**
	 * JUnit makes a new instance for each test, so each test starts its own program run.
	 */
	LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		// Closes the database and drains the queued background tasks, so nothing from this test
		// runs into the next one.
		run.stop();
	}

	/** Opens the editor from the lyrics page's toolbox, as a long press on the lyrics does. */
	EditLyricsActivity edit() {
		TextView lyrics = (TextView) run.main.findViewById(R.id.tv_pager_main_song_lyrics);
		// A down touch reaches the lyrics view before the long click, as a finger's press would.
		touch(lyrics, MotionEvent.ACTION_DOWN, 10, 10);
		lyrics.performLongClick();
		tap(run.main.findViewById(R.id.btn_lyrics_edit));
		// The toolbox closes over time; 600 ms is the same wait the library tests use before
		// looking for what a toolbox button opened.
		advance(600);
		return run.open(EditLyricsActivity.class);
	}

	String shownLyrics() {
		// Lets 1.5 s of main-looper time pass so that posted, time-driven work on the page runs
		// before its text is read.
		advance(1500);
		TextView lyrics = (TextView) run.main.findViewById(R.id.tv_pager_main_song_lyrics);
		// the lyrics load in the background
		LauncherRun.waitFor(() -> lyrics.getText().length() > 0);
		return lyrics.getText().toString();
	}

	@Test
	public void savesTheLyricsAndCancelsThemAfterTheConfirmBox() throws Exception {
		run.startWith("Alpha.mp3", 120);
		DataBaseAccess db = DataBaseAccess.getInstance(run.app);
		int id = run.service.getCurrentSong().getId();

		EditLyricsActivity edit = edit();
		((EditText) edit.findViewById(R.id.et_lyrics)).setText("line one\nline two");
		tap(edit.findViewById(R.id.tv_edit_lyrics_save));
		assertTrue(edit.isFinishing());
		// The save writes the database before the editor finishes, so this holds without waiting.
		assertEquals("line one\nline two", db.getSongLyrics(id));
		// The main screen only reloads its lyrics once it gets the editor's result.
		answer(edit, run.main);
		assertEquals("line one\nline two", shownLyrics());

		// cancel asks first; its cancel keeps the editor open, its OK leaves without saving
		edit = edit();
		((EditText) edit.findViewById(R.id.et_lyrics)).setText("changed");
		tap(edit.findViewById(R.id.tv_edit_lyrics_cancel));
		advance(600);
		assertEquals(edit.getString(R.string.edit_lyrics_message_cancel_lyrics_saving),
				((TextView) edit.findViewById(R.id.tv_message_confirm_content)).getText().toString());
		tap(edit.findViewById(R.id.tv_message_confirm_cancel));
		advance(600);
		// The confirm box's cancel closes only the box and leaves the unsaved text in the editor.
		assertFalse(edit.isFinishing());
		tap(edit.findViewById(R.id.tv_edit_lyrics_cancel));
		advance(600);
		tap(edit.findViewById(R.id.tv_message_confirm_ok));
		assertTrue(edit.isFinishing());
		answer(edit, run.main);
		assertEquals("line one\nline two", db.getSongLyrics(id));
		assertEquals("line one\nline two", shownLyrics());
	}
}
