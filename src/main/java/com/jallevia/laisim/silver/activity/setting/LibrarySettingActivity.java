/*
 * Builds the library settings screen, whose rows let the user open the folder and file-extension
 * dialogs, set a file size value, rescan tags, or run one of three song scans. Each row uses a
 * touch listener that highlights on press and acts on release. The full and auto scans first
 * overlay a MessageBox, and onBackPressed removes it, with the fields mMessageBox,
 * mIsMessageBoxShowing and mIsMessageBoxReady shared between them. Scans run in the FolderScanner
 * task and tag rereads in TagsUpdater; both show a progress bar, toast counts and broadcast
 * "player.intent.playlistchanged" when done. The file size is kept in the "libsn" preferences
 * under "libfs".
 */
package com.jallevia.laisim.silver.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.asynctask.SongScanner;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.FileExtensionDialog;
import com.jallevia.laisim.silver.dialog.MessageBox;
import com.jallevia.laisim.silver.dialog.ScanFolderDialog;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.view.MyViewFlipper;
import com.jallevia.laisim.silver.view.SlimProgressBar;
import com.jallevia.laisim.silver.view.SlimProgressBar.SlimProgressClicked;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * The activity owns all the views and the message box state, so the inner task classes reach its
 * fields and findViewById directly.
 */
