/*
 * Checks the theme setting screen in two ways. First, a scan registers a theme file found on
 * storage in the database. Second, a built-in theme picked in the chooser colours the main screen.
 * The first test runs the screen on its own with the application context, while the second goes
 * through the launcher and the settings hub. There are five built-in themes, so a scanned theme
 * takes the sixth place and id.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.comeBack;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.ThemeChooserDialog;
import com.jallevia.laisim.silver.entity.ThemeItem;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * Taps the scan row and then waits until it is enabled again, which marks the end of the scan.
	 */
	private static void scan(View row) {
		tap(row);
		// the row is disabled until the scan has ended
		LauncherRun.waitFor(row::isEnabled);
	}

	@Test
	public void scanRegistersANewThemeFileOnceAfterTheBuiltIns() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The scan reports by toast, and the toast needs the theme colours to be set first.
		NewFeatureActivityTest.setToastTheme(c);
		File theme = new File(Environment.getExternalStorageDirectory(), "Download/themes/ocean.lst");
		theme.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(theme)) {
			// A minimal theme file with only a name and author information.
			w.write("<LaisimTheme><ThemeName>Ocean</ThemeName><AuthorName>Ann</AuthorName><AuthorInfo>-</AuthorInfo></LaisimTheme>");
		}
		View row = Robolectric.setupActivity(ThemeSettingActivity.class).findViewById(R.id.layout_setting_theme_scan);

		scan(row);
		assertEquals("1 " + c.getString(R.string.toast_number_theme_found), toast());
		List<ThemeItem> themes = DataBaseAccess.getInstance(c).getAllTheme();
		// The five built-in themes plus the scanned file make six rows. The new row is last, with
		// id 6, its name, and its full path as the address.
		assertEquals(6, themes.size());
		assertEquals(6, themes.get(5).id);
		assertEquals("Ocean", themes.get(5).name);
		assertEquals(theme.getAbsolutePath(), themes.get(5).address);

		// A second scan finds the same file and registers nothing. The count toast says 0, using
		// the plural string, and the table still has six rows.
		scan(row);
		assertEquals("0 " + c.getString(R.string.toast_number_theme_found_plural), toast());
		assertEquals(6, DataBaseAccess.getInstance(c).getAllTheme().size());
	}

	@Test
	public void aChosenBuiltInThemeColoursTheMainScreen() throws Exception {
		ThemeSettingActivity setting = openSetting(run.startWith("Alpha Song.mp3", 120), R.id.btn_setting_theme, ThemeSettingActivity.class);
		TextView name = (TextView) setting.findViewById(R.id.tv_setting_theme_name);
		assertEquals("Name: Default", name.getText().toString());
		tap(setting.findViewById(R.id.layout_setting_theme_select_theme));
		ThemeChooserDialog chooser = run.open(ThemeChooserDialog.class);
		ListView list = (ListView) chooser.findViewById(R.id.list_theme_dialog);
		// The chooser lists the five built-in themes; position 2 is Pink.
		assertEquals(5, list.getCount());
		list.performItemClick(null, 2, 0);
		tap(chooser.findViewById(R.id.tv_theme_chooser_dialog_ok));
		LauncherRun.waitFor(chooser::isFinishing);
		assertEquals(run.app.getString(R.string.toast_theme_applied), toast());

		// back on the setting screen, then on the main screen
		comeBack(setting);
		assertEquals("Name: Pink", name.getText().toString());
		comeBack(run.main);
		// The main screen's header background takes Pink's colour.
		assertEquals(Color.parseColor("#AD1457"), ((ColorDrawable) run.main.findViewById(R.id.layout_main_header_bg).getBackground()).getColor());
	}
}
