/*
 * Follows a skin from a file on external storage to the main screen. makeSkin copies the built-in
 * skin archive entry by entry, swapping in its own description and a 7 by 5 next button, so the
 * new skin can be told apart by its name and by that button's width. The test scans for skins,
 * picks the second entry in the chooser, and goes back to the setting screen and then the main
 * screen. The service's skin-changed flag is checked before and after the main screen takes the
 * new skin.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.comeBack;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.dialog.SkinChooserDialog;

@RunWith(RobolectricTestRunner.class)
public class SkinSettingActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/** The built-in skin under another name, with a 7 px wide "next" button. */
	private void makeSkin(File f) throws Exception {
		// Creates the Download folder first, since the output stream needs it to exist.
		f.getParentFile().mkdirs();
		try (ZipInputStream in = new ZipInputStream(run.app.getAssets().open("default.skin"));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			// Each entry gets a fresh ZipEntry carrying only its name, so the sizes and checksums
			// of rewritten entries are computed anew on writing.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				out.putNextEntry(new ZipEntry(e.getName()));
				// The skin info entry is replaced, giving the skin the name shown later as Night.
				if (e.getName().equals("skinExtraInfo.si"))
					out.write("<LaisimSkin><AuthorName>Ann</AuthorName><AuthorInfo>-</AuthorInfo><SkinName>Night</SkinName></LaisimSkin>".getBytes("UTF-8"));
				else if (e.getName().equals("img_btn_next.png"))
					ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", out);
				else
					in.transferTo(out);
			}
		}
	}

	@Test
	public void aSkinFoundOnTheStorageDressesTheMainScreenButtons() throws Exception {
		run.startWith("Alpha Song.mp3", 120);
		makeSkin(new File(Environment.getExternalStorageDirectory(), "Download/night.skin"));
		SkinSettingActivity setting = openSetting(run, R.id.btn_setting_skin, SkinSettingActivity.class);
		TextView name = (TextView) setting.findViewById(R.id.tv_setting_skin_name);
		// Before any change the built-in skin is shown.
		assertEquals("Name: Default", name.getText().toString());

		tap(setting.findViewById(R.id.layout_setting_skin_scan));
		// The scan row is disabled while scanning, so waiting for it to be enabled waits for the
		// scan to end and for its count toast.
		LauncherRun.waitFor(() -> setting.findViewById(R.id.layout_setting_skin_scan).isEnabled());
		assertEquals("1 " + run.app.getString(R.string.toast_number_skin_found), toast());

		tap(setting.findViewById(R.id.layout_setting_skin_select_skin));
		SkinChooserDialog chooser = run.open(SkinChooserDialog.class);
		ListView list = (ListView) chooser.findViewById(R.id.list_skin_dialog);
		// The two entries are the built-in skin and the one found; position 1 is the new one.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		tap(chooser.findViewById(R.id.tv_skin_chooser_dialog_ok));
		LauncherRun.waitFor(chooser::isFinishing);
		assertEquals(run.app.getString(R.string.toast_skin_applied), toast());
		// The service flags the changed skin here. After the main screen comes back, the flag is
		// checked again and is clear.
		assertTrue(run.service.isSkinChanged());

		comeBack(setting);
		assertEquals("Name: Night", name.getText().toString());
		comeBack(run.main);
		// The next button's background bitmap is 7 px wide, the width made in makeSkin.
		assertEquals(7, ((BitmapDrawable) run.main.findViewById(R.id.btn_main_next).getBackground()).getBitmap().getWidth());
		assertFalse(run.service.isSkinChanged());
	}
}
