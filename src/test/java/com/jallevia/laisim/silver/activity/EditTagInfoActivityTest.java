/*
 * Checks the tag editor against a started program. It opens from the main screen's toolbox, waits
 * for the current song's tags to load, saves four new ones, and checks them in the database and on
 * the main screen once the result is handed back. It also checks that the editor opened with no
 * song closes on Back with a fixed result code.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.activity.LibraryActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;

@RunWith(RobolectricTestRunner.class)
public class EditTagInfoActivityTest {
	LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void savesTheTagsInTheDatabaseAndTheMainScreenShowsThem() throws Exception {
		run.startWith("Alpha.mp3", 120);
		tap(run.main.findViewById(R.id.tv_main_shortcut_toolbox));
		tap(run.main.findViewById(R.id.tv_tool_box_edit_tags));
		EditTagInfoActivity edit = run.open(EditTagInfoActivity.class);
		int[] fields = { R.id.et_edt_tags_title, R.id.et_edt_tags_album, R.id.et_edt_tags_artist, R.id.et_edt_tags_genre };
		String[] tags = { "Omega", "Last", "Zed", "Jazz" };
		EditText title = (EditText) edit.findViewById(fields[0]);
		// The tags load in the background; typing before the title reads "Alpha" (the file name
		// without its extension) could be overwritten by that load.
		LauncherRun.waitFor(() -> title.getText().toString().equals("Alpha"));
		// Fields and tags share their order: title, album, artist, genre.
		for (int i = 0; i < 4; i++) ((EditText) edit.findViewById(fields[i])).setText(tags[i]);
		tap(edit.findViewById(R.id.tv_edit_tags_save));
		// The save finishes the editor only after its work is done, so the database is read only
		// after that.
		LauncherRun.waitFor(edit::isFinishing);

		Song s = DataBaseAccess.getInstance(run.app).getSong(run.service.getCurrentSong().getId());
		// One comparison covers all four tags: it expects "OmegaLastZedJazz".
		assertEquals(tags[0] + tags[1] + tags[2] + tags[3], s.getTitle() + s.getAlbum() + s.getArtist() + s.getGenre());
		answer(edit, run.main);
		assertEquals("Omega", ((TextView) run.main.findViewById(R.id.tv_main_song_title)).getText().toString());
		assertEquals("Zed", ((TextView) run.main.findViewById(R.id.tv_main_artist)).getText().toString());
	}

	@Test
	public void withoutASongTheScreenOpensAndCloses() throws Exception {
		run.startWith("Alpha.mp3", 120);
		// Built straight from a bare intent, so the editor gets no song to show.
		EditTagInfoActivity edit = Robolectric.buildActivity(EditTagInfoActivity.class, new Intent(run.app, EditTagInfoActivity.class)).setup().get();
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertEquals(10006, shadowOf(edit).getResultCode());
	}
}
