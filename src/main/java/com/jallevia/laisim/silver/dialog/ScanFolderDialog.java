/*
 * Lets the user choose storage roots and their first-level subfolders to save, shown as an
 * expandable list. Groups are storage paths and children are each path's directories.
 * FolderScanner first reads the saved path list from the private file sf.ls. It then builds
 * mGroupItems and mChildItems on a background thread, marking each item whose exact absolute path
 * is saved, and only afterwards does onPostExecute attach the adapter and enable OK. Group and
 * child taps keep mSavedFolder in step with each item's isSelected flag, and releasing OK
 * serializes mSavedFolder back to sf.ls and closes the activity.
 */
package com.jallevia.laisim.silver.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.adapter.ScanFolderExpandableListAdapter;
import com.jallevia.laisim.silver.entity.FolderItem;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanFolderDialog extends BaseActivity implements
		ScanFolderExpandableListAdapter.onSavedFolderChangedListerner {
	private List<FolderItem> mGroupItems;
	/**
	 * Keyed by the group's folderName; a group whose path lists no subdirectories gets no entry,
	 * so lookups here can return null.
	 */
	private HashMap<String, List<FolderItem>> mChildItems;
	private ExpandableListView mExpandalbeListView;
	private ScanFolderExpandableListAdapter mAdapter;
	/**
	 * Paths chosen for saving; null until FolderScanner's background step loads the stored list or
	 * creates an empty one.
	 */
	private List<String> mSavedFolder;
	private TextView mTvOk;
	private WPProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.black)));
		setContentView(R.layout.dialog_scan_folder);

		mGroupItems = new ArrayList<FolderItem>();
		mChildItems = new HashMap<String, List<FolderItem>>();
		mAdapter = new ScanFolderExpandableListAdapter(
				getApplicationContext(), mGroupItems, mChildItems);
		mAdapter.setOnSavedFolderGroupChangedListener(this);

		mTvOk = (TextView) findViewById(R.id.tv_scan_folder_dialog_ok);
		// Enabled in onPostExecute, once the lists and mSavedFolder have been built.
		mTvOk.setEnabled(false);
		mTvOk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					for (String string : mSavedFolder) {
						Log.e("Saved:", string);
					}
					// The list is written before finish(); ACTION_UP then falls through to default
					// and the handler returns false.
					saveFolder();
					finish();
				default:
					break;
				}
				return false;
			}
		});
		mProgress = (WPProgressBar) findViewById(R.id.progress_scan_folder_dialog);
		mExpandalbeListView = (ExpandableListView) findViewById(R.id.expand_list_scan_folder_dialog);
		mExpandalbeListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so a saved group cannot be expanded,
						// while an unsaved group expands and collapses as usual.
						return mGroupItems.get(groupPosition).isSelected;
					}
				});

		mExpandalbeListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Children are looked up by the group's path, the same key FolderScanner
						// used when filling mChildItems.
						List<FolderItem> items = mChildItems
								.get(mGroupItems.get(groupPosition).folderName);
						FolderItem item = items.get(childPosition);
						// Flag and list change together so they stay matching; add is only reached
						// when the flag was false, which keeps duplicates out.
						if (item.isSelected) {
							item.isSelected = false;
							mSavedFolder.remove(item.folderName);
						} else {
							item.isSelected = true;
							mSavedFolder.add(item.folderName);
						}
						mAdapter.notifyDataSetChanged();
						return false;
					}
				});

		new FolderScanner().execute(new String[] { Environment.getExternalStorageDirectory().getParent() });
	}

	/**
	 * Writes the whole mSavedFolder list to the app-private file sf.ls with Java serialization, in
	 * the form getSavedFolder reads back. MODE_PRIVATE replaces earlier contents. I/O errors are
	 * only printed, and the caller finishes the activity either way.
	 */
	private void saveFolder() {
		FileOutputStream fos;
		try {
			fos = openFileOutput("sf.ls", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mSavedFolder);
			oos.flush();
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saving a group replaces its saved children with the group path. Children keep their
	 * isSelected flag, so unsaving the group can re-expand it to show them and save them again.
	 */
	@Override
	public void onGroupFolderChanged(int groupIndex, boolean isSelect) {
		if (isSelect) {
			// The contains check keeps the group path from being listed twice if the group is
			// saved again.
			if (!mSavedFolder.contains(mGroupItems.get(groupIndex).folderName)) {
				mSavedFolder.add(mGroupItems.get(groupIndex).folderName);
				removeChildInGroup(groupIndex);
			}
			// Collapse here because, once isSelected is true, the group-click listener no longer
			// lets the user toggle this group.
			mExpandalbeListView.collapseGroup(groupIndex);
			mGroupItems.get(groupIndex).isSelected = true;
		} else {
			mSavedFolder.remove(mGroupItems.get(groupIndex).folderName);
			mGroupItems.get(groupIndex).isSelected = false;
			updateIfChildInGroup(groupIndex);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Expands the group if at least one child is still flagged as selected, and keeps each such
	 * child in the saved list.
	 */
	private void updateIfChildInGroup(int groupIndex) {
		List<FolderItem> items = mChildItems.get(mGroupItems.get(groupIndex).folderName);
		// Null when the group's path had no subdirectories or could not be listed.
		if (items != null) {
			for (FolderItem folderItem : items) {
				if (folderItem.isSelected) {
					// Also called after loading, so groups that hold saved children open already
					// expanded. For example, with only /x/Music saved, group /x is expanded and
					// the check below leaves the list unchanged.
					mExpandalbeListView.expandGroup(groupIndex);
					if (!mSavedFolder.contains(folderItem.folderName)) {
						mSavedFolder.add(folderItem.folderName);
					}
				}
			}
		}
	}

	/**
	 * Drops every flagged child of the group from mSavedFolder but leaves their flags set, so
	 * updateIfChildInGroup can restore them later.
	 */
	private void removeChildInGroup(int groupIndex) {
		List<FolderItem> items = mChildItems.get(mGroupItems.get(groupIndex).folderName);
		if (items != null) {
			for (FolderItem folderItem : items) {
				if (folderItem.isSelected) {
					mSavedFolder.remove(folderItem.folderName);
				}
			}
		}
	}

	/**
	 * onPreExecute shows the spinner, doInBackground fills the shared lists, and onPostExecute
	 * binds them on the UI thread.
	 */
	class FolderScanner extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			String[] paths = Utils.getAllStoragePath();
			// With no storage paths, nothing is read, mSavedFolder stays null and the list stays
			// empty.
			if (paths != null && paths.length > 0) {
				getSavedFolder();
				// getSavedFolder leaves the field null when sf.ls is missing or unreadable, as on
				// the first run.
				if (mSavedFolder == null) {
					mSavedFolder = new ArrayList<String>();
				}
				for (int i = 0; i < paths.length; i++) {
					FolderItem item = new FolderItem();
					item.folderName = paths[i];
					// Matching uses the exact path string, so a group shows as saved only if its
					// root path itself was stored.
					if (mSavedFolder.contains(item.folderName)) {
						item.isSelected = true;
					}
					mGroupItems.add(item);

					File file = new File(paths[i]);
					// Only directories become children, and only one level deep. listFiles returns
					// null for an unreadable path, which, like an empty folder, leaves the group
					// without a map entry.
					File[] childs = file.listFiles(new FileFilter() {

						@Override
						public boolean accept(File pathname) {
							if (pathname.isDirectory()) {
								return true;
							}
							return false;
						}
					});
					if (childs != null && childs.length > 0) {
						List<FolderItem> childItems = new ArrayList<FolderItem>();
						for (int j = 0; j < childs.length; j++) {
							FolderItem childItem = new FolderItem();
							childItem.folderName = childs[j].getAbsolutePath();
							if(mSavedFolder.contains(childItem.folderName)) {
								childItem.isSelected = true;
							}
							childItems.add(childItem);
						}
						// Keyed by the same raw path that is stored as the group's folderName.
						mChildItems.put(paths[i], childItems);
					}
				}
			}
			return null;
		}

		private void getSavedFolder() {
			// Try-with-resources closes both streams even when reading fails.
			try (FileInputStream fis = openFileInput("sf.ls");
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				mSavedFolder = (List<String>) ois.readObject();
				if (mSavedFolder == null) {
					mSavedFolder = new ArrayList<String>();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is attached only now, after the background thread has finished changing
			// the lists it reads.
			mExpandalbeListView.setAdapter(mAdapter);
			mProgress.setVisibility(View.INVISIBLE);
			mTvOk.setEnabled(true);
			// Expands groups that contain saved children and re-adds any of those children missing
			// from mSavedFolder.
			for (int i = 0; i < mGroupItems.size(); i++) {
				updateIfChildInGroup(i);
			}
		}

	}
}