public class LibrarySettingActivity extends BaseActivity {
	private LinearLayout mLayoutSelectFolder;
	private LinearLayout mLayoutScan;
	private LinearLayout mLayoutFullScan;
	private LinearLayout mLayoutAutoScan;
	private LinearLayout mLayoutFileExt;
	private LinearLayout mLayoutFileSize;
	private LinearLayout mLayoutRescanTags;
	private WPProgressBar mWPProgressBar;
	private MyViewFlipper mViewFileSize;
	private TextView mTvFileSize;
	private TextView mTvFileSizeVal;
	private Button mBtnOk;
	/**
	 * True from the moment a confirmation box is added until its dismiss animation ends;
	 * onBackPressed reads it to decide whether to close the box or leave the screen.
	 */
	private boolean mIsMessageBoxShowing;
	private MessageBox mMessageBox;
	/**
	 * Cleared as soon as OK or Cancel is released, so further touches on the box's buttons are
	 * swallowed until the dismiss animation ends and sets it back to true.
	 */
	private boolean mIsMessageBoxReady = true;
	/**
	 * mFileSize is the committed value shown in the row subtitle, while mTempFileSize follows the
	 * slider and is only copied over when the OK button is pressed.
	 */
	private int mFileSize = 100;
	private int mTempFileSize = 100;
	private SlimProgressBar mSlimProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_library);

		// Order matters: restoreUIFromSetting writes into views that initViews looks up, and the
		// listeners assume both are in place.
		initViews();
		restoreUIFromSetting();
		setupListeners();
	}

	private void initViews() {
		mLayoutSelectFolder = (LinearLayout) findViewById(R.id.layout_setting_lib_select_folder);
		mLayoutScan = (LinearLayout) findViewById(R.id.layout_setting_lib_scan);
		mLayoutFullScan = (LinearLayout) findViewById(R.id.layout_setting_lib_full_scan);
		mLayoutAutoScan = (LinearLayout) findViewById(R.id.layout_setting_lib_auto_scan);
		mLayoutFileExt = (LinearLayout) findViewById(R.id.layout_setting_lib_file_ext);
		mLayoutFileSize = (LinearLayout) findViewById(R.id.layout_setting_lib_file_size);
		mLayoutRescanTags = (LinearLayout) findViewById(R.id.layout_setting_lib_rescan_tags);
		mViewFileSize = (MyViewFlipper) findViewById(R.id.view_flipper_setting_lib_file_size);
		mWPProgressBar = (WPProgressBar) findViewById(R.id.wp_progress_scan_setting_lib);
		mBtnOk = (Button) findViewById(R.id.btn_ok_setting_lib_file_size_value);
		mTvFileSize = (TextView) findViewById(R.id.tv_setting_lib_file_size_sub);
		mTvFileSizeVal = (TextView) findViewById(R.id.tv_setting_lib_file_size_value);
		mSlimProgress = (SlimProgressBar) findViewById(R.id.progress_setting_lib_file_size);

		// Right-to-left is the default direction, used when the file size row flips to the slider
		// page; the OK button swaps it only for the flip back.
		mViewFileSize.setInAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.slide_right_to_left_fade_in_fast));
		mViewFileSize.setOutAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.slide_right_to_left_fade_out_fast));
	}

	private void restoreUIFromSetting() {
		// With no saved value both fields start at 100, the same as their initial values.
		mTempFileSize = getSharedPreferences("libsn", MODE_PRIVATE)
				.getInt("libfs", 100);
		mFileSize = mTempFileSize;
		mTvFileSize.setText(String.format(
				getString(R.string.setting_lib_scan_options_file_size_sub),
				mFileSize));

		// The slider runs up to 2048 and its position is the value itself, so a stored 100 places
		// the thumb at 100 of 2048.
		mSlimProgress.setMax(2048);
		mSlimProgress.setProgress(mFileSize);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupListeners() {
		// Every row listener follows one pattern: returning true on ACTION_DOWN claims the gesture
		// so that ACTION_UP reaches this listener, the highlight is drawn with a translucent
		// white, and both UP and CANCEL restore black.
		mLayoutSelectFolder.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					startActivity(new Intent(LibrarySettingActivity.this,
							ScanFolderDialog.class));
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		});

		mLayoutScan.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);

					// Disabling the row blocks a second scan from this row while one is running;
					// FolderScanner.onPostExecute enables it again.
					mLayoutScan.setEnabled(false);
					new FolderScanner(getApplicationContext(), false, 0)
							.execute();
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		});

		mLayoutFullScan.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);

					// A new box is built on each release and replaces any earlier reference; the
					// scan only starts from the box's OK button.
					mMessageBox = new MessageBox(getApplicationContext(), true);
					mMessageBox
							.setMessageContent(getString(R.string.setting_lib_message_full_scan));
					mMessageBox
							.setOkButtonOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									// While a dismiss is in progress the flag is false and the
									// touch is consumed with no effect, which keeps a second tap
									// from starting another scan or dismiss.
									if (mIsMessageBoxReady) {
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											setAlpha(v, 0.5f);
											return true;
										case MotionEvent.ACTION_UP:
											setAlpha(v, 1.0f);
											mLayoutFullScan.setEnabled(false);
											new FolderScanner(
													getApplicationContext(),
													true, 1).execute();
											// Because mIsMessageBoxShowing is true at this point,
											// onBackPressed animates the box away instead of
											// closing the activity.
											onBackPressed();
											mIsMessageBoxReady = false;
											break;
										default:
											break;
										}
										return false;
									}
									return true;
								}
							});

					mMessageBox
							.setCancelButtonOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									if (mIsMessageBoxReady) {
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											setAlpha(v, 0.5f);
											return true;
										case MotionEvent.ACTION_UP:
											setAlpha(v, 1.0f);
											mIsMessageBoxReady = false;
											onBackPressed();
											break;
										default:
											break;
										}
										return false;
									}
									return true;
								}
							});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					// The box is added over the existing layout at full size, and onBackPressed
					// later removes it from its parent.
					addContentView(mMessageBox, params);

					Animation animation = AnimationUtils.loadAnimation(
							getBaseContext(),
							R.anim.message_box_slide_top_to_bottom_fade_in);
					animation.setStartOffset(0);
					animation.setFillAfter(true);
					mMessageBox.getContent().startAnimation(animation);

					animation = AnimationUtils.loadAnimation(getBaseContext(),
							R.anim.message_box_bg_fade_in_fast);
					animation.setStartOffset(0);
					animation.setFillAfter(true);
					mMessageBox.getBackgroundLayout().startAnimation(animation);

					// Set last, once the box is attached, so onBackPressed only finds the flag
					// true when there is a box to dismiss.
					mIsMessageBoxShowing = true;
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		});

		mLayoutAutoScan.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);

					mMessageBox = new MessageBox(getApplicationContext(), true);
					mMessageBox
							.setMessageContent(getString(R.string.setting_lib_message_auto_scan));
					mMessageBox
							.setOkButtonOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									if (mIsMessageBoxReady) {
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											setAlpha(v, 0.5f);
											return true;
										case MotionEvent.ACTION_UP:
											setAlpha(v, 1.0f);
											// Deleting the saved folder list makes getSavedFolder
											// return null afterwards, so a later normal scan also
											// passes no folder list to the scanner.
											deleteFile("sf.ls");
											mLayoutAutoScan.setEnabled(false);
											new FolderScanner(
													getApplicationContext(),
													false, 2).execute();
											onBackPressed();
											mIsMessageBoxReady = false;
											break;
										default:
											break;
										}
										return false;
									}
									return true;
								}
							});

					mMessageBox
							.setCancelButtonOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									if (mIsMessageBoxReady) {
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											setAlpha(v, 0.5f);
											return true;
										case MotionEvent.ACTION_UP:
											setAlpha(v, 1.0f);
											mIsMessageBoxReady = false;
											onBackPressed();
											break;
										default:
											break;
										}
										return false;
									}
									return true;
								}
							});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					addContentView(mMessageBox, params);

					Animation animation = AnimationUtils.loadAnimation(
							getBaseContext(),
							R.anim.message_box_slide_top_to_bottom_fade_in);
					animation.setStartOffset(0);
					mMessageBox.getContent().startAnimation(animation);

					animation = AnimationUtils.loadAnimation(getBaseContext(),
							R.anim.fade_in_fast);
					animation.setStartOffset(0);
					mMessageBox.getBackgroundLayout().startAnimation(animation);

					mIsMessageBoxShowing = true;
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		});

		mLayoutFileExt.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					startActivity(new Intent(LibrarySettingActivity.this,
							FileExtensionDialog.class));
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}

				return false;
			}
		});

		mLayoutFileSize.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					// Shows the pending value rather than the committed one, so a slider change
					// left unconfirmed reappears the next time the row is opened.
					mTvFileSizeVal.setText(mTempFileSize + " KB");
					mViewFileSize.setDisplayedChild(1);
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}

				return false;
			}
		});

		// A slider click updates only the pending value and its label; nothing is saved until OK
		// is pressed.
		mSlimProgress.setOnSlimClicked(new SlimProgressClicked() {

			@Override
			public void onClick(int newProgress) {
				mTempFileSize = newProgress;
				mTvFileSizeVal.setText(mTempFileSize + " KB");
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Copying the pending value commits it: the subtitle, the stored preference and
				// later restores all use mFileSize.
				mFileSize = mTempFileSize;

				mTvFileSize.setText(String.format(
						getString(R.string.setting_lib_scan_options_file_size_sub),
						mFileSize));

				SharedPreferences sp = getSharedPreferences(
						"libsn", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("libfs", mFileSize);
				// commit writes the preference synchronously, so restoreUIFromSetting will read
				// the new value.
				editor.commit();

				// The left-to-right animations are set only for this flip back to page 0, then the
				// right-to-left ones are put back so the next opening of the slider slides the
				// same way as the first.
				mViewFileSize.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.slide_left_to_right_fade_in_fast));
				mViewFileSize.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.slide_left_to_right_fade_out_fast));
				mViewFileSize.setDisplayedChild(0);

				mViewFileSize.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.slide_right_to_left_fade_in_fast));
				mViewFileSize.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.slide_right_to_left_fade_out_fast));
			}
		});

		mLayoutRescanTags.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.argb(80, 255, 255, 255));
					return true;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					// A new task is started on each release; this row is not disabled while the
					// task runs.
					new TagsUpdater().execute();
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					return true;
				default:
					break;
				}
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// When a confirmation box is up, back dismisses only the box, and the activity stays open.
		if (mIsMessageBoxShowing) {
			Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.message_box_slide_bottom_to_top_fade_out);
			animation.setStartOffset(0);
			animation.setFillAfter(true);
			mMessageBox.getContent().startAnimation(animation);
			// Hiding the content right after starting its fill-after animation keeps it from
			// showing again once the animation ends.
			mMessageBox.getContent().setVisibility(View.INVISIBLE);

			animation = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.message_box_bg_fade_out_fast);
			animation.setStartOffset(0);
			animation.setFillAfter(true);
			mMessageBox.getBackgroundLayout().startAnimation(animation);
			// Making the background unclickable stops it from catching touches during the
			// fade-out.
			mMessageBox.getBackgroundLayout().setClickable(false);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				// Removal waits for the background fade to finish so the box is not torn down
				// mid-animation; the reset flags then let the next box open and accept touches.
				@Override
				public void onAnimationEnd(Animation arg0) {
					((ViewManager) mMessageBox.getParent())
							.removeView(mMessageBox);

					mMessageBox = null;
					mIsMessageBoxShowing = false;
					mIsMessageBoxReady = true;
				}
			});
		} else {
			// Without a box showing, back behaves as normal and leaves the screen.
			super.onBackPressed();
		}
	}

	/**
	 * Runs a song scan selected by mCommand: 0 scans the saved folders, 1 is the full scan
	 * (isFullScan true) and 2 is the auto scan; the command also chooses which progress bar and
	 * row onPostExecute restores.
	 */
	class FolderScanner extends SongScanner {
		private int mCommand;

		public FolderScanner(Context c, boolean isFullScan, int cmd) {
			super(c, isFullScan);
			mCommand = cmd;
		}

		@Override
		protected void onPreExecute() {
			// Each command has its own progress bar; any value other than 0 or 1 uses the auto
			// scan bar.
			if (mCommand == 0) {
				mWPProgressBar.setVisibility(View.VISIBLE);
			} else if (mCommand == 1) {
				((WPProgressBar) findViewById(R.id.wp_progress_full_scan_setting_lib))
						.setVisibility(View.VISIBLE);
			} else {
				((WPProgressBar) findViewById(R.id.wp_progress_auto_scan_setting_lib))
						.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Builds the folder array for the base scan, then writes two fixed values to the "llssp"
		 * preferences after the scan, whatever the command.
		 */
		@Override
		protected Integer[] doInBackground(String[]... params) {
			String[] folders = null;
			Integer[] songFound = null;
			switch (mCommand) {
			case 0:
				// A saved list of, say, three paths becomes a three-element array in the same
				// order; a missing, unreadable or empty list leaves folders null.
				List<String> savedFolder = getSavedFolder();
				if (savedFolder != null && savedFolder.size() > 0) {
					folders = new String[savedFolder.size()];
					for (int i = 0; i < folders.length; i++) {
						folders[i] = savedFolder.get(i);
					}
				}

				// folders stays null when no folder list was saved or the saved list is empty.
				songFound = super.doInBackground(folders);
				break;

			// Full scan and auto scan both hand null folders to the base scan; only the isFullScan
			// flag given to the constructor differs between them.
			case 1:
				// Full Scan

				songFound = super.doInBackground(folders);
				break;

			case 2:
				// Auto Scan

				songFound = super.doInBackground(folders);
				break;

			default:
				break;
			}

			// These values are written after every scan, including when the scan found nothing.
			SharedPreferences sP = getSharedPreferences(
					"llssp", MODE_PRIVATE);
			SharedPreferences.Editor ed = sP.edit();
			ed.putInt("lpli", 2);
			ed.putInt("lpsi", 0);
			ed.commit();

			return songFound;
		}

		/**
		 * Reads the folder list that was stored as a serialized List of String in the private file
		 * "sf.ls".
		 */
		@SuppressWarnings("unchecked")
		private List<String> getSavedFolder() {
			try {
				FileInputStream fis = openFileInput("sf.ls");
				ObjectInputStream ois = new ObjectInputStream(fis);
				List<String> list = (List<String>) ois.readObject();
				ois.close();
				fis.close();

				return list;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Any failure to open, read or deserialize the file ends here, so callers see null and
			// not an exception.
			return null;
		}

		/**
		 * Runs on the UI thread: hides the bar shown in onPreExecute and enables the row again,
		 * then reports counts from the scanner's result array.
		 */
		@Override
		protected void onPostExecute(Integer[] result) {
			if (mCommand == 0) {
				mWPProgressBar.setVisibility(View.INVISIBLE);
				mLayoutScan.setEnabled(true);
			} else if (mCommand == 1) {
				((WPProgressBar) findViewById(R.id.wp_progress_full_scan_setting_lib))
						.setVisibility(View.INVISIBLE);
				mLayoutFullScan.setEnabled(true);
			} else {
				((WPProgressBar) findViewById(R.id.wp_progress_auto_scan_setting_lib))
						.setVisibility(View.INVISIBLE);
				mLayoutAutoScan.setEnabled(true);
			}

			// result[0] is taken as the number of songs scanned and result[1] as the number of new
			// songs, so the result needs at least two entries.
			int songScaned = result[0];
			String songScanedStr = songScaned + " "
					+ getString(R.string.toast_song_scanned_plural);

			// The singular string is used only for exactly one; zero and every other count use the
			// plural, so 1 scanned and 3 added gives "1" plus the singular scanned text, a
			// newline, then "3" plus the plural new-song text.
			if (songScaned == 1) {
				songScanedStr = songScaned + " "
						+ getString(R.string.toast_song_scanned);
			}

			int songAdded = result[1];
			String songAddedStr = songAdded + " "
					+ getString(R.string.toast_new_song_plural);

			if (songAdded == 1) {
				songAddedStr = songAdded + " "
						+ getString(R.string.toast_new_song);
			}

			new ToastMessage(getApplicationContext())
					.showShortMessage(songScanedStr + "\n" + songAddedStr);

			// The playlist-changed broadcast goes out after every scan, but only the full scan
			// adds the extra flag.
			Intent i = new Intent("player.intent.playlistchanged");
			if (mCommand == 1) {
				i.putExtra("com.jallevia.laisim.spc", true);
			}
			sendBroadcast(i);
		}
	}

	/**
	 * Rereads the tag information of every song in the database and writes each one back, then
	 * reports how many songs were handled.
	 */
	class TagsUpdater extends AsyncTask<Void, Void, Void> {
		int totalSongCount = 0;
		int tagUpdatedCount = 0;

		@Override
		protected void onPreExecute() {
			((WPProgressBar) findViewById(R.id.wp_progress_scan_setting_lib_rescan_tags))
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = DataBaseAccess
					.getInstance(getApplicationContext());
			// The database is accessed here on the background thread, one update per song.
			List<Song> li = db.getAllSong();

			// With a null or empty list nothing is updated and the toast reports 0 in the plural
			// form.
			if (li != null && li.size() >= 1) {
				totalSongCount = li.size();
				for (Song s : li) {
					s.updateSongInfo(getApplicationContext());
					db.updateSong(s);
					tagUpdatedCount++;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((WPProgressBar) findViewById(R.id.wp_progress_scan_setting_lib_rescan_tags))
					.setVisibility(View.INVISIBLE);

			// Follows the same singular-for-exactly-one rule as the scanner toast, using the total
			// number of songs in the list.
			String songScanedStr = totalSongCount + " "
					+ getString(R.string.toast_song_scanned_plural);

			if (totalSongCount == 1) {
				songScanedStr = totalSongCount + " "
						+ getString(R.string.toast_song_scanned);
			}

			// Unlike the scans, this task always adds the extra flag, since it may have changed
			// every song's information.
			Intent i = new Intent("player.intent.playlistchanged");
			i.putExtra("com.jallevia.laisim.spc", true);
			sendBroadcast(i);

			// The toast is only shown while an application context is available; the broadcast
			// above has already been sent either way.
			if (getApplicationContext() != null) {
				new ToastMessage(getApplicationContext())
						.showShortMessage(songScanedStr + "\n");
			}
		}
	}

}
