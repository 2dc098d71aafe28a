/*
 * Searches the song library as the user types and plays a chosen result through a bound
 * PlayerService. Each edit runs a LIKE query over title, album and artist, refills mResultSongList
 * in place and shows the match count. Tapping a row either plays at once using the remembered
 * choice (mPlayType 0 for the whole library, 1 for the results) or opens a toolbox overlay
 * offering both; a long press always opens the toolbox. mPlayerService stays null until the
 * asynchronous bind connects, and play actions do nothing until then. Each play saves the queue
 * and the remember setting through SavePlaylistTask.
 */
package com.jallevia.laisim.silver.activity;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.adapter.LibraryAllSongsAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private EditText mEtSearch;
	private TextSwitcher mTsSongFoundNumber;
	private ListView mListViewResult;
	private List<Song> mResultSongList;
	private LibraryAllSongsAdapter mAdapter;
	private DataBaseAccess mDatabase;
	
	/**
	 * Database id of the tapped song, later handed to playBySongId.
	 */
	private int mSongIdSelected;
	/**
	 * Position of the last tapped row, used to highlight it after playing; -1 means none.
	 */
	private int mIndex;
	private PlayerService mPlayerService;
	/**
	 * 0 plays the whole library, 1 plays the search results, -1 means no choice saved yet.
	 */
	private int mPlayType = -1;
	/**
	 * Makes onResume skip a second bind and lets onDestroy unbind only when bound.
	 */
	private boolean mIsBoundService;
	/**
	 * When true, a tap plays straight away with mPlayType instead of opening the toolbox.
	 */
	private boolean mIsRemember;
	
	private LinearLayout mLayoutToolbox;
	private boolean mIsToolBoxShowing;
	private CheckBox mChkRemember;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mIndex = -1;
		doBindService();
		mDatabase = DataBaseAccess.getInstance(getApplicationContext());
		mResultSongList = new ArrayList<Song>();
		// The list is always cleared and refilled in place, never replaced, followed by
		// notifyDataSetChanged.
		mAdapter = new LibraryAllSongsAdapter(getApplicationContext(), mResultSongList, getLayoutInflater());
		restoreSetting();
		initViews();
		setupListeners();
		mListViewResult.setAdapter(mAdapter);
	}
	
	private void initViews() {
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setBackgroundColor(getSelectedTheme().getDialogTextColor());
		// OR-ing 0xFF000000 forces full alpha, e.g. 0x80202020 becomes 0xFF202020, so the text is
		// opaque even with a translucent theme colour.
		mEtSearch.setTextColor(getSelectedTheme().getDialogBackgroundColor() | 0xFF000000);
		
		mLayoutToolbox = (LinearLayout) findViewById(R.id.layout_tool_box_search);
		mListViewResult = (ListView) findViewById(R.id.list_view_search);
		mTsSongFoundNumber = (TextSwitcher) findViewById(R.id.text_switcher_search);
		mTsSongFoundNumber.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(getApplicationContext());
				tv.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
				tv.setTextSize(15);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				tv.setLayoutParams(pa);
				return tv;
			}
		});
		mTsSongFoundNumber.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_fast));
		mTsSongFoundNumber.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_fast));
	}
	
	private void setupListeners() {
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String keyWork = mEtSearch.getText().toString();
				if (keyWork != null) {
					// An empty keyword clears the results and hides the count, which is still set
					// to 0 below.
					if (keyWork.equals("")) {
						mTsSongFoundNumber.setVisibility(View.INVISIBLE);
						mResultSongList.clear();
					} else {
						mTsSongFoundNumber.setVisibility(View.VISIBLE);
						mResultSongList.clear();
						// Escape single quotes so the keyword stays inside the SQL string literal
						String escapedKeyWork = keyWork.replace("'", "''");
						// For "ab" the fragments give where song_title like '%ab%' or song_album
						// like '%ab%' or song_artist like '%ab%' order by song_title, a substring
						// match in any of the three columns.
						mResultSongList.addAll(mDatabase.getAllSongByRawQuery("where song_title like " + "'%" + escapedKeyWork + "%'",
																			  " or song_album like " + "'%" + escapedKeyWork + "%'"
																			+ " or song_artist like " + "'%" + escapedKeyWork + "%'",
																			  "order by song_title "));
					}
					mAdapter.notifyDataSetChanged();
					mTsSongFoundNumber.setText(getString(R.string.lib_text_total_found) + " " + mResultSongList.size());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		mListViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIndex = position;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
				
				mSongIdSelected = mResultSongList.get(position).getId();
				// With remember on but mPlayType still -1, a tap neither plays nor opens the
				// toolbox.
				if (mIsRemember) {
					if (mPlayType == 0) {
						doWhenPlayAllSelected();
					} else if (mPlayType == 1) {
						doWhenPlayFilteredSelected();
					}
				} else {
					showToolbox();
				}
			}
		});

		mListViewResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mIndex = position;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
				
				mSongIdSelected = mResultSongList.get(position).getId();
				showToolbox();
				return true;
			}
		});
	}
	
	private void restoreSetting() {
		// The same file and keys that SavePlaylistTask writes.
		SharedPreferences sP = getSharedPreferences("ssn", MODE_PRIVATE);
		mIsRemember = sP.getBoolean("sir", false);
		mPlayType = sP.getInt("spt", -1);
	}
	
	private void closeToolbox() {
		// Fades from the theme alpha to 0 over 500 ms; mAnimatorEventEx then hides the layout and
		// frees its drawables.
		com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(mLayoutToolbox, 500, mAnimatorEventEx, getSelectedTheme().getTransitionAlpha(), 0.0f);
	}
	
	private void showToolbox() {
		mIsToolBoxShowing = true;
		// Views are reinflated on every show, so the listeners below always attach to fresh views.
		mLayoutToolbox.removeAllViews();
		getLayoutInflater().inflate(R.layout.tool_box_search, mLayoutToolbox, true);
		mLayoutToolbox.setVisibility(View.VISIBLE);
		com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(mLayoutToolbox, 150, null, 0.0f, ThemeManager.getSelectedTheme().getTransitionAlpha());
		
		mChkRemember = (CheckBox) findViewById(R.id.chk_box_tool_box_search_remember);
		// Shows the saved setting; its state is read back only when a play action runs
		// SavePlaylistTask.
		mChkRemember.setChecked(mIsRemember);
		
		TextView btnPlayAll = (TextView) findViewById(R.id.tv_tool_box_search_play_all);
		btnPlayAll.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
		setBackgroundColorForView(btnPlayAll);
	    btnPlayAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener handles its own press feedback: down dims the view to half alpha,
				// up restores it and acts, and returning true consumes every event.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setAlpha(v, 0.5f);
						break;
						
					case MotionEvent.ACTION_UP:
						setAlpha(v, 1);
						doWhenPlayAllSelected();
						closeToolbox();
						mIsToolBoxShowing = false;
						break;
						
					default:
						break;
				}
				return true;
			}
		});
		
	    TextView btnPlayResult = (TextView) findViewById(R.id.tv_tool_box_search_play_result);
	    btnPlayResult.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
		setBackgroundColorForView(btnPlayResult);
	    btnPlayResult.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setAlpha(v, 0.5f);
						break;
						
					case MotionEvent.ACTION_UP:
						setAlpha(v, 1);
						doWhenPlayFilteredSelected();
						closeToolbox();
						mIsToolBoxShowing = false;
						break;

					default:
						break;
				}
				return true;
			}
		});

		// A tap on the overlay outside both buttons dismisses it without playing.
		mLayoutToolbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeToolbox();
				mIsToolBoxShowing = false;
			}
		});
	}

	private void doWhenPlayAllSelected() {
		if (mPlayerService != null) {
			// The whole library replaces the queue, then playback jumps to the selected id inside
			// it.
			List<Song> allS = mDatabase.getAllSong();
			mPlayerService.setPlaylist(allS);
			mPlayerService.notifyPlaylistChanged();
			mPlayerService.playBySongId(mSongIdSelected);
			
			mPlayType = 0;
    		// Command 0 makes the task store the whole library as the saved queue.
    		new SavePlaylistTask().execute(new Integer[] { 0 });
    		mAdapter.setSelectedItem(mIndex);
        	mAdapter.notifyDataSetChanged();
		}
	}
	
	private void doWhenPlayFilteredSelected() {
		if (mPlayerService != null) {
			mPlayerService.setPlaylist(mResultSongList);
			mPlayerService.notifyPlaylistChanged();
        	mPlayerService.playBySongId(mSongIdSelected);
        	
        	mPlayType = 1;
    		// Command 1 saves the task's copy of the results, taken when it is constructed here.
    		new SavePlaylistTask().execute(new Integer[] { 1 });
    		mAdapter.setSelectedItem(mIndex);
        	mAdapter.notifyDataSetChanged();
		}
	}

	private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mPlayerService = null;
			Log.d("SerConnect", "Disconnect");
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			// The cast holds only because PlayerService hands back its LocalBinder for this
			// in-process bind.
			mPlayerService = ((PlayerService.LocalBinder) service).getService();
		}
	};

	public void doBindService() {
		bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, BIND_AUTO_CREATE);
		// Set as soon as bindService is called, before the connection arrives.
		mIsBoundService = true;
	}

	public void doUnBindService() {
		unbindService(mPlayerServiceConnection);
		mIsBoundService = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate; the flag stops a second bind there.
		if (!mIsBoundService) doBindService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsBoundService) doUnBindService();
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only dismisses an open toolbox; the next one leaves the screen.
		if (mIsToolBoxShowing) {
			closeToolbox();
			mIsToolBoxShowing = false;
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
		}
	}
	
	private Animator.AnimatorListener mAnimatorEventEx = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// After the fade-out the toolbox's drawables are released and it is hidden until
			// showToolbox reinflates it.
			unbindDrawables(mLayoutToolbox);
			mLayoutToolbox.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};
	
	private class SavePlaylistTask extends AsyncTask<Integer, Void, Void> {
		// copied on the UI thread, which refills the results as the user types
		private final List<Song> mSongs = new ArrayList<Song>(mResultSongList);

		@Override
		protected Void doInBackground(Integer... params) {
			// 0 saves the whole library; any other value saves the copied results.
			int cmd = params[0];
			// 0: saveAll
			DataBaseAccess db = DataBaseAccess.getInstance(getApplicationContext());
			
			if (cmd == 0) {
				List<Song> allS = db.getAllSong();
				db.savePlayingSong(allS);
			} else {
				db.savePlayingSong(mSongs);
			}
			
			// Resets the int "lpli" in "llssp" to -1 whenever a new queue is saved.
			SharedPreferences sP = getSharedPreferences("llssp", MODE_PRIVATE);
    		SharedPreferences.Editor ed = sP.edit();
    		ed.putInt("lpli", -1);
    		ed.commit();
    		
    		// mChkRemember stays null until the toolbox has been shown once, so plays started
    		// straight from a remembered choice before that do not rewrite the settings.
    		if (mChkRemember != null) {
    			mIsRemember = mChkRemember.isChecked();
    			SharedPreferences.Editor edit = getSharedPreferences("ssn", MODE_PRIVATE).edit();
        		edit.putBoolean("sir", mChkRemember.isChecked());
        		// The caller sets mPlayType before execute, so the saved type matches the play
        		// action just taken.
        		edit.putInt("spt", mPlayType);
        		edit.commit();
    		}
    		return null;
		}
	};
}
