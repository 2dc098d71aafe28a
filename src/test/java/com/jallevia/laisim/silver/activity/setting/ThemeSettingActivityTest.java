package com.jallevia.laisim.silver.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.ThemeItem;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {

	@After
	public void closeDatabase() {
		DataBaseAccess.closeDatabase();
	}

	private static void scan(View row) throws InterruptedException {
		NewFeatureActivityTest.tap(row);
		// the row is disabled until the scan has ended
		for (int i = 0; i < 500 && !row.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void scanRegistersANewThemeFileOnceAfterTheBuiltIns() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		NewFeatureActivityTest.setToastTheme(c);
		File theme = new File(Environment.getExternalStorageDirectory(), "Download/themes/ocean.lst");
		theme.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(theme)) {
			w.write("<LaisimTheme><ThemeName>Ocean</ThemeName><AuthorName>Ann</AuthorName><AuthorInfo>-</AuthorInfo></LaisimTheme>");
		}
		View row = Robolectric.setupActivity(ThemeSettingActivity.class).findViewById(R.id.layout_setting_theme_scan);

		scan(row);
		assertEquals("1 " + c.getString(R.string.toast_number_theme_found), NewFeatureActivityTest.lastToast());
		List<ThemeItem> themes = DataBaseAccess.getInstance(c).getAllTheme();
		assertEquals(6, themes.size());
		assertEquals(6, themes.get(5).id);
		assertEquals("Ocean", themes.get(5).name);
		assertEquals(theme.getAbsolutePath(), themes.get(5).address);

		scan(row);
		assertEquals("0 " + c.getString(R.string.toast_number_theme_found), NewFeatureActivityTest.lastToast());
		assertEquals(6, DataBaseAccess.getInstance(c).getAllTheme().size());
	}
}
