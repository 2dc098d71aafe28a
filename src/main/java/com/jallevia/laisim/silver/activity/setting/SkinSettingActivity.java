package com.jallevia.laisim.silver.activity.setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.SkinChooserDialog;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Shows the selected skin and has three touchable rows: choose a stored skin, scan the storage
 * for skin files (*.skin) and search the store for more.
 */
public class SkinSettingActivity extends BaseActivity {
	private LinearLayout mLayoutScan;
	private LinearLayout mLayoutSelect;
	private LinearLayout mLayoutSelectOnline;
	private WPProgressBar mWPProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_skin);

		mLayoutScan = (LinearLayout) findViewById(R.id.layout_setting_skin_scan);
		mLayoutSelect = (LinearLayout) findViewById(R.id.layout_setting_skin_select_skin);
		mLayoutSelectOnline = (LinearLayout) findViewById(R.id.layout_setting_skin_select_skin_online);
		mWPProgressBar = (WPProgressBar) findViewById(R.id.wp_progress_skin_scan);
		setupListeners();
	}

	/**
	 * The chooser changes the selected skin and finishes back here, so the details are read
	 * again on every return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.tv_setting_skin_name)).setText(getString(R.string.setting_theme_current_theme_skin_sub_1) + " " + ThemeManager.getSelectedSkin().getSkinName());
		((TextView) findViewById(R.id.tv_setting_skin_author)).setText(getString(R.string.setting_theme_current_theme_skin_sub_2) + " " + ThemeManager.getSelectedSkin().getAuthorName());
		((TextView) findViewById(R.id.tv_setting_skin_info)).setText(getString(R.string.setting_theme_current_theme_skin_sub_3) + " " + ThemeManager.getSelectedSkin().getAuthorInfo());
	}

	/**
	 * One listener for the three rows: a row lights up while touched and acts when the touch ends.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupListeners() {
		View.OnTouchListener rowListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					if (v == mLayoutSelect) {
						startActivity(new Intent(SkinSettingActivity.this,
								SkinChooserDialog.class));
					} else if (v == mLayoutScan) {
						// A disabled row gets no touches, so the scan cannot run twice at once.
						mLayoutScan.setEnabled(false);
						new SkinScanner().execute();
					} else {
						// The same store search as the product row of AboutActivity.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Examplesoft")));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/search?q=Examplesoft")));
						}
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		};
		mLayoutSelect.setOnTouchListener(rowListener);
		mLayoutScan.setOnTouchListener(rowListener);
		mLayoutSelectOnline.setOnTouchListener(rowListener);
	}

	/**
	 * Registers every skin file under the storage paths and returns how many were new. The
	 * built-in skin is stored first when the table is empty, because ThemeManager takes id 1
	 * for it.
	 */
	class SkinScanner extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mWPProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
			if (db.getAllSkin().size() <= 0) {
				ThemeManager.importBuiltInSkin(db);
			}

			int found = 0;
			for (String path : Utils.getAllStoragePath()) {
				found += scanFolder(new File(path), db);
			}
			return found;
		}

		private int scanFolder(File folder, DataBaseAccess db) {
			int found = 0;
			File[] files = folder.listFiles();
			if (files == null) {
				return 0;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					if (!f.isHidden()) {
						found += scanFolder(f, db);
					}
				} else if (f.getName().toLowerCase(Locale.US).endsWith(".skin")) {
					// A skin is a zip whose entry skinExtraInfo.si holds its name and author. A
					// file that is not a skin is skipped.
					try {
						ZipInputStream zis = new ZipInputStream(new FileInputStream(f));
						ZipEntry ze = zis.getNextEntry();
						while (ze != null && !ze.getName().equals("skinExtraInfo.si")) {
							ze = zis.getNextEntry();
						}
						if (ze != null) {
							Element e = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(zis).getElementsByTagName("LaisimSkin").item(0);
							String name = e.getElementsByTagName("SkinName").item(0).getTextContent();
							String author = e.getElementsByTagName("AuthorName").item(0).getTextContent();
							// -1 means a skin of that name and author is already stored.
							if (db.addSkinInfo(name, author, f.getAbsolutePath(), false) != -1) {
								found++;
							}
						}
						zis.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return found;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mWPProgressBar.setVisibility(View.INVISIBLE);
			mLayoutScan.setEnabled(true);

			String found = result + " " + getString(R.string.toast_number_skin_found_plural);
			if (result == 1) {
				found = result + " " + getString(R.string.toast_number_skin_found);
			}
			new ToastMessage(getApplicationContext()).showShortMessage(found);
		}
	}
}
