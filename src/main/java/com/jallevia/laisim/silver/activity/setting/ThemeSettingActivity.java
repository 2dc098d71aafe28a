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
import com.jallevia.laisim.silver.dialog.ThemeChooserDialog;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Shows the selected theme and has three touchable rows: choose a stored theme, scan the storage
 * for theme files (*.lst) and search the store for more.
 */
public class ThemeSettingActivity extends BaseActivity {
	private LinearLayout mLayoutScan;
	private LinearLayout mLayoutSelect;
	private LinearLayout mLayoutSelectOnline;
	private WPProgressBar mWPProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_theme);

		mLayoutScan = (LinearLayout) findViewById(R.id.layout_setting_theme_scan);
		mLayoutSelect = (LinearLayout) findViewById(R.id.layout_setting_theme_select_theme);
		mLayoutSelectOnline = (LinearLayout) findViewById(R.id.layout_setting_theme_select_theme_online);
		mWPProgressBar = (WPProgressBar) findViewById(R.id.wp_progress_theme_scan);
		setupListeners();
	}

	/**
	 * The chooser changes the selected theme and finishes back here, so the details are read
	 * again on every return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.tv_setting_theme_name)).setText(getString(R.string.setting_theme_current_theme_skin_sub_1) + " " + ThemeManager.getSelectedTheme().getThemeName());
		((TextView) findViewById(R.id.tv_setting_theme_author)).setText(getString(R.string.setting_theme_current_theme_skin_sub_2) + " " + ThemeManager.getSelectedTheme().getAuthorName());
		((TextView) findViewById(R.id.tv_setting_theme_info)).setText(getString(R.string.setting_theme_current_theme_skin_sub_3) + " " + ThemeManager.getSelectedTheme().getAuthorInfo());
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
						startActivity(new Intent(ThemeSettingActivity.this,
								ThemeChooserDialog.class));
					} else if (v == mLayoutScan) {
						// A disabled row gets no touches, so the scan cannot run twice at once.
						mLayoutScan.setEnabled(false);
						new ThemeScanner().execute();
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
	 * Registers every theme file under the storage paths and returns how many were new. The
	 * built-in themes are stored first when the table is empty, because ThemeManager takes ids
	 * 1 to 5 for them.
	 */
	class ThemeScanner extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mWPProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
			if (db.getAllTheme().size() <= 0) {
				ThemeManager.importBuiltInTheme(db);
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
				} else if (f.getName().toLowerCase(Locale.US).endsWith(".lst")) {
					// A file that is not a theme is skipped.
					try {
						Element e = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(f).getElementsByTagName("LaisimTheme").item(0);
						String name = e.getElementsByTagName("ThemeName").item(0).getTextContent();
						String author = e.getElementsByTagName("AuthorName").item(0).getTextContent();
						// -1 means a theme of that name and author is already stored.
						if (db.addThemeInfo(name, author, f.getAbsolutePath(), false) != -1) {
							found++;
						}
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

			String found = result + " " + getString(R.string.toast_number_theme_found_plural);
			if (result == 1) {
				found = result + " " + getString(R.string.toast_number_theme_found);
			}
			new ToastMessage(getApplicationContext()).showShortMessage(found);
		}
	}
}
