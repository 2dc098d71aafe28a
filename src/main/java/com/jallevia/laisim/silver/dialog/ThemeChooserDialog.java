/*
 * Shows the themes stored in the database as a single-choice list and applies the chosen one.
 * Tapping a row only updates the in-memory isSelected flags. Releasing OK finishes at once if
 * nothing was tapped. Otherwise it runs ThemeChangedTask, which stores the choice and reloads the
 * theme off the UI thread, then finishes and shows a toast, without the broadcast the skin dialog
 * sends.
 */
package com.jallevia.laisim.silver.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.adapter.ThemeListDialogAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.ThemeItem;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.util.List;

public class ThemeChooserDialog extends BaseActivity {
	private List<ThemeItem> mThemeList;
	private ListView mListView;
	/**
	 * -1 means no row was tapped in this session, so OK closes without touching the database.
	 */
	private int mThemeSelectedId = -1;
	private TextView mTvOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		setContentView(R.layout.dialog_theme_chooser);
		
		loadAllTheme();		
		mListView = (ListView) findViewById(R.id.list_theme_dialog);
		// The adapter receives this same list, so flag changes made in setSelectedTheme appear
		// after notifyDataSetChanged.
		mListView.setAdapter(new ThemeListDialogAdapter(
				getApplicationContext(), mThemeList));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mThemeSelectedId = mThemeList.get(position).id;
				setSelectedTheme(mThemeSelectedId);
				mThemeList.get(position).isSelected = 1;
			}
		});
		mTvOk = (TextView) findViewById(R.id.tv_theme_chooser_dialog_ok);
		mTvOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touch = false;
				switch (event.getAction()) {
				// Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
				case MotionEvent.ACTION_DOWN:
					setAlpha(mTvOk, 0.5f);
					touch = true;
					break;
				case MotionEvent.ACTION_UP:
					setAlpha(mTvOk, 1f);					
					if(mThemeSelectedId != -1) {
						new ThemeChangedTask().execute();
					} else {
						finish();
					}
					touch= true;
					break;
				default:
					break;
				}
				
				return touch;
			}
		});
	}
	
	/**
	 * If the query returns null or no rows, the built-in themes are imported and the query is
	 * repeated, so the first open seeds the table.
	 */
	private void loadAllTheme() {
		DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
		mThemeList = db.getAllTheme();
		if (mThemeList == null || mThemeList.size() <= 0) {
			ThemeManager.importBuiltInTheme(db);
			mThemeList = db.getAllTheme();
		}
	}
	
	/**
	 * Sets every other row to 0 so that only the chosen id is flagged 1 before the list is
	 * redrawn.
	 */
	private void setSelectedTheme(int themeId) {
		for (ThemeItem themeItem : mThemeList) {
			if (themeId == themeItem.id) {
				themeItem.isSelected = 1;
			} else {
				themeItem.isSelected = 0;
			}
		}
		((ThemeListDialogAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}
	
	class ThemeChangedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			((WPProgressBar) findViewById(R.id.progress_theme_chooser_dialog)).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The database write and the theme load run here, keeping them off the UI thread.
			DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
			db.setSelectedTheme(mThemeSelectedId);
			ThemeManager.loadTheme(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((WPProgressBar) findViewById(R.id.progress_theme_chooser_dialog)).setVisibility(View.GONE);
			// finish() only requests closing, so the toast below is still shown.
			finish();
			new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_theme_applied));
		}
		
	}

}
