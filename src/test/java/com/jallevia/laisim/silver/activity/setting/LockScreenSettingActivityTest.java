/*
 * Checks that the lock screen setting screen stores each of its five checkboxes under its own
 * preference key, sends a change broadcast, and ties the four sub-options to the main one. The
 * arrays ids, keys and defaults run in parallel: index 0 is the main option, indexes 1 to 4 are
 * the sub-options, and one index picks a box, its key and its default.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void theFiveOptionsAreSavedAndTheSubOptionsFollowTheMainOne() throws Exception {
		LockScreenSettingActivity ls = openSetting(run.startWith("Alpha Song.mp3", 120), R.id.btn_setting_lock_screen, LockScreenSettingActivity.class);
		int[] ids = { R.id.chk_box_lock_screen_use_laisim_lock_screen, R.id.chk_box_lock_screen_slide_to_unlock,
				R.id.chk_box_lock_screen_show_date_time, R.id.chk_box_lock_screen_show_album_art, R.id.chk_box_lock_screen_show_seek_bar };
		String[] keys = { "loscull", "loscstu", "loscsdt", "loscsaa", "loscssb" };
		boolean[] defaults = { true, true, true, false, true };
		SharedPreferences sp = run.app.getSharedPreferences("loscs", 0);
		// each sub-option, then the main one, flipped from its default and saved
		for (int i = 4; i >= 0; i--) {
			CheckBox box = (CheckBox) ls.findViewById(ids[i]);
			assertEquals(defaults[i], box.isChecked());
			box.performClick();
			// The read falls back to the default, so the check passes only if the flipped value
			// was actually written.
			assertEquals(!defaults[i], sp.getBoolean(keys[i], defaults[i]));
		}
		List<Intent> sent = shadowOf(run.app).getBroadcastIntents();
		// The last broadcast sent is the lock screen change notice.
		assertEquals("player.intent.lockscreen.changed", sent.get(sent.size() - 1).getAction());
		for (int i = 1; i < 5; i++) {
			assertFalse(ls.findViewById(ids[i]).isEnabled());
		}
		assertEquals(0.5f, ls.findViewById(R.id.layout_setting_lock_screen_show_seek_bar).getAlpha(), 0);

		// the screen opens again as saved: the main option off, so the sub-options disabled
		ls = openSetting(run, R.id.btn_setting_lock_screen, LockScreenSettingActivity.class);
		assertFalse(((CheckBox) ls.findViewById(ids[0])).isChecked());
		// The album art option, flipped on above, keeps its saved tick even while it is disabled.
		assertTrue(((CheckBox) ls.findViewById(ids[3])).isChecked());
		assertFalse(ls.findViewById(ids[3]).isEnabled());
		// Ticking the main option again re-enables the sub-options.
		ls.findViewById(ids[0]).performClick();
		assertTrue(ls.findViewById(ids[3]).isEnabled());
	}
}
