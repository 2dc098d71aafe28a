/*
 * Opens the About screen from the settings hub and checks its version, theme and skin text, then
 * follows each entry: the credits screen with its single translator row, the change log dialog
 * closed by OK, and a market search intent.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.dialog.ChangelogDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * Reads a TextView's text as a String; the cast fails if the id belongs to another kind of
	 * view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionThemeSkinCreditsChangeLogAndTheStoreLink() throws Exception {
		// Default theme and skin are expected because nothing is changed before the screen opens.
		AboutActivity about = openSetting(run.startWith("Alpha Song.mp3", 120), R.id.btn_setting_about, AboutActivity.class);
		assertEquals("Version 1.1.3.0 (S)", text(about, R.id.tv_setting_about_version));
		assertEquals("Theme: Default", text(about, R.id.tv_setting_about_theme_name));
		assertEquals("Skin: Default", text(about, R.id.tv_setting_about_skin_name));
		assertEquals("Author: Built-in", text(about, R.id.tv_setting_about_skin_author));

		tap(about.findViewById(R.id.layout_setting_about_credit));
		// run.open takes the screen the tap started.
		ListView credits = (ListView) run.open(CreditActivity.class).findViewById(R.id.listview_credit_translator);
		assertEquals(1, credits.getCount());
		// The row is built straight from the adapter so its text can be read without the list
		// laying out children.
		View row = credits.getAdapter().getView(0, null, credits);
		assertEquals("Spanish", ((TextView) row.findViewById(R.id.tv_credit_translator_list_item_language)).getText().toString());
		assertEquals("Pablo Ortega", ((TextView) row.findViewById(R.id.tv_credit_translator_list_item_author)).getText().toString());

		tap(about.findViewById(R.id.layout_setting_about_change_log));
		ChangelogDialog log = run.open(ChangelogDialog.class);
		// Compared with the string resource, so the text can change without the test changing.
		assertEquals(about.getString(R.string.setting_about_change_log_content), text(log, R.id.tv_content_setting_about_change_log));
		tap(log.findViewById(R.id.tv_ok_setting_about_change_log));
		// OK finishes the dialog.
		assertTrue(log.isFinishing());

		tap(about.findViewById(R.id.layout_setting_about_jallevia_product));
		// The store link starts an activity outside the program, so only the recorded intent is
		// checked: ACTION_VIEW with a market search URI.
		Intent store = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=Examplesoft", store.getDataString());
	}
}
