/*
 * Shows the skins stored in the database as a single-choice list and applies the chosen one.
 * Tapping a row only updates the in-memory isSelected flags. Releasing OK finishes at once if
 * nothing was tapped. Otherwise it runs SkinChangedTask, which stores the choice and loads the
 * skin off the UI thread, then finishes, broadcasts player.intent.skinchanged and shows a toast.
 */
package com.jallevia.laisim.silver.dialog;

import android.content.Intent;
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
import com.jallevia.laisim.silver.adapter.SkinListDialogAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.SkinItem;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.util.List;

public class SkinChooserDialog extends BaseActivity {
	private ListView mListView;
	private List<SkinItem> mSkinList;
	/**
	 * -1 means no row was tapped in this session, so OK closes without changing anything.
	 */
	private int mSkinSelectedId = -1;
	private TextView mTvOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		setContentView(R.layout.dialog_skin_chooser);
		loadAllSkin();
		mListView = (ListView) findViewById(R.id.list_skin_dialog);
		// The adapter receives this same list, so flag changes made in setSelectedSkin appear
		// after notifyDataSetChanged.
		mListView.setAdapter(new SkinListDialogAdapter(getApplicationContext(), mSkinList));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSkinSelectedId = mSkinList.get(position).id;
				setSelectedSkin(mSkinSelectedId);
			}
		});
		mTvOk = (TextView) findViewById(R.id.tv_skin_chooser_dialog_ok);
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
					if(mSkinSelectedId != -1) {
						new SkinChangedTask().execute();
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
	 * If the query returns null or no rows, the built-in skins are imported and the query is
	 * repeated, so the first open seeds the table.
	 */
	private void loadAllSkin() {
		DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
		mSkinList = db.getAllSkin();
		if (mSkinList == null || mSkinList.size() <= 0) {
			ThemeManager.importBuiltInSkin(db);
			mSkinList = db.getAllSkin();
		}
	}

	/**
	 * Sets every other row to 0 so that only the tapped id is flagged 1, matching the single id
	 * that OK applies.
	 */
	private void setSelectedSkin(int selectedSkinId) {
		for (SkinItem skinItem : mSkinList) {
			if (selectedSkinId == skinItem.id) {
				skinItem.isSelected = 1;
			} else {
				skinItem.isSelected = 0;
			}
		}
		((SkinListDialogAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}
	
	class SkinChangedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			((WPProgressBar) findViewById(R.id.progress_skin_chooser_dialog)).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both the database write and the skin load run here, keeping them off the UI thread.
			DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
			db.setSelectedSkin(mSkinSelectedId);
			ThemeManager.loadSkin(getApplicationContext(), ThemeManager.MAIN_ACTIVYTY);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((WPProgressBar) findViewById(R.id.progress_skin_chooser_dialog)).setVisibility(View.GONE);
			finish();
			// finish() only requests closing, so the broadcast and toast below still run.
			sendBroadcast(new Intent("player.intent.skinchanged"));
			new ToastMessage(getApplicationContext()).showShortMessage(getString(R.string.toast_skin_applied));
		}
		
	}
}
