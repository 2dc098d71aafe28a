/*
 * Exercises the library settings screen: the chosen scan folders, full and automatic scans, the
 * file-type and minimum-size filters, re-reading tags, and how the folder dialog selects roots and
 * sub-folders. Each test calls start. It launches the app with one song already scanned, then adds
 * a second song to the music folder and a third in a Podcasts folder, so each scan mode's reach
 * shows in its result. Chosen folders pass through a serialized list file that the helpers read
 * and write in the same form the app uses. Scan results are read from the toast each scan shows.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.FileExtensionDialog;
import com.jallevia.laisim.silver.dialog.ScanFolderDialog;
import com.jallevia.laisim.silver.entity.FolderItem;

@RunWith(RobolectricTestRunner.class)
public class LibrarySettingActivityTest {
	private LauncherRun run = new LauncherRun();
	private LibrarySettingActivity lib;

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * This must run first in each test, because it sets up run and lib, which every helper below
	 * uses. Files made after the first scan are only found by a later scan.
	 */
	private void start() throws Exception {
		run.startWith("Alpha Song.mp3", 120);
		// after the first scan: one more song in Music, one in another folder
		LauncherRun.makeSong("Beta Tune.mp3", 150);
		song(new File(Environment.getExternalStorageDirectory(), "Podcasts"), "Talk.mp3", 150);
		lib = openSetting(run, R.id.btn_setting_folder_and_library, LibrarySettingActivity.class);
	}

	/**
	 * Creates an empty file of kb kilobytes (150 gives 153600 bytes) so the size filter has
	 * something to measure. It then registers the file with the device so a scan can see it.
	 */
	private static void song(File dir, String name, int kb) throws Exception {
		dir.mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(new File(dir, name), "rw")) { r.setLength(kb * 1024L); }
		LauncherRun.addToDevice(new File(dir, name));
	}

	/**
	 * Writes the folder list as a serialized ArrayList into the app's private file, in the form
	 * savedFolders reads back. This presets the chosen folders without going through the dialog.
	 */
	private void saveFolders(String... folders) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(run.app.openFileOutput("sf.ls", 0))) {
			out.writeObject(new ArrayList<String>(Arrays.asList(folders)));
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> savedFolders() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(run.app.openFileInput("sf.ls"))) {
			return (List<String>) in.readObject();
		}
	}

	/**
	 * Opens the folder dialog from the settings row, then waits for its list adapter, which is set
	 * only once the folders have been listed in the background.
	 */
	private ExpandableListView openFolders() {
		tap(lib.findViewById(R.id.layout_setting_lib_select_folder));
		final ExpandableListView list = (ExpandableListView) run.open(ScanFolderDialog.class).findViewById(R.id.expand_list_scan_folder_dialog);
		LauncherRun.waitFor(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/**
	 * Finds the child row of the first group (the storage root) whose path ends in "/name". The
	 * loop stops only on a match, so the folder must be among the children.
	 */
	private int child(ExpandableListView list, String name) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int i = 0;; i++)
			if (((FolderItem) a.getChild(0, i)).folderName.endsWith("/" + name)) return i;
	}

	/**
	 * Counts the toasts shown before the tap, so that an older toast isn't taken for the result.
	 * It waits for a new toast and returns that toast's text.
	 */
	private String scan(int row) {
		int toasts = ShadowToast.shownToastCount();
		tap(lib.findViewById(row));
		LauncherRun.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return toast();
	}

	@Test
	public void scanLooksOnlyInTheChosenFolders() throws Exception {
		start();
		ExpandableListView list = openFolders();
		list.expandGroup(0);
		// Item positions in the expanded list count the group row first, hence 1 plus the child
		// index.
		list.performItemClick(null, 1 + child(list, "Music"), 0);
		tap(((ScanFolderDialog) list.getContext()).findViewById(R.id.tv_scan_folder_dialog_ok));
		assertEquals(Arrays.asList(LauncherRun.musicFolder().getAbsolutePath()), savedFolders());

		// Only the Music folder is scanned, which holds Alpha and Beta; Beta is the new song.
		// Talk, in Podcasts, is not seen, and the service ends with two songs.
		assertEquals("2 songs scanned\n1 new song", scan(R.id.layout_setting_lib_scan));
		assertEquals(2, run.service.getSongList().size());
	}

	@Test
	public void fullAndAutoScanAskFirstAndScanTheWholeStorage() throws Exception {
		start();
		// A saved folder list is preset so the test can show that full and automatic scans ignore
		// it and remove it.
		saveFolders(LauncherRun.musicFolder().getAbsolutePath());
		tap(lib.findViewById(R.id.layout_setting_lib_auto_scan));
		// Cancelling the confirmation closes it and leaves the folder list file in place.
		tap(lib.findViewById(R.id.tv_message_confirm_cancel));
		assertNull(lib.findViewById(R.id.tv_message_confirm_cancel));
		assertTrue(new File(run.app.getFilesDir(), "sf.ls").exists());

		tap(lib.findViewById(R.id.layout_setting_lib_full_scan));
		// The full scan looks past the saved folder and finds all three files.
		assertEquals("3 songs scanned\n3 new songs", scan(R.id.tv_message_confirm_ok));
		tap(lib.findViewById(R.id.layout_setting_lib_auto_scan));
		// After it is confirmed, the automatic scan finds the same three files and adds none.
		// Afterwards the folder list file is gone.
		assertEquals("3 songs scanned\n0 new songs", scan(R.id.tv_message_confirm_ok));
		assertFalse(new File(run.app.getFilesDir(), "sf.ls").exists());
		assertEquals(3, run.service.getSongList().size());
	}

	@Test
	public void theScanObeysTheChosenFileTypesAndMinimumSize() throws Exception {
		start();
		// Two Ogg files sit on either side of the 512 KB limit set below: the 600 KB file passes
		// and the 300 KB file is skipped.
		song(LauncherRun.musicFolder(), "Long.ogg", 600);
		song(LauncherRun.musicFolder(), "Short.ogg", 300);
		tap(lib.findViewById(R.id.layout_setting_lib_file_ext));
		FileExtensionDialog ext = run.open(FileExtensionDialog.class);
		// MP3 is ticked by default. The two clicks untick MP3 and tick Ogg, so the existing MP3
		// files drop out of the scan.
		assertTrue(((CheckBox) ext.findViewById(R.id.chk_box_file_ext_mp3)).isChecked());
		ext.findViewById(R.id.chk_box_file_ext_mp3).performClick();
		ext.findViewById(R.id.chk_box_file_ext_ogg).performClick();
		tap(ext.findViewById(R.id.tv_ok_setting_file_ext));
		assertEquals("011000100", run.app.getSharedPreferences("libsn", 0).getString("libfe", null));

		tap(lib.findViewById(R.id.layout_setting_lib_file_size));
		// The size dialog opens on the 100 KB default.
		assertEquals("100 KB", ((TextView) lib.findViewById(R.id.tv_setting_lib_file_size_value)).getText().toString());
		View bar = lib.findViewById(R.id.progress_setting_lib_file_size);
		// A touch a quarter of the way along the bar selects 512 KB. The OK button stores that
		// value, and the row's subtitle shows it.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 0);
		lib.findViewById(R.id.btn_ok_setting_lib_file_size_value).performClick();
		assertEquals(512, run.app.getSharedPreferences("libsn", 0).getInt("libfs", 0));
		assertEquals("Ignore files smaller than 512 KB", ((TextView) lib.findViewById(R.id.tv_setting_lib_file_size_sub)).getText().toString());

		// Only Long.ogg passes both filters. It lands after Alpha in the service's song list, at
		// index 1.
		assertEquals("1 song scanned\n1 new song", scan(R.id.layout_setting_lib_scan));
		assertEquals("Long", run.service.getSongList().get(1).getTitle());
	}

	@Test
	public void rescanTagsRereadsEverySong() throws Exception {
		start();
		// The metadata retriever shadow now reports a new title for Alpha's path, so re-reading
		// its tags picks up the new title.
		ShadowMediaMetadataRetriever.addMetadata(new File(LauncherRun.musicFolder(), "Alpha Song.mp3").getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha (Live)");
		// Only songs already in the library are re-read, which is one here. The new title then
		// appears in both the database and the service's current song.
		assertEquals("1 song scanned\n", scan(R.id.layout_setting_lib_rescan_tags));
		assertEquals("Alpha (Live)", DataBaseAccess.getInstance(run.app).getAllSong().get(0).getTitle());
		assertEquals("Alpha (Live)", run.service.getCurrentSong().getTitle());
	}

	@Test
	public void theChosenFoldersAreReadBackAndAChosenRootReplacesItsSubFolders() throws Exception {
		start();
		// With Music preset, the dialog opens with the root expanded and only Music ticked.
		saveFolders(LauncherRun.musicFolder().getAbsolutePath());
		ExpandableListView list = openFolders();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertTrue(list.isGroupExpanded(0));
		assertTrue(((FolderItem) a.getChild(0, child(list, "Music"))).isSelected);
		assertFalse(((FolderItem) a.getChild(0, child(list, "Podcasts"))).isSelected);

		// Ticking the root's checkbox collapses the group. Saving then stores only the root path,
		// in place of Music.
		a.getGroupView(0, true, null, list).findViewById(R.id.chkbox_scan_folder_dialog_group_item).performClick();
		assertFalse(list.isGroupExpanded(0));
		tap(((ScanFolderDialog) list.getContext()).findViewById(R.id.tv_scan_folder_dialog_ok));
		assertEquals(Arrays.asList(Environment.getExternalStorageDirectory().getAbsolutePath()), savedFolders());
	}

	@Test
	public void aSubFolderShownCheckedAfterItsRootIsUncheckedIsSaved() throws Exception {
		start();
		ExpandableListView list = openFolders();
		list.expandGroup(0);
		list.performItemClick(null, 1 + child(list, "Music"), 0);
		// The root is ticked and then unticked. Music, ticked before that, is still shown as
		// ticked and is what gets saved.
		View root = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.chkbox_scan_folder_dialog_group_item);
		root.performClick();
		root.performClick();
		assertTrue(((FolderItem) list.getExpandableListAdapter().getChild(0, child(list, "Music"))).isSelected);
		tap(((ScanFolderDialog) list.getContext()).findViewById(R.id.tv_scan_folder_dialog_ok));
		assertEquals(Arrays.asList(LauncherRun.musicFolder().getAbsolutePath()), savedFolders());
	}
}
