/*
 * Tests that ThemeManager loads the built-in themes and skins from the app's assets into
 * process-wide state, and how it reacts to theme and skin files that lack an element, hold an
 * empty number or lack an image. Each test first calls ThemeManager.releaseAll so nothing from an
 * earlier test is kept, and closes the database afterwards. Tests that need a broken file write it
 * to the files directory, register and select it through DataBaseAccess, reload, and then check
 * both what ThemeManager holds and whether the database selection was cleared.
 */
package com.jallevia.laisim.silver.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jallevia.laisim.silver.db.DataBaseAccess;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	/**
	 * The Robolectric application context, passed to every ThemeManager and DataBaseAccess call
	 * here.
	 */
	Context c = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// the theme and skin are statics that outlive a test, as they outlive an activity
		ThemeManager.releaseAll();
	}

	@After
	public void closeDatabase() {
		// Closes the shared database so that it is not kept open from one test into the next.
		DataBaseAccess.closeDatabase();
	}

	/**
	 * Fails with a ClassCastException if the drawable is not a BitmapDrawable, and needs a
	 * positive width, so a decoded picture must be present.
	 */
	static void assertBitmap(Drawable d) {
		assertTrue(((BitmapDrawable) d).getBitmap().getWidth() > 0);
	}

	@Test
	public void builtInThemesAndSkinLoadFromTheAssets() throws Exception {
		// as WelcomeActivity starts
		ThemeManager.loadTheme(c);
		assertTrue(ThemeManager.loadSkin(c, 0));
		DataBaseAccess db = DataBaseAccess.getInstance(c);
		// The first theme load selects the theme with id 1, whose main background is #303030.
		assertEquals(1, db.getSelectedTheme().id);
		assertEquals(Color.parseColor("#303030"), ThemeManager.getSelectedTheme().getMainBackgroundColor());
		Skin skin = ThemeManager.getSelectedSkin();
		assertEquals("Default", skin.getSkinName());
		assertEquals(Color.parseColor("#1E88E5"), skin.getProgressBarHorizontalProgressColor());
		assertBitmap(skin.getBassBtnOff());
		assertBitmap(skin.getPlayBtnPressed());
		// A file named daa in the files directory must be non-empty after these loads.
		assertTrue(new File(c.getFilesDir(), "daa").length() > 0);
		// The images after each later load are read from the Skin object fetched above, so each
		// load must fill that same object.
		assertTrue(ThemeManager.loadSkin(c, 1));
		assertBitmap(skin.getProgressCircularThumb());
		assertTrue(ThemeManager.loadSkin(c, 2));
		assertBitmap(skin.getLibScreenPlayList());

		// the service's pass stops at skinExtraInfo.si, so the album art must come before it
		ThemeManager.releaseAll();
		// Its return value is not checked; only the album art is.
		ThemeManager.loadSkin(c, 3);
		assertBitmap(ThemeManager.getSelectedSkin().getDefaultAlbum());

		// every built-in theme file is whole: a missing element would reset the selection
		String[] names = {"Default", "Blue", "Pink", "Red", "White and transparent"};
		// The ids run 1 to 5 and map to names[id - 1], so id 3 must load as "Pink".
		for (int id = 1; id <= 5; id++) {
			db.setSelectedTheme(id);
			ThemeManager.loadTheme(c);
			assertEquals(id, db.getSelectedTheme().id);
			assertEquals(names[id - 1], ThemeManager.getSelectedTheme().getThemeName());
			// The result is not asserted; the getter only has to run without throwing.
			ThemeManager.getSelectedTheme().getToastMessageColor();
		}
	}

	@Test
	public void themeFileMissingAnElementResetsTheSelection() throws Exception {
		ThemeManager.loadTheme(c);
		// The XML holds only the author and name elements, so the parse reaches a gap right after
		// ThemeName.
		String xml = "<LaisimTheme><AuthorName>me</AuthorName><AuthorInfo>i</AuthorInfo>"
				+ "<ThemeName>Broken</ThemeName></LaisimTheme>";
		File f = new File(c.getFilesDir(), "broken.lst");
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(xml.getBytes(StandardCharsets.UTF_8)); }
		DataBaseAccess db = DataBaseAccess.getInstance(c);
		// addThemeInfo returns a long id, which is narrowed to int for setSelectedTheme.
		db.setSelectedTheme((int) db.addThemeInfo("Broken", "me", f.getPath(), false));

		ThemeManager.loadTheme(c);
		// read up to the gap, the rest kept from the theme before, and no theme selected
		assertEquals("Broken", ThemeManager.getSelectedTheme().getThemeName());
		// #303030 comes from the Default theme loaded at the start of this test, because the
		// broken file stops before any colour.
		assertEquals(Color.parseColor("#303030"), ThemeManager.getSelectedTheme().getMainBackgroundColor());
		assertNull(db.getSelectedTheme());
		// the next load imports the built-in list again and selects Default
		ThemeManager.loadTheme(c);
		assertEquals("Default", ThemeManager.getSelectedTheme().getThemeName());
		assertEquals(1, db.getSelectedTheme().id);
	}

	@Test
	public void themeOrSkinFileWithAnEmptyNumberResetsTheSelection() throws Exception {
		ThemeManager.loadTheme(c);
		File f = new File(c.getFilesDir(), "nosize.lst");
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Copies the built-in blue.lst asset with the ToastSize value emptied but the element
			// kept, so "<ToastSize>15<" becomes "<ToastSize><".
			o.write(new String(c.getAssets().open("blue.lst").readAllBytes(), StandardCharsets.UTF_8)
					.replace("<ToastSize>15<", "<ToastSize><").getBytes(StandardCharsets.UTF_8));
		}
		DataBaseAccess db = DataBaseAccess.getInstance(c);
		db.setSelectedTheme((int) db.addThemeInfo("No size", "me", f.getPath(), false));
		ThemeManager.loadTheme(c);
		// The name is read before the empty number, so "Blue" is held even though the selection is
		// cleared.
		assertEquals("Blue", ThemeManager.getSelectedTheme().getThemeName());
		assertNull(db.getSelectedTheme());

		ThemeManager.loadSkin(c, 0);
		f = new File(c.getFilesDir(), "nowidth.skin");
		// Rewrites default.skin entry by entry into a new zip, changing only skinExtraInfo.si,
		// where the 6 before a closing Vertical tag is emptied.
		try (ZipInputStream in = new ZipInputStream(c.getAssets().open("default.skin"));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				out.putNextEntry(new ZipEntry(e.getName()));
				byte[] b = in.readAllBytes();
				out.write(!e.getName().equals("skinExtraInfo.si") ? b : new String(b, StandardCharsets.UTF_8)
						.replace(">6</Vertical", "></Vertical").getBytes(StandardCharsets.UTF_8));
			}
		}
		db.setSelectedSkin(db.addSkinInfo("No width", "me", f.getPath(), false));
		ThemeManager.loadSkin(c, 0);
		// The empty number clears the selected skin in the database.
		assertNull(db.getSelectedSkin());
	}

	@Test
	public void skinZipWithoutAnImageLeavesItUnset() throws Exception {
		ThemeManager.loadSkin(c, 0);
		Drawable builtInBassOff = ThemeManager.getSelectedSkin().getBassBtnOff();
		File f = new File(c.getFilesDir(), "nobass.skin");
		// Copies default.skin without img_btn_bassboost_off.png and streams every other entry
		// unchanged with transferTo.
		try (ZipInputStream in = new ZipInputStream(c.getAssets().open("default.skin"));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().equals("img_btn_bassboost_off.png"))
					continue;
				out.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(out);
			}
		}
		DataBaseAccess db = DataBaseAccess.getInstance(c);
		db.setSelectedSkin(db.addSkinInfo("No bass", "me", f.getPath(), false));

		// chosen while running: the old skin's image stays
		assertTrue(ThemeManager.loadSkin(c, 0));
		// assertSame requires the very Drawable object from the built-in skin, not a reloaded
		// copy.
		assertSame(builtInBassOff, ThemeManager.getSelectedSkin().getBassBtnOff());
		// on the next start: nothing fills it, yet the load succeeds and the skin stays selected
		ThemeManager.releaseAll();
		assertTrue(ThemeManager.loadSkin(c, 0));
		// BassBtnOn still loads, so only the image whose entry is missing stays null.
		assertNull(ThemeManager.getSelectedSkin().getBassBtnOff());
		assertNotNull(ThemeManager.getSelectedSkin().getBassBtnOn());
		assertEquals("No bass", db.getSelectedSkin().name);
	}
}
