/*
 * Runs the player's main screen. It binds to PlayerService and copies the current song, progress,
 * shuffle and repeat state into the header, the footer and a three-page ViewPager. It also sends
 * button presses back to the service. onCreate builds views, listeners, fields and pager in that
 * order. onStart and onResume bind the service, and onResume registers three broadcast receivers
 * that onPause unregisters. Most refreshes go through updateUI, which reads the service and starts
 * AlbumArtExtracter, BackgroundBlurer and LyricsLoader tasks whose results land in the fragments
 * and the background layout. Many handlers dereference mPlayerService, so they assume
 * onServiceConnected has already run.
 */
package com.jallevia.laisim.silver.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.adapter.MainPagerAdapter;
import com.jallevia.laisim.silver.asynctask.AlbumArtGettingTask;
import com.jallevia.laisim.silver.audioeffect.AudioEffectManager;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.MessageBox;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.service.PlayerService.RepeatMode;
import com.jallevia.laisim.silver.theme.Skin;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.LaisimBaseAnimation;
import com.jallevia.laisim.silver.view.MainAlbumArtFragment;
import com.jallevia.laisim.silver.view.MainLyricsFragment;
import com.jallevia.laisim.silver.view.MainSongListFragment;
import com.jallevia.laisim.silver.view.SlimProgressBar;
import com.jallevia.laisim.silver.view.SlimProgressBar.SlimProgressClicked;
import com.jallevia.laisim.silver.view.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main Activity
 * Main UI
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity
implements GestureDetector.OnGestureListener {

	//the index of current song
	private int mCurrentSongIndex = -1;//default is -1

	//indicate it's need to be updated or not
	private boolean mNeedToUpdateUI=true;

	//service bound or not
	private boolean mIsBoundService;

	//the ui viewpager (sub fragment)
	private ViewPager mMainPager;

	//tool box
	private Toolbox mToolbox;

	//message box
	private MessageBox mMessageBox;

	//the main layout background
	private LinearLayout mLinearlayoutMainBg, mLayoutMainHeaderContent;

	//The player service
	private PlayerService mPlayerService;

	//All songs should be add to playlist
	private Playlist mPlaylist;

	//all ui elements
	private TextSwitcher mTextSwitcherCurrentIndex;
	private TextView mTvCurrentDuration,mTvDuration, mTvTotalSong, mTvSongExtras;
	private TextView mTvShortcut, mTvArtist, mTvSongTitle;
	private ImageView mImgViewFavorite;
	/**
	 * Its max is set to the current song's duration by updateUI, and its progress is moved by the
	 * played-time broadcast, so clicks on it report a position in the same units that playTo
	 * receives.
	 */
	private SlimProgressBar mSlimProgress;
	/**
	 * Each of these buttons shows a skin drawable swapped by setDrawableForView, not a fixed
	 * image, so every state change (pressed, on, off, play, pause) must set the matching skin
	 * drawable again.
	 */
	private Button mBtnPlay, mBtnNext, mBtnPrevious, mBtnShuffle, mBtnRepeat, mBtnEq, mBtnBassboost;

	//gesture detector
	private GestureDetectorCompat mGesture;

	//fragments
	private List<Fragment> mFragmentList;

	//tips layout
	private LinearLayout mLayoutTips;
	//toast
	private ToastMessage mToast;

	//check if current page is lyrics page
	private boolean mIsMainPagerLyrics;

	//the current album art
	private Bitmap mAlbumArtBitmap;

	//should update lyrics
	private boolean mShouldUpdateLyrics;

	//theme
	private Theme mTheme;
	//skin
	private Skin mSkin;

	//message box is showing or not
	private boolean mIsMessageBoxShowing;

	//bg change effect
	private boolean mShouldChangeBg;

	//top button is ready or not
	boolean mBtnHeaderReady=true;

	//animation
	private LaisimBaseAnimation mLaisimMainAnimation;
	//need to change album art
	private boolean mIsNeedChangedAlbumArt;

	//should be display the album art
	private boolean mIsDisplayAlbumArt;

	//show notification when finish
	private boolean mShouldDisplayNotification;

	//check if current action is long press action or not
	private boolean mIsLongClickAction;

	//check if click or long click eq / bass
	private boolean mIsLongTouchEq, mIsLongTouchBass;

	//need to blur bitmap
	private boolean mIsNeedToBlur;

	/**
	 * The alarm button of the extras toolbox sets this true when the flipper moves to child 1.
	 * onBackPressed reads it to return to child 0 instead of closing, and the alarm OK button
	 * clears it.
	 */
	private boolean mIsSubToolboxShowing;

	//database
	private DataBaseAccess mDatabase;
	//intent data
	public static final String INTENT_DATA_MAIN_EDIT_TAGS_SONG_ID="main.edittags.songid";
	/**
	 * Extras key under which goToDetail passes the chosen song's id to SongDetailsActivity. The
	 * edit-tags key above is used both for sending the id and for reading it back in
	 * onActivityResult.
	 */
	public static final String INTENT_DATA_MAIN_VIEW_DETAILS_SONG_ID="main.details.songid";

	/**
	 * Receives the bound PlayerService. The local playlist, the list page and, when requested,
	 * notification and widget are synced from it as soon as the connection arrives.
	 */
	private ServiceConnection mPlayerServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPlayerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		    // The cast to PlayerService.LocalBinder assumes the service runs in this process and
		    // returns that binder type.
		    mPlayerService = ((PlayerService.LocalBinder)service).getService();
		    // The service's list is adopted only while the local playlist is empty, so a list
		    // already taken over in onActivityResult is not replaced on a later reconnect.
		    if(mPlaylist.getCount()<=0)
		    {
		    	mPlaylist.setSongList(mPlayerService.getSongList());
		    }
		    // onStart sets this true and onActivityResult may clear it again, so the full push of
		    // song info, notification and widget happens on a fresh start or after a cancelled
		    // sub-activity.
		    if(mNeedToUpdateUI)
		    {
		    	mPlayerService.sendBroadCastSongInfoData();
		    	mPlayerService.notifySkinReleased(false);
				// Remembers whether playback was running at connect time. onDestroy reads it to
				// decide between showing the notification and only updating the widget.
				mShouldDisplayNotification=mPlayerService.isPlaying();
				if(mPlayerService.isPlaying())
				{
					mPlayerService.displayNotification(mPlayerService.isPlaying());
				}
				mPlayerService.updateWidget(mPlayerService.isPlaying());
		    }
		  //update list
			if(mFragmentList.size()>0)
			{
				((MainSongListFragment)mFragmentList.get(0)).updateAdapter();
			}
		}
	};

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The flag is set at once, before
	 * the asynchronous connection arrives, so onStart and onResume do not bind a second time.
	 */
	public void doBindService() {
	    bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	    mIsBoundService = true;
	}

	/**
	 * unbindService does not invoke onServiceDisconnected, so mPlayerService keeps its reference
	 * after this call; only the flag records the unbound state.
	 */
	public void doUnBindService() {
	    unbindService(mPlayerServiceConnection);
	    mIsBoundService = false;
	}

	/**
	 * Returns null until onServiceConnected has run and after onServiceDisconnected.
	 */
	public PlayerService getPlayerService()
	{
		return mPlayerService;
	}

	//get launch time
	private int getLaunchTime(){
		// Reads the int under launchtime from the private preference file lssp, or 0 when absent.
		// onCreate shows the tips while the value is 0 or 1.
		SharedPreferences preference=getSharedPreferences("lssp", Context.MODE_PRIVATE);
		return preference.getInt("launchtime", 0);
	}

	//show tips
	private void showTips(){
		// The tips layout is inflated into layout_tips with attachToRoot true and faded from alpha
		// 0 to 0.8 over 350 ms.
		mLayoutTips=(LinearLayout)findViewById(R.id.layout_tips);
		getLayoutInflater().inflate(R.layout.tips_main, mLayoutTips,true);
		mLayoutTips.setVisibility(View.VISIBLE);
		com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(mLayoutTips, 350, null, 0.0F, 0.8F);
		// The close button can be found through the activity because the inflated tips are already
		// attached to the window's view tree.
		Button btnClose=(Button)findViewById(R.id.btn_tips_close);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeTips();

			}
		});
	}

	//close tips
	private void closeTips(){
		// Fades the tips from 0.8 back to 0 over 500 ms. mAnimatorTip then unbinds their drawables
		// and hides the layout when the fade ends.
		com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(mLayoutTips, 500, mAnimatorTip, 0.8F, 0.0F);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is finished when the skin from getSelectedSkin is missing, has no bass-off
		// drawable, or that drawable's bitmap has been recycled, and an error toast is shown.
		if(getSelectedSkin()==null||getSelectedSkin().getBassBtnOff()==null||((BitmapDrawable)getSelectedSkin().getBassBtnOff()).getBitmap().isRecycled())
		{
			finish();
			Toast.makeText(getApplicationContext(), getString(R.string.toast_laisim_error), Toast.LENGTH_LONG).show();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//load theme and skin
		mTheme=ThemeManager.getSelectedTheme();
		mSkin=ThemeManager.getSelectedSkin();
		// Only the theme is reloaded when absent; mSkin keeps whatever ThemeManager returned
		// before loadTheme.
		if(mTheme==null)
		{
			ThemeManager.loadTheme(getApplicationContext());
			mTheme=ThemeManager.getSelectedTheme();
		}
		// Tips appear only while the stored launch count is at most 1.
		if(getLaunchTime()<=1)
		{
			showTips();
		}
		// initViews must run first because setupListeners attaches to the views it finds.
		// initPager relies on mFragmentList from initVars, and isAlbumArt is read before the first
		// album-art extraction.
		initViews();
		setupListeners();
		initVars();
		mIsDisplayAlbumArt=isAlbumArt();
		initPager();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean isCalled;
		// MENU opens the main toolbox and BACK is routed through onBackPressed. Both are reported
		// as consumed; other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			showToolbox();
			isCalled=true;
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			isCalled=true;
		}
		else
		{
			isCalled= super.onKeyDown(keyCode, event);
		}
		return isCalled;
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    // Rebinds after onStop unbound the service. Setting mNeedToUpdateUI makes the next
	    // onServiceConnected push a full refresh.
	    if(!mIsBoundService)
	    {
	    	doBindService();
	    }
	    mNeedToUpdateUI=true;
	}
	//init the views
	private void initViews()
	{
		mMainPager=(ViewPager)findViewById(R.id.pager_main);
		mLinearlayoutMainBg=(LinearLayout)findViewById(R.id.layout_bg);
		mLayoutMainHeaderContent=(LinearLayout)findViewById(R.id.layout_main_header_content);
		mLaisimMainAnimation=(LaisimBaseAnimation)findViewById(R.id.laisim_main_animation);
		mToolbox=(Toolbox)findViewById(R.id.layout_tool_box);
		mSlimProgress=(SlimProgressBar)findViewById(R.id.progress_and_play);
		mBtnPlay=(Button)findViewById(R.id.btn_main_play);
		mBtnNext=(Button)findViewById(R.id.btn_main_next);
		mBtnPrevious=(Button)findViewById(R.id.btn_main_previous);
		mBtnShuffle=(Button)findViewById(R.id.btn_main_shuffle);
		mBtnRepeat=(Button)findViewById(R.id.btn_main_repeat);
		mBtnEq=(Button)findViewById(R.id.btn_main_eq);
		mBtnBassboost=(Button)findViewById(R.id.btn_main_bassbooster);
		mImgViewFavorite=(ImageView)findViewById(R.id.img_main_favorite);
		mTvCurrentDuration=(TextView)findViewById(R.id.tv_main_played_time);
		mTvDuration=(TextView)findViewById(R.id.tv_main_total_time);
		mTvTotalSong=(TextView)findViewById(R.id.tv_main_total_song);
		mTvSongExtras=(TextView)findViewById(R.id.tv_main_extra_info);
		// A TextView scrolls its marquee only while selected. The play button later toggles this
		// to stop and restart the scrolling.
		mTvSongExtras.setSelected(true);
		mTvShortcut=(TextView)findViewById(R.id.tv_main_shortcut_toolbox);
		mTvArtist=(TextView)findViewById(R.id.tv_main_artist);
		mTvSongTitle=(TextView)findViewById(R.id.tv_main_song_title);
		mTextSwitcherCurrentIndex=(TextSwitcher)findViewById(R.id.textswitcher_main_current_song_index);
		// setFactory calls makeView twice to build the switcher's two children; applyTheme later
		// recolors exactly children 0 and 1.
		mTextSwitcherCurrentIndex.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// mTheme must be non-null here, which onCreate ensures by loading the theme before
				// initViews.
				return setupTextForSwitcher(mTheme.getHSTitleColor(),12.0F);
			}
		});
		setupAnimationForTextSwitcher(mTextSwitcherCurrentIndex, R.anim.fade_in_fast, R.anim.fade_out_fast);
	}

	//apply theme
	private void applyTheme(){
		if(mTheme==null)
		{
			mTheme=ThemeManager.getSelectedTheme();
		}
		//apply edge glow effect
		setEdgeEffectColor(mTheme.getEdgeColorEffect());
		setGlowEffectColor(mTheme.getGrowColorEffect());
		//header
		setAlpha(findViewById(R.id.layout_main_header_bg), mTheme.getHSBackgroundAlpha());
		findViewById(R.id.layout_main_header_bg).setBackgroundColor(mTheme.getMainBackgroundColor());
		mTvSongTitle.setTextColor(mTheme.getHSTitleColor());
		mTvSongTitle.setTextColor(mTheme.getHSTitleColor());
		mTvArtist.setTextColor(mTheme.getHSArtistColor());
		mTvArtist.setTextColor(mTheme.getHSArtistColor());
		// Both switcher children are recolored because the switcher alternates between them on
		// each setText.
		TextView tv=(TextView)mTextSwitcherCurrentIndex.getChildAt(0);
		tv.setTextColor(mTheme.getNormalTextColor());
		tv=(TextView)mTextSwitcherCurrentIndex.getChildAt(1);
		tv.setTextColor(mTheme.getNormalTextColor());
		//footer
		setAlpha(findViewById(R.id.layout_main_footer_bg), mTheme.getFSBackgroundAlpha());
		findViewById(R.id.layout_main_footer_bg).setBackgroundColor(mTheme.getMainBackgroundColor());
		mTvCurrentDuration.setTextColor(mTheme.getNormalTextColor());
		mTvDuration.setTextColor(mTheme.getNormalTextColor());
		mTvTotalSong.setTextColor(mTheme.getNormalTextColor());
		mTvSongExtras.setTextColor(mTheme.getNormalTextColor());
		mTvShortcut.setTextColor(mTheme.getNormalTextColor());
		mLaisimMainAnimation.applyTheme();
	}

	//apply skin to UI
	private void applySkin(){
		// Sets the skin's neutral images first: shuffle and repeat off, play normal. updateUI
		// later replaces them with the real shuffle and repeat state. The play icon is corrected
		// here only when the service is already bound.
		Log.e("applyskin", "apply skin called");
		if(mSkin!=null)
		{
			setDrawableForView(mBtnNext, mSkin.getNextBtnNormal());
			setDrawableForView(mBtnPrevious, mSkin.getPrevBtnNormal());
			//update shuffle icon
			setDrawableForView(mBtnShuffle, mSkin.getShuffleBtnOff());
			setDrawableForView(mBtnRepeat, mSkin.getRepeatBtnOff());
			//play
			setDrawableForView(mBtnPlay, mSkin.getPlayBtnNormal());
			mSlimProgress.updateSkin();
			// The eq and bass-boost buttons follow the LaisimConfig flags, not the live
			// audio-effect state.
			updateUIForEq();
			if(mPlayerService!=null)
			{
				if(mPlayerService.isPlaying())
				{
					setDrawableForView(mBtnPlay,mSkin.getPauseBtnNormal());
				}
				else
				{
					setDrawableForView(mBtnPlay,mSkin.getPlayBtnNormal());
				}
			}
		}
	}

	//setup switcher textview
	private TextView setupTextForSwitcher(int color,float size){
	    // Builds one switcher child: a single-line TextView with the given color and size in sp,
	    // ellipsized as a marquee.
	    TextView tv=new TextView(getApplicationContext());
	    tv.setTextColor(color);
	    tv.setTextSize(size);
	    tv.setSingleLine(true);
	    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    return tv;
	}

	//setup text switcher animation
	private void setupAnimationForTextSwitcher(TextSwitcher ts,int inId,int outId)
	{
		ts.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),inId));
		ts.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),outId));
	}

	//init vars
	private void initVars()
	{
		// The playlist starts empty; onServiceConnected fills it from the service on first
		// connection.
		mFragmentList=new ArrayList<Fragment>();
		mPlaylist=new Playlist(getApplicationContext());
		mToast=new ToastMessage(getApplicationContext());
		// This activity is the gesture listener, and every callback in it returns false, so
		// onTouchEvent reports touches as unhandled.
		mGesture=new GestureDetectorCompat(getApplicationContext(), this);
	}

	//init pager
	private void initPager(){
		if(mFragmentList==null)
		{
			mFragmentList=new ArrayList<Fragment>();
		}
		// Fragments are created only once, so a second initPager call from updateUI reuses them.
		// The code casts entries 0, 1 and 2 to the song list, album art and lyrics fragments.
		// onPageSelected treats pager positions 0 and 2 as list and lyrics.
		if(mFragmentList.size()<=0)
		{
			mFragmentList.add(new MainSongListFragment());
			mFragmentList.add(new MainAlbumArtFragment());
			mFragmentList.add(new MainLyricsFragment());
		}
		MainPagerAdapter pagerAdapter=new MainPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mMainPager.setAdapter(pagerAdapter);
		// Page 1, the album art, is the page shown first.
		mMainPager.setCurrentItem(1);
	}

	//set as ringtone
	private void applyRingtone(int songId){
		Song song=getPlaylist().getSongById(songId);
		if(song!=null)
		{
			//Set to ringtone manager
			// Create the database information for the content resolver..
			// .. the values of the ringtone table
			ContentValues values = new ContentValues();
			// The entry is labelled audio/mpeg and flagged IS_RINGTONE whatever the file's real
			// format. The resulting URI then becomes the default ringtone.
			values.put(MediaStore.MediaColumns.DATA, song.getAddress());
			values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			// The song's existing media entry is updated, or one is inserted.
			Uri newUri = updateOrInsertMediaEntry(song.getAddress(), values);

			// Update the Ringtone Manager
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,newUri);
		}

	}

	//show tool box extras
	private void showToolboxExtras(){
		// The extras toolbox opens only with at least one song; otherwise a short empty-list toast
		// appears. An already open toolbox is left as is.
		if(mPlaylist.getSongList()!=null&&mPlaylist.getSongList().size()>=1)
		{
			if(!mToolbox.isShowing())
			{
				mToolbox.setContentLayout(R.layout.tool_box_player_extras);
				mToolbox.show();
				// The alarm button flips this to child 1 and the menu button to child 2; the back
				// button wired in setupToolbox returns to child 0.
				final ViewFlipper viewFlipper=(ViewFlipper)mToolbox.findViewById(R.id.view_flipper_toolbox_player);
				setBackgroundColorForView(viewFlipper);
				final TextView btnEditTag=(TextView)mToolbox.findViewById(R.id.tv_tool_box_edit_tags);
				btnEditTag.setTextColor(mTheme.getNormalTextColor());
				// Each toolbox entry dims to 0.5 on ACTION_DOWN and acts on ACTION_UP. It always
				// returns true so that the ACTION_UP of the same gesture is delivered to it.
				btnEditTag.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								Intent i=new Intent(MainActivity.this,EditTagInfoActivity.class);
								int songId=getCurrentSongId();
								i.putExtra(INTENT_DATA_MAIN_EDIT_TAGS_SONG_ID, songId);
								// The request code is matched in onActivityResult, where
								// RESULT_CODE_EDIT_TAGS carries the edited song id.
								startActivityForResult(i, Common.REQUEST_CODE_FOR_EDIT_TAGS);
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
								break;
						}
						return true;
					}
				});
				final TextView btnSearch=(TextView)mToolbox.findViewById(R.id.tv_tool_box_search);
				btnSearch.setTextColor(mTheme.getNormalTextColor());
				btnSearch.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								Intent i=new Intent(MainActivity.this,SearchActivity.class);
								// Request code 10001 matches no case in onActivityResult, so a
								// search result only changes mNeedToUpdateUI there.
								startActivityForResult(i, 10001);
								mToolbox.close();
								break;
						}
						return true;
					}
				});
				final TextView btnSetRingtone=(TextView)mToolbox.findViewById(R.id.tv_tool_box_set_rington);
				btnSetRingtone.setTextColor(mTheme.getNormalTextColor());
				btnSetRingtone.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								// With no current song getCurrentSongId returns -1, so
								// setAsRingtone and the actions below receive -1.
								setAsRingtone(getCurrentSongId());
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
								break;
						}
						return true;
					}
				});
				final TextView btnSendFile=(TextView)mToolbox.findViewById(R.id.tv_tool_box_send_file);
				btnSendFile.setTextColor(mTheme.getNormalTextColor());
				btnSendFile.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								sendFile(getCurrentSongId());
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
								break;
						}
						return true;
					}
				});
				final TextView btnDetail=(TextView)mToolbox.findViewById(R.id.tv_tool_box_view_detail);
				btnDetail.setTextColor(mTheme.getNormalTextColor());
				btnDetail.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								goToDetail(getCurrentSongId());
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
								break;
						}
						return true;
					}
				});
				final TextView tvMin=(TextView)mToolbox.findViewById(R.id.tv_alarm_toolbox_player_sub_1);
				tvMin.setTextColor(mTheme.getNormalTextColor());
				((TextView)mToolbox.findViewById(R.id.tv_static_max_alarm_toolbox_player_sub_1)).setTextColor(mTheme.getNormalTextColor());
				((TextView)mToolbox.findViewById(R.id.tv_static_min_alarm_toolbox_player_sub_1)).setTextColor(mTheme.getNormalTextColor());
				final SlimProgressBar slimProgress=(SlimProgressBar)mToolbox.findViewById(R.id.progress_alarm_toolbox_player_sub_1);
				// The slider runs from 0 to 90 and starts at 15; its value is the number of
				// minutes later added to the clock by the OK button.
				slimProgress.setMax(90);
				slimProgress.setProgress(15);
				slimProgress.setOnSlimClicked(new SlimProgressClicked() {

					@Override
					public void onClick(int newProgress) {
						// A click at 0 is raised to 1, so the timer is never shorter than one
						// minute; e.g. a click at 0 shows 1 and moves the slider to 1.
						if(newProgress<1)
						{
							newProgress=1;
							slimProgress.setProgress(newProgress);
						}
						tvMin.setText(newProgress+"");
					}
				});
				final TextView btnAlarmOk=(TextView)mToolbox.findViewById(R.id.tv_ok_alarm_toolbox_player_sub_1);
				btnAlarmOk.setTextColor(mTheme.getNormalTextColor());
				btnAlarmOk.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								// The timer is set only while playing. The service receives
								// the close command when the alarm fires.
								if(getPlayerService().isPlaying())
								{
									Intent myIntent = new Intent(MainActivity.this, PlayerService.class);
									myIntent.putExtra(PlayerService.INTENT_SERVICE_COMMAND, PlayerService.SERVICE_COMMAND_NOTIFICATION_CLOSE);
									// Request code 0 and flags 0 give the same PendingIntent on
									// every use, and AlarmManager.set cancels any earlier alarm
									// for that PendingIntent. Setting the timer again therefore
									// replaces the previous one.
									PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent, 0);
									AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(System.currentTimeMillis());
									// Example: with the slider at 15 and the clock at 10:00, the
									// alarm is set for 10:15. RTC_WAKEUP wakes the device to
									// deliver it.
									calendar.add(Calendar.MINUTE, slimProgress.getProgress());
									alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
									getToast().showLongMessage(getString(R.string.tool_box_alarm_toast_set_up));
								}
								else
								{
									getToast().showLongMessage(getString(R.string.tool_box_alarm_toast_not_set_up));
								}
								mToolbox.close();
								mIsSubToolboxShowing=false;
								break;
						}
						return true;
					}
				});

				//alarm
				final TextView btnAlarm=(TextView)mToolbox.findViewById(R.id.tv_tool_box_alarm);
				btnAlarm.setTextColor(mTheme.getNormalTextColor());
				btnAlarm.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left_fade_in_fast));
								viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left_fade_out_fast));
								// The forward flip slides right to left. The animations are then
								// switched to left to right so that the flip back to child 0
								// slides the opposite way.
								viewFlipper.setDisplayedChild(1);
								viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_in_fast));
								viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_out_fast));
								mIsSubToolboxShowing=true;
								break;
						}
						return true;
					}
				});

				//All setting
				final TextView btnMenu=(TextView)mToolbox.findViewById(R.id.tv_tool_box_menu);
				btnMenu.setTextColor(mTheme.getNormalTextColor());
				btnMenu.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left_fade_in_fast));
								viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left_fade_out_fast));
								viewFlipper.setDisplayedChild(2);
								viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_in_fast));
								viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_out_fast));
								break;
						}
						return true;
					}
				});
				// Wires the entries shared with the main toolbox, plus the back entry that needs
				// this flipper.
				setupToolbox(viewFlipper);
			}
		}
		else
		{
			mToast.showShortMessage(getString(R.string.toast_empty_song_list));
		}
	}

	//send file
	public void sendFile(int songId){
		// Nothing happens unless the service is bound and the id is found in mPlaylist; an id of
		// -1 finds no song.
		if(mPlayerService!=null)
		{
			Song s=getPlaylist().getSongById(songId);
			if(s!=null)
			{
				String path=s.getAddress();
				File file=new File(path);
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("audio/*");
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
				startActivity(intent);
			}
		}

	}
	//go to details
	public void goToDetail(int songId){
		if(mPlayerService!=null)
		{
			Song s=getPlaylist().getSongById(songId);
			if(s!=null)
			{
				Intent i=new Intent(this,SongDetailsActivity.class);
				i.putExtra(INTENT_DATA_MAIN_VIEW_DETAILS_SONG_ID, s.getId());
				startActivity(i);
			}
		}
	}
	//set as ringtone
	public void setAsRingtone(final int songId){
		// Both listeners act only while mIsMessageBoxReady is true. The first ACTION_UP clears it,
		// so further taps during the dismiss animation are ignored until the animation's end sets
		// it back.
		if(mPlayerService!=null)
		{
			OnTouchListener okEvent=new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isCalled=true;
					// While the box is not ready, the listener still returns true and swallows the
					// event.
					if(mIsMessageBoxReady)
					{
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v, 0.5F);
								isCalled=true;
								break;
							case MotionEvent.ACTION_UP:
								//calling
								setAlpha(v, 1.0F);
								// The box starts closing before the ringtone is written, and the
								// success toast follows regardless of what applyRingtone found.
								mIsMessageBoxReady=false;
								dismissMessageBox();
								applyRingtone(songId);
								mToast.showLongMessage(getString(R.string.main_ringtone_toast_changed_ok));
								isCalled=true;
								break;
							default:
								// Actions other than DOWN and UP, such as MOVE or CANCEL, are
								// reported unhandled.
								isCalled=false;
								break;
						}
					}
					return isCalled;
				}
			};
			OnTouchListener cancelEvent=new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isCalled=true;
					if(mIsMessageBoxReady)
					{
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								isCalled=true;
								setAlpha(v, 0.5F);
								break;
							case MotionEvent.ACTION_UP:
								//calling
								isCalled=true;
								setAlpha(v, 1.0F);
								mIsMessageBoxReady=false;
								dismissMessageBox();
								break;
							default:
								isCalled=false;
								break;
						}
					}
					return isCalled;
				}
			};
			if(mIsMessageBoxReady)
			{
				showMessageBox(getString(R.string.message_box_apply_ringtone)+"\n\n"+
						getPlaylist().getSongById(songId).getTitle(),
						okEvent, cancelEvent);
			}
		}
		else
		{
			// Without a bound service no box is shown, only the failure toast.
			mToast.showLongMessage(getString(R.string.main_ringtone_toast_changed_not_ok));
		}
	}
	//show tool box
	private void showToolbox(){
		// Opens the main toolbox layout; passing null to setupToolbox hides its back entry.
		if(!mToolbox.isShowing())
		{
			mToolbox.setContentLayout(R.layout.tool_box_player);
			mToolbox.show();
			setBackgroundColorForView(mToolbox.getContent());
			setupToolbox(null);
		}
	}
	/**
	 * Looks the entries up by id in whichever toolbox layout is loaded, so both the main and the
	 * extras layout get the same library, setting, eq and visualizer handlers.
	 */
	private void setupToolbox(final ViewFlipper viewFlipper){
		if(mToolbox!=null)
		{
			//Library
			final TextView btnLib=(TextView)mToolbox.findViewById(R.id.tv_tool_box_library);
			btnLib.setTextColor(mTheme.getNormalTextColor());
			btnLib.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v, 0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v, 1.0F);
							Intent i=new Intent(MainActivity.this,LibraryActivity.class);
							startActivityForResult(i, Common.REQUEST_CODE_MAIN_LIBRARY);
							overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
							mToolbox.close();
							break;
					}
					return true;
				}
			});
			//setting
			final TextView btnSetting=(TextView)mToolbox.findViewById(R.id.tv_tool_box_setting);
			btnSetting.setTextColor(mTheme.getNormalTextColor());
			btnSetting.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v, 0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v, 1.0F);
							Intent i=new Intent(MainActivity.this,SettingActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
							mToolbox.close();
							break;
					}
					return true;
				}
			});
			//eq
			final TextView btnEq=(TextView)mToolbox.findViewById(R.id.tv_tool_box_eq);
			btnEq.setTextColor(mTheme.getNormalTextColor());
			btnEq.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v, 0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v, 1.0F);
							if(!AudioEffectManager.isSoundEffectSupported)
							{
								mToast.showLongMessage(getString(R.string.toast_eq_not_support));
							}
							else
							{
								Intent i=new Intent(MainActivity.this,SoundEffectActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
							}
							break;
					}
					return true;
				}
			});

			//Visualizer
			final TextView btnVisualizer=(TextView)mToolbox.findViewById(R.id.tv_tool_box_visualizer);
			btnVisualizer.setTextColor(mTheme.getNormalTextColor());
			btnVisualizer.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v, 0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v, 1.0F);
							if(mPlaylist.getSongList()!=null&&mPlaylist.getSongList().size()>=1)
							{
								Intent i=new Intent(MainActivity.this,VisualizerActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
								mToolbox.close();
							}
							else
							{
								mToast.showShortMessage(getString(R.string.toast_empty_song_list));
							}
							break;
					}
					return true;
				}
			});

			final TextView btnMenu=(TextView)mToolbox.findViewById(R.id.tv_tool_box_menu_back);
			// INVISIBLE hides the back entry but keeps its space in the layout.
			if(viewFlipper==null)
			{
				btnMenu.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnMenu.setVisibility(View.VISIBLE);
				btnMenu.setTextColor(mTheme.getNormalTextColor());
				btnMenu.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								setAlpha(v,0.5F);
								break;
							case MotionEvent.ACTION_UP:
								setAlpha(v,1.0F);
								doLaisimAnimation(v);
								// The flip back uses the left-to-right animations set after the
								// last forward flip. They are set again here for the next backward
								// flip.
								viewFlipper.setDisplayedChild(0);
								viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_in_fast));
								viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right_fade_out_fast));
								break;
						}
						return true;
					}
				});
			}
		}
	}
	/**
	 * Re-enables the header tap. onResume calls it so that the library opens once per tap cycle
	 * until the user returns.
	 */
	private void resetButtonFunction()
	{
		mBtnHeaderReady=true;
	}
	public void setupListeners() {
		//header
		mLayoutMainHeaderContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isCalled=false;
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						setAlpha(view,0.5F);
						break;
					case MotionEvent.ACTION_UP:
						setAlpha(view,1.0F);
						// mBtnHeaderReady drops after the first tap, so repeated taps before
						// onResume cannot start the library activity twice.
						if(mBtnHeaderReady)
						{
							mBtnHeaderReady=false;
							Intent i=new Intent(MainActivity.this,LibraryActivity.class);
							startActivityForResult(i, Common.REQUEST_CODE_MAIN_LIBRARY);
							overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
						}
						isCalled=true;
						break;
				}
				return isCalled;
			}
		});
		mTvShortcut.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean isCalled=false;
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							isCalled=true;
							setAlpha(view,0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(view,1.0F);
							doLaisimAnimation(mTvShortcut);
							// The toolbox extras open on release, after the view's animation
							// starts.
							showToolboxExtras();
							isCalled=true;
							break;
					}
					return isCalled;
				}
			});
		mImgViewFavorite.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						setAlpha(view,0.5F);
						break;
					case MotionEvent.ACTION_UP:
						setAlpha(view,1.0F);
						doLaisimAnimation(mImgViewFavorite);
						//get current info
						boolean isFav=mPlayerService.isSongFavorite();
						// The service's favorite flag, the heart image and the database value (1
						// on, 0 off) are switched together for the current song.
						if(isFav)
						{
							mPlayerService.setFavorite(false);
							mImgViewFavorite.setImageDrawable(mSkin.getFavoriteBtnOff());
							updateFavorite(getCurrentSongId(),0);
						}
						else
						{
							mPlayerService.setFavorite(true);
							mImgViewFavorite.setImageDrawable(mSkin.getFavoriteBtnOn());
							updateFavorite(getCurrentSongId(),1);
						}
						isCalled=true;
						break;
				}
				return isCalled;
			}
		});

		//next
		mBtnNext.setOnClickListener(new OnClickListener() {

			// This click listener does nothing; next-track and seek behaviour come from the touch
			// listener below.
			@Override
			public void onClick(View v) {
				//auto detect for long click up
			}
		});
		mBtnNext.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						// A press while playing schedules mSeekRunnable in 1000 ms with direction
						// forward; releasing before then counts as a short press.
						setDrawableForView(mBtnNext,mSkin.getNextBtnPressed());
						if(mPlayerService!=null&&mPlayerService.isPlaying())
						{
							mIsForword=true;
							mLongPressHandler.postDelayed(mSeekRunnable, 1000);
						}
						break;
					case MotionEvent.ACTION_UP:
						doLaisimAnimation(mBtnNext);
						// The pending seek is cancelled first. If no seek tick ran, the release
						// plays the next track unless the service is fading. After a hold, the
						// step is reset to 1000 and the settings saved.
						mLongPressHandler.removeCallbacks(mSeekRunnable);
						setDrawableForView(mBtnNext,mSkin.getNextBtnNormal());
						if(!mIsLongClickAction)
						{
							if(!mPlayerService.isFading())
							{
								changeMainLayoutEffect();
								mPlayerService.playNext();
							}
						}
						else
						{
							mIsLongClickAction=false;
							mForwardTime=1000;
							mPlayerService.savePlayerSetting();
						}
						isCalled=true;
						break;
				}
				return isCalled;
			}
		});
		mBtnPrevious.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						setDrawableForView(mBtnPrevious,mSkin.getPrevBtnPressed());
						if(mPlayerService!=null&&mPlayerService.isPlaying())
						{
							// Same scheme as next, with direction backward and playPrevious on a
							// short press.
							mIsForword=false;
							mLongPressHandler.postDelayed(mSeekRunnable, 1000);
						}
						break;
					case MotionEvent.ACTION_UP:
						doLaisimAnimation(mBtnPrevious);
						mLongPressHandler.removeCallbacks(mSeekRunnable);
						setDrawableForView(mBtnPrevious,mSkin.getPrevBtnNormal());
						if(!mIsLongClickAction)
						{
							if(!mPlayerService.isFading())
							{
								changeMainLayoutEffect();
								mPlayerService.playPrevious();
							}
						}

						else
						{
							mIsLongClickAction=false;
							mForwardTime=1000;
							mPlayerService.savePlayerSetting();
						}
						isCalled=true;
						break;
				}
				return isCalled;
			}
		});
		//shuffle
		mBtnShuffle.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						setAlpha(v,0.5F);
						break;
					case MotionEvent.ACTION_UP:
						isCalled=true;
						setAlpha(v,1.0F);
						doLaisimAnimation(mBtnShuffle);
						if(mPlayerService!=null)
						{
							// Shuffle and repeat-one exclude each other: turning shuffle on while
							// repeat is REPEAT_ONE moves repeat to REPEAT_ALL and updates its
							// icon.
							if(mPlayerService.IsShuffle())
							{
								mPlayerService.setShuffle(false);
								setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOff());
								mToast.showShortMessage(getString(R.string.main_shuffle_off));
							}
							else
							{
								mPlayerService.setShuffle(true);
								setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOn());
								mToast.showShortMessage(getString(R.string.main_shuffle_on));
								RepeatMode repeatMode=mPlayerService.getRepeatMode();
								if(repeatMode==RepeatMode.REPEAT_ONE)
								{
									setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnAll());
									mPlayerService.setRepeatMode(RepeatMode.REPEAT_ALL);
								}
							}
							mPlayerService.savePlayerSetting();
						}
						break;
				}
				return isCalled;
			}
		});
		//the same like shuffle
		mBtnRepeat.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isCalled=true;
						setAlpha(v,0.5F);
						break;
					case MotionEvent.ACTION_UP:
						isCalled=true;
						setAlpha(v,1.0F);
						doLaisimAnimation(mBtnRepeat);
						if(mPlayerService!=null)
						{
							RepeatMode repeatMode=mPlayerService.getRepeatMode();
							// Each tap cycles NONE, REPEAT_ONE, REPEAT_ALL, NONE. Entering
							// REPEAT_ONE turns shuffle off, and the shuffle icon is then set to
							// off whenever shuffle ended up off.
							switch(repeatMode)
							{
								case NONE:
									mPlayerService.setRepeatMode(RepeatMode.REPEAT_ONE);
									setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOne());
									if(mPlayerService.IsShuffle())
									{
										mPlayerService.setShuffle(false);
									}
									mToast.showShortMessage(getString(R.string.main_repeat_one));
									break;
								case REPEAT_ONE:
									mPlayerService.setRepeatMode(RepeatMode.REPEAT_ALL);
									setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnAll());
									mToast.showShortMessage(getString(R.string.main_repeat_all));
									break;
								case REPEAT_ALL:
									mPlayerService.setRepeatMode(RepeatMode.NONE);
									setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOff());
									mToast.showShortMessage(getString(R.string.main_repeat_off));
									break;
								default:
									break;
							}
							if(!mPlayerService.IsShuffle())
							{
								setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOff());
							}
							mPlayerService.savePlayerSetting();
						}
						break;
				}
				return isCalled;
			}
		});
		//short : on ,off ; long menu for eq
		mBtnEq.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// onTouch returns false so the button's own touch handling still runs; that
					// handling is what fires the long-click listener below.
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v,0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v,1.0F);
							doLaisimAnimation(mBtnEq);
							if(!AudioEffectManager.isSoundEffectSupported)
							{
								mToast.showLongMessage(getString(R.string.toast_eq_not_support));
								// When effects are unsupported this break leaves the switch, so
								// neither the long-press flag nor the toggle is touched.
								break;
							}
							if(mIsLongTouchEq)
							{
								mIsLongTouchEq=false;
							}
							else
							{
								// After a long press has opened the effects screen, the release
								// only clears the flag. A short release toggles the LaisimConfig
								// switch and the equalizer.
								if(LaisimConfig.isEqEnable)
								{
									AudioEffectManager.equalizer.setEnabled(false);
									setDrawableForView(mBtnEq, mSkin.getEqBtnOff());
									mToast.showShortMessage(getString(R.string.main_eq_off));
									LaisimConfig.isEqEnable=false;
								}
								else
								{
									// Turning eq on sets the config flag and icon at once. The
									// equalizer itself is enabled only when the current audio
									// effect has eq on; otherwise a different toast reports it.
									LaisimConfig.isEqEnable=true;
									setDrawableForView(mBtnEq, mSkin.getEqBtnOn());
									//equalizer
									if(AudioEffectManager.getCurrentAudioEffect().isEqEnable())
									{
										AudioEffectManager.equalizer.setEnabled(true);
										mToast.showShortMessage(getString(R.string.main_eq_on));
									}
									else
									{
										mToast.showShortMessage(getString(R.string.main_eq_on_but));
									}
								}
							}
							break;
					}
				return false;
			}
		});
		// The long press fires before ACTION_UP, so setting mIsLongTouchEq here makes the
		// following release skip the on/off toggle.
		mBtnEq.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(!AudioEffectManager.isSoundEffectSupported)
				{
					mToast.showLongMessage(getString(R.string.toast_eq_not_support));
				}
				else
				{
					mIsLongTouchEq=true;
					Intent i=new Intent(MainActivity.this,SoundEffectActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
				}
				return true;
			}
		});
		//the same like eq
		mBtnBassboost.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Mirrors the eq button, using LaisimConfig.isBassEnable,
					// AudioEffectManager.bassBoost and mIsLongTouchBass.
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							setAlpha(v,0.5F);
							break;
						case MotionEvent.ACTION_UP:
							setAlpha(v,1.0F);
							doLaisimAnimation(mBtnBassboost);
							if(!AudioEffectManager.isSoundEffectSupported)
							{
								mToast.showLongMessage(getString(R.string.toast_eq_not_support));
								break;
							}
							if(mIsLongTouchBass)
							{
								mIsLongTouchBass=false;
							}
							else
							{
								if(LaisimConfig.isBassEnable)
								{
									AudioEffectManager.bassBoost.setEnabled(false);
									setDrawableForView(mBtnBassboost, mSkin.getBassBtnOff());
									mToast.showShortMessage(getString(R.string.main_bass_off));
									LaisimConfig.isBassEnable=false;
								}
								else
								{
									LaisimConfig.isBassEnable=true;
									setDrawableForView(mBtnBassboost, mSkin.getBassBtnOn());
									//bass boost
									if(AudioEffectManager.getCurrentAudioEffect().isBassboostEnable())
									{
										AudioEffectManager.bassBoost.setEnabled(true);
										mToast.showShortMessage(getString(R.string.main_bass_on));
									}
									else
									{
										mToast.showShortMessage(getString(R.string.main_bass_on_but));
									}
								}
							}
							break;
					}
				return false;
			}
		});
		mBtnBassboost.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(!AudioEffectManager.isSoundEffectSupported)
				{
					mToast.showLongMessage(getString(R.string.toast_eq_not_support));
				}
				else
				{
					mIsLongTouchBass=true;
					Intent i=new Intent(MainActivity.this,SoundEffectActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
				}
				return true;
			}
		});
		//the play btn
		mBtnPlay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCalled=false;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Holding the play button for 1000 ms runs mLongPressRunnable, which opens
						// the toolbox and marks the gesture as a long press.
						mLongPressHandler.postDelayed(mLongPressRunnable, 1000);
						isCalled=true;
						if(mPlayerService!=null&&!mPlayerService.isFading())
						{
							if(mPlayerService.isPlaying())
							{
								setDrawableForView(mBtnPlay,mSkin.getPauseBtnPressed());
							}
							else
							{
								setDrawableForView(mBtnPlay,mSkin.getPlayBtnPressed());
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						doLaisimAnimation(mBtnPlay);
						mLongPressHandler.removeCallbacks(mLongPressRunnable);
						// After a long press the release only restores the play or pause image to
						// match the service.
						if(mIsLongClickAction)
						{
							isCalled=true;
							mIsLongClickAction=false;
							updatePlayingStatus();
							break;
						}
						// With an empty playlist the release just restores the play image and
						// starts nothing.
						if(mPlaylist.getCount()<1)
						{
							setDrawableForView(mBtnPlay,mSkin.getPlayBtnNormal());
							break;
						}
						if(mPlayerService!=null&&!mPlayerService.isFading())
						{
							if(mPlayerService.isPlaying())
							{
								mPlayerService.pause(true);
								// Pausing clears mShouldDisplayNotification, so onDestroy then
								// only updates the widget and does not show the notification.
								mShouldDisplayNotification=false;
								setDrawableForView(mBtnPlay,mSkin.getPlayBtnNormal());
								// Deselecting the extras text stops its marquee while paused;
								// starting playback selects it again.
								mTvSongExtras.setSelected(false);
							}
							else
							{
								mPlayerService.start();
								mShouldDisplayNotification=true;
								setDrawableForView(mBtnPlay,mSkin.getPauseBtnNormal());
								mTvSongExtras.setSelected(true);
							}
						}
						break;
				}
				return isCalled;
			}
		});
		mSlimProgress.setOnSlimClicked(new SlimProgressClicked() {

			@Override
			public void onClick(int newProgress) {
				// Seeks to the clicked position, in the units of the max that updateUI set from
				// the song duration.
				mPlayerService.playTo(newProgress);
			}
		});
		mMainPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Each visit to page 2 reloads the lyrics; leaving it clears the flag so updateUI
				// stops reloading them.
				if(pos==2)
				{
					mIsMainPagerLyrics=true;
					new LyricsLoader().execute();
				}
				else
				{
					mIsMainPagerLyrics=false;
					// On the list page the list scrolls to mCurrentSongIndex, which may still be
					// -1 before any song is known.
					if(pos==0)
					{
						if(mFragmentList.size()>1)
						{
							((MainSongListFragment)mFragmentList.get(0)).scrollToCurrentSongIndex(mCurrentSongIndex);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	protected void onActivityResult(int req,int res,Intent data){
		// mNeedToUpdateUI is set before the request code is inspected, so it also applies to
		// request codes not listed below.
		super.onActivityResult(req, res, data);
		// RESULT_CANCELED re-enables the full refresh in onServiceConnected. Any other result
		// suppresses it, because the cases below refresh the UI themselves.
		if(res==RESULT_CANCELED)
		{
			mNeedToUpdateUI=true;
		}
		else
		{
			mNeedToUpdateUI=false;
		}
		switch(req)
		{
			case Common.REQUEST_CODE_FOR_EDIT_TAGS:
				// RESULT_CODE_EDIT_TAGS comes back from the tag editor. The edited tags are
				// reloaded from the database into the in-memory song. Notification and widget are
				// redrawn only if that song is the one playing.
				if(res==Common.RESULT_CODE_EDIT_TAGS&&mPlayerService!=null&&data!=null)
				{
					// The id read back is looked up in the database, and only the title, album,
					// artist and genre are copied into the playlist's own Song object.
					int id=data.getExtras().getInt(INTENT_DATA_MAIN_EDIT_TAGS_SONG_ID);
					DataBaseAccess db=DataBaseAccess.getInstance(getApplicationContext());
					Song s=db.getSong(id);
					if(s!=null)
					{
						Song song=getPlaylist().getSongById(id);
						song.setTitle(s.getTitle());
						song.setAlbum(s.getAlbum());
						song.setArtist(s.getArtist());
						song.setGenre(s.getGenre());
						// The notification and widget show the playing song's tags, so they are
						// redrawn only when the edited song is that one.
						if(song.getId()==mPlayerService.getCurrentSong().getId())
						{
							mPlayerService.displayNotification(mPlayerService.isPlaying());
							mPlayerService.updateWidget(mPlayerService.isPlaying());
						}
						((MainSongListFragment)mFragmentList.get(0)).getAdapter().setDataChanged(getPlaylist().getSongList());
						updateUI();
					}
				}
				break;
			case Common.REQUEST_CODE_MAIN_LIBRARY:
				//get track list
				if(res==Common.RESULT_CODE_LIBRARY_MAIN&&mPlayerService!=null)
				{
					// RESULT_CODE_LIBRARY_MAIN from the library means the track list changed. The
					// service's list is re-adopted and the list page rebuilt.
					mPlaylist.setSongList(mPlayerService.getSongList());
					((MainSongListFragment)mFragmentList.get(0)).updateAdapter();
					// Refreshes header and footer from the service right away, since the flag set
					// above suppressed the refresh on reconnect.
					updateUI();
				}
				break;
		}
	}
	//change bg where one song was finished
	public void changeMainLayoutEffect()
	{
		// Fades the background layout from alpha 1 to 0 over 500 ms. BackgroundBlurer later fades
		// it back in with the new background.
		if(Utils.androidOs<Common.ANDROID_OS_GINGERBREAD_TO_ICS)
		{
			ObjectAnimator oa=ObjectAnimator.ofFloat(mLinearlayoutMainBg, "alpha", 1.0F,0.0F);
			oa.setDuration(500);
			oa.start();
		}
		else
		{
			ObjectAnimator oa=ObjectAnimator.ofFloat(mLinearlayoutMainBg, "alpha", 1.0F,0.0F);
			oa.setDuration(500);
			oa.start();
		}
		// The flag stops the played-time receiver from restarting the fade on every tick near the
		// end of a song; BackgroundBlurer clears it.
		mShouldChangeBg=true;
	}
	//Update UI for Eq
	private void updateUIForEq(){
		if(LaisimConfig.isEqEnable)
		{
			setDrawableForView(mBtnEq, mSkin.getEqBtnOn());
		}
		else
		{
			setDrawableForView(mBtnEq, mSkin.getEqBtnOff());
		}
		if(LaisimConfig.isBassEnable)
		{
			setDrawableForView(mBtnBassboost, mSkin.getBassBtnOn());
		}
		else
		{
			setDrawableForView(mBtnBassboost,mSkin.getBassBtnOff());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// These unregistrations pair with the registrations at the end of onResume.
		if(mBroadcastUpdatePlayedTime!=null)
		{
			unregisterReceiver(mBroadcastUpdatePlayedTime);
		}
		if(mBroadcastUpdateSongInfo!=null)
		{
			unregisterReceiver(mBroadcastUpdateSongInfo);
		}
		if(mBroadcastPauseStopSong!=null)
		{
			unregisterReceiver(mBroadcastPauseStopSong);
		}
		if(mPlayerService!=null)
		{
			mPlayerService.savePlayerSetting();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//re-enable the header button
		resetButtonFunction();
		Log.e("Onresume", "Onresume main ac called");
		if(mPlayerService!=null)
		{
			// The service's playlist-changed flag is handled in two cases. With no current song,
			// the list is refreshed and, when the list has songs and nothing is playing, playback
			// resets to index 0; an empty list resets the player instead. With a current song, the
			// list is refreshed around that song's id.
			if(mPlayerService.isPlaylistChanged())
			{
				Song s=mPlayerService.getCurrentSong();
				if(s==null)//add new song while stopping
				{
					//reset
					((MainSongListFragment)mFragmentList.get(0)).updateAdapter();
					if(mPlaylist.getCount()>0)
					{
						if(!mPlayerService.isPlaying())
						{
							mPlayerService.resetAndPlay(0);
						}
					}
					else
					{
						mPlayerService.resetLaisim(false);
					}
				}
				else
				{
					// A changed current song needs new album art. When the player is stopped, it
					// is also reset and played from index 0.
					int currentSongId=s.getId();
					//refresh the list with the current song
					((MainSongListFragment)mFragmentList.get(0)).updateAdapter(currentSongId);
					if(mPlayerService.isSongChanged())
					{
						mIsNeedChangedAlbumArt=true;
						//reset and play if the player is stop
						if(!mPlayerService.isPlaying())
						{
							mPlayerService.resetAndPlay(0);
						}
					}
				}
			}
			// The skin-changed flag is consumed here and cleared on the service, so the widget is
			// refreshed only once per change.
			if(mPlayerService.isSkinChanged())
			{
				mIsNeedChangedAlbumArt=true;
				//setup SKin
				mPlayerService.setSkinChanged(false);
				mPlayerService.updateWidget(mPlayerService.isPlaying());
			}
			if(mPlayerService.isNeedUpdateAlbumArt())
			{
				mIsNeedChangedAlbumArt=true;
				mPlayerService.setNeedUpdateAlbumArt(false);
			}
		}
		// Theme and skin are reapplied on every resume, so changes made in other screens show up
		// on return.
		applyTheme();
		applySkin();
		// The three receivers listen for the played-time, song-info and stop-song broadcasts by
		// these action strings; onPause unregisters them.
		registerReceiver(mBroadcastUpdatePlayedTime, new IntentFilter("com.jallevia.laisim.timeplayedintent"));
		registerReceiver(mBroadcastUpdateSongInfo, new IntentFilter("com.jallevia.laisim.songinfointent"));
		registerReceiver(mBroadcastPauseStopSong, new IntentFilter("com.jallevia.laisim.stopsong"));
		if(!mIsBoundService)
		{
			Log.e("MainAc", "Onresume binding");
			doBindService();
		}
		mIsDisplayAlbumArt=isAlbumArt();
	    // Right after binding the service is usually not connected yet. This refresh is then
	    // skipped and follows from onServiceConnected and the song-info receiver.
	    if(mPlayerService==null)
	    {
	    	Log.e("MainAc", "Player Service null");
	    }
	    else
	    {
	    	updateUI();
	    }
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Unbinding in onStop pairs with binding in onStart, so the activity holds the service
		// only while started.
		if(mIsBoundService)
		{
			doUnBindService();
		}
	}
	private void updatePlayingStatus()
	{
		if(mSkin!=null)
		{
			// Dereferences mPlayerService; callers reach it only after a connection or from
			// handlers that need one.
			if(mPlayerService.isPlaying())
			{
				setDrawableForView(mBtnPlay, mSkin.getPauseBtnNormal());
			}
			else
			{
				setDrawableForView(mBtnPlay, mSkin.getPlayBtnNormal());
			}
		}
	}
	public void updateCurrentIndex(){
		// The display is 1-based: index 4 of 12 songs shows 5 and /12. With index -1 it shows 0.
		mTextSwitcherCurrentIndex.setText((mCurrentSongIndex+1)+"");
		mTvTotalSong.setText("/"+mPlaylist.getCount());
	}
	private void updateUI()
	{
			int playingIndex=mPlayerService.getCurrentSongIndex();
			// An index of -1 from the service means no song, and the screen falls back to the
			// default state.
			if(playingIndex==-1)//no data found
			{
				resetLaiSimUI();
			}
			else
			{
				//refersh the fragment
				if(mFragmentList.size()<=0)
				{
					initPager();
				}
				Song song=mPlayerService.getCurrentSong();
				if(song!=null)
				{
					if(song.isFavorite())
					{
						mImgViewFavorite.setImageDrawable(mSkin.getFavoriteBtnOn());
					}
					else
					{
						mImgViewFavorite.setImageDrawable(mSkin.getFavoriteBtnOff());
					}
					// Album art is extracted only when the playing index differs from the shown
					// one or a change was flagged. For the same song a flagged blur just re-blurs
					// the cached bitmap.
					if(mCurrentSongIndex!=playingIndex||mIsNeedChangedAlbumArt)
					{
						// On versions newer than the Gingerbread constant the task runs on the
						// thread pool, so extraction is not queued behind other AsyncTasks on the
						// default serial executor.
						if(Utils.androidOs>Common.ANDROID_OS_GINGERBREAD)
						{
							new AlbumArtExtracter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song);
						}
						else
						{
							new AlbumArtExtracter().execute(song);
						}
					}
					else
					{
						// mIsNeedToBlur is set by the song-info receiver when the index did not
						// change, and consumed here.
						if(mIsNeedToBlur)
						{
							mIsNeedToBlur=false;
							setBackgroundBlur(mAlbumArtBitmap,true);
						}
					}
					// The index is stored only after the comparison above, so it must not move
					// earlier.
					mCurrentSongIndex=playingIndex;
					if(mMainPager.getCurrentItem()==0)
					{
						if(mFragmentList.size()>1)
						{
							((MainSongListFragment)mFragmentList.get(0)).scrollToCurrentSongIndex(mCurrentSongIndex);
						}
					}
					updateCurrentIndex();
					mTvSongTitle.setText(song.getTitle());
					mTvArtist.setText(song.getArtist());
					int tdur=mPlayerService.getCurrentSongDuration();
					mSlimProgress.setMax(tdur);
					String dur=Utils.convertTimeToString(tdur);
					mTvDuration.setText(dur);
					int sdur=mPlayerService.getCurrentSongPlayedTime();
					mSlimProgress.setProgress(sdur);
					mTvCurrentDuration.setText(Utils.convertTimeToString(sdur));
					// Lyrics reload only when a song change flagged them and the lyrics page is
					// showing.
					if(mShouldUpdateLyrics&&mIsMainPagerLyrics)
					{
						new LyricsLoader().execute();
					}
					mTvSongExtras.setText(song.getTitle()+" - "
							+song.getAlbum()+" - "+song.getArtist()+" - "+song.getBitRateString());
					((MainSongListFragment)mFragmentList.get(0)).updateListView();
					updatePlayingStatus();
					if(mPlayerService.IsShuffle())
					{
						setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOn());
					}
					else
					{
						setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOff());
					}
					RepeatMode repeatMode=mPlayerService.getRepeatMode();
					if(repeatMode==RepeatMode.NONE)
					{
						setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOff());
					}
					else if(repeatMode==RepeatMode.REPEAT_ONE)
					{
						setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOne());
					}
					else
					{
						setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnAll());
					}
					// Clearing the flag keeps a later onServiceConnected from repeating the full
					// service push.
					mNeedToUpdateUI=false;
					//reset played time
					updateSongPlayedPlay(getCurrentSongId(), song.getPlayedTime());
					//update selected playlist
					updatePlayingSongIdPlaylist(getCurrentSongId());
				}

			}
	}
	//bitmap
	public void setBackgroundBlur(Bitmap bm,boolean isBlur)
	{
		if(bm!=null&&!bm.isRecycled())
		{
			// The bitmap is first shrunk with Utils.createSmallBitmap. Blurring runs on the copy
			// in a background task, and recycled or null bitmaps are ignored.
			new BackgroundBlurer(isBlur).execute(Utils.createSmallBitmap(bm));
		}
	}
	//reset UI
	private void resetLaiSimUI()
	{
		// Uses -1 as the no-song index. The default album art and transparent background are set
		// only when the screen was not already in that state.
		int playingIndex=-1;
		((MainAlbumArtFragment)mFragmentList.get(1)).updateAnimation(R.anim.fade_in, R.anim.fade_out_fast);
		mImgViewFavorite.setImageDrawable(mSkin.getFavoriteBtnOff());
		if(mCurrentSongIndex!=playingIndex)
		{
			mAlbumArtBitmap=((BitmapDrawable)mSkin.getDefaultAlbum()).getBitmap();
			MainAlbumArtFragment maa=(MainAlbumArtFragment)mFragmentList.get(1);
			maa.setImage(getApplicationContext(), mAlbumArtBitmap);
			mLinearlayoutMainBg.setBackgroundResource(android.R.color.transparent);
		}
		mCurrentSongIndex=playingIndex;
		updateCurrentIndex();
		mTvSongTitle.setText(getString(R.string.app_name));
		mTvArtist.setText(getString(R.string.app_name));
		// The max still comes from the service, while the texts show the default time strings and
		// the progress is set to 0.
		int tdur=mPlayerService.getCurrentSongDuration();
		mSlimProgress.setMax(tdur);
		mTvDuration.setText(getString(R.string.common_text_max_total_time_default));
		mSlimProgress.setProgress(0);
		mTvCurrentDuration.setText(getString(R.string.common_text_played_time_default));
		mTvSongExtras.setText("");
		updatePlayingStatus();
		if(mPlayerService.IsShuffle())
		{
			setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOn());
		}
		else
		{
			setDrawableForView(mBtnShuffle,mSkin.getShuffleBtnOff());
		}
		RepeatMode repeatMode=mPlayerService.getRepeatMode();
		if(repeatMode==RepeatMode.NONE)
		{
			setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOff());
		}
		else if(repeatMode==RepeatMode.REPEAT_ONE)
		{
			setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnOne());
		}
		else
		{
			setDrawableForView(mBtnRepeat,mSkin.getRepeatBtnAll());
		}
		mNeedToUpdateUI=false;
	}
	private boolean isAlbumArt()
    {
    	// Reads the boolean dpaa from the private preference file aas, defaulting to true.
    	SharedPreferences preferences=getSharedPreferences("aas", Context.MODE_PRIVATE);
    	return preferences.getBoolean("dpaa", true);
    }
	//Database
	public String loadSongLyrics(int songId)
	{
		String data;
		// Id -1, meaning no current song, yields the no-lyrics string without touching the
		// database.
		if(songId==-1)
		{
			data=getString(R.string.mpsl_lyrics_no_data);
		}
		else
		{
			// The database accessor is fetched through getInstance on every call and stored in
			// mDatabase.
			mDatabase=DataBaseAccess.getInstance(getApplicationContext());
			data=mDatabase.getSongLyrics(songId);
		}
		return data;
	}
	public void updateSongLyrics(int songId,String lyrics)
	{
		mDatabase=DataBaseAccess.getInstance(getApplicationContext());
		mDatabase.updateLyrics(songId, lyrics);
	}
	public void deleteSongLyrics(int songId)
	{
		mDatabase=DataBaseAccess.getInstance(getApplicationContext());
		mDatabase.deleteLyrics(songId);
	}
	public void updateFavorite(int songId,int value)
	{
		mDatabase=DataBaseAccess.getInstance(getApplicationContext());
		mDatabase.updateFavorite(songId, value);
	}
	public void updateSongPlayedPlay(int songId,int value)
	{
		mDatabase=DataBaseAccess.getInstance(getApplicationContext());
		mDatabase.updateSongPlayedTime(songId, value);
	}
	public void updatePlayingSongIdPlaylist(int songId)
	{
		mDatabase=DataBaseAccess.getInstance(getApplicationContext());
		// The playing song id is stored only when the database reports a playing playlist id above
		// 0.
		int pId=mDatabase.getPlayingPlaylistId();
		if(pId>0)
		{
			mDatabase.setPlayingSongIdInPlaylist(pId, songId);
		}
	}
	public boolean isAlbumArtHidden(int songId)
	{
		DataBaseAccess db=DataBaseAccess.getInstance(getApplicationContext());
		// Returns true exactly when isAlbumArtShown yields 0; any other value counts as shown.
		return db.isAlbumArtShown(songId)==0?true:false;
	}
	//remove
	public void removeSong(int index)
	{
		// Removes only from the activity's playlist object.
		mPlaylist.removeSong(index);
	}
	private void setGlowEffectColor(int color){
		//glow color
		if(Build.VERSION.SDK_INT<=19)
		{
			// The platform overscroll drawables are looked up by name in the android package. The
			// color filter is applied with SRC_ATOP to the Drawable returned here.
			int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
			Drawable androidGlow = getResources().getDrawable(glowDrawableId);
			androidGlow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}
	private void setEdgeEffectColor(int color){
		//edge color
		if(Build.VERSION.SDK_INT<=19)
		{
			int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
			Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
			androidEdge.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}
	//get playlist
	public Playlist getPlaylist()
	{
		// When mPlaylist is null a new empty Playlist is returned but not stored, so each such
		// call gives a different object.
		return mPlaylist==null?new Playlist(getApplicationContext()):mPlaylist;
	}
	public Toolbox getToolBox()
	{
		return mToolbox;
	}
	//get current songtitle
	public String getCurrentSongTitle()
	{
		// Returns null when the service is unbound or has no current song.
		return mPlayerService==null?null:mPlayerService.getCurrentSong()==null?null:
			mPlayerService.getCurrentSong().getTitle();
	}
	//get current song Id
	public int getCurrentSongId()
	{
		// Returns -1 when the service is unbound or has no current song; many actions and lookups
		// use -1 as "no song".
		int id=-1;
		if(mPlayerService!=null)
		{
			Song s=mPlayerService.getCurrentSong();
			if(s!=null)
			{
				id=s.getId();
			}
		}
		return id;
	}
	//set current song index
	public void setCurrentSongIndex(int index)
	{
		// Updates the service too, so it requires a bound service.
		mCurrentSongIndex=index;
		mPlayerService.setCurrentSongIndex(mCurrentSongIndex);
	}
	//reload lyrics
	public void requestUpdateLyrics()
	{
		new LyricsLoader().execute();
	}
	//get toast
	public ToastMessage getToast()
	{
		return mToast;
	}
	//setNeedToUpdateUI
	public void setNeedUpdateUI(boolean val)
	{
		mNeedToUpdateUI=val;
	}
	//setNeedUpdate Lyrics
	public void setNeedUpdateLyrics(boolean val)
	{
		mShouldUpdateLyrics=val;
	}
	//set background color
	public void setBackgroundToDefault(){
		mLinearlayoutMainBg.setBackgroundResource(android.R.color.transparent);
	}
	//message
	public void showMessageBox(String content,OnTouchListener okEvent,OnTouchListener cancelEvent){
		// The box is created lazily and added over the whole content. dismissMessageBox removes it
		// and nulls the field, so each show after a dismiss builds a new box.
		if(mMessageBox==null)
		{
			mMessageBox=new MessageBox(getApplicationContext(),true);
			LinearLayout.LayoutParams pr=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addContentView(mMessageBox, pr);
		}
		mMessageBox.setMessageContent(content);
		mMessageBox.setOkButtonOnTouchListener(okEvent);
		mMessageBox.setCancelButtonOnTouchListener(cancelEvent);
		//show
		Animation animation=AnimationUtils.loadAnimation(getBaseContext(),R.anim.message_box_slide_top_to_bottom_fade_in);
		// fillAfter keeps the end state of the slide and fade after the animations finish.
		animation.setStartOffset(0);
		animation.setFillAfter(true);
		mMessageBox.getContent().startAnimation(animation);
		animation=AnimationUtils.loadAnimation(getBaseContext(),R.anim.message_box_bg_fade_in_fast);
		animation.setFillAfter(true);
		animation.setStartOffset(0);
		mMessageBox.getBackgroundLayout().startAnimation(animation);
		mIsMessageBoxShowing=true;
	}
		//dismiss
	public void dismissMessageBox(){
		// The content is set GONE at once while its exit animation starts. The background fade's
		// end listener removes the whole box.
		Animation animation=AnimationUtils.loadAnimation(getBaseContext(),R.anim.message_box_slide_bottom_to_top_fade_out);
		animation.setStartOffset(0);
		animation.setFillAfter(true);
		mMessageBox.getContent().startAnimation(animation);
		mMessageBox.getContent().setVisibility(View.GONE);
		animation=AnimationUtils.loadAnimation(getBaseContext(), R.anim.message_box_bg_fade_out_fast);
		animation.setFillAfter(true);
		mMessageBox.getBackgroundLayout().startAnimation(animation);
		// The end listener is set right after the fade starts; onAnimationEnd comes later on the
		// UI thread, so it still fires.
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewManager)mMessageBox.getParent()).removeView(mMessageBox);
				// Clearing the field and restoring mIsMessageBoxReady lets showMessageBox run
				// again and its buttons react.
				mMessageBox=null;
				mIsMessageBoxShowing=false;
				mIsMessageBoxReady=true;
			}
		});
	}
	//check if can click message box btn or not
	private boolean mIsMessageBoxReady=true;
	/**
	 * Lets other code check whether the current message box buttons still react.
	 */
	public boolean isCanClickMessageBox()
	{
		return mIsMessageBoxReady;
	}
	public void setCanClickMessageBox(boolean val)
	{
		mIsMessageBoxReady=val;
	}
	@Override
	public void onBackPressed(){
		// Back closes the innermost layer first: the message box, then the toolbox sub-page, then
		// the toolbox. Only when none is open does it leave the activity.
		if(mIsMessageBoxShowing)
		{
			dismissMessageBox();
		}
		else if(mToolbox.isShowing())
		{
			// The flipper is found through the activity because it lives inside the toolbox's
			// current layout.
			if(mIsSubToolboxShowing)
			{
				ViewFlipper viewFlipper=(ViewFlipper)findViewById(R.id.view_flipper_toolbox_player);
				viewFlipper.setDisplayedChild(0);
				mIsSubToolboxShowing=false;
			}
			else
			{
				mToolbox.close();
			}
		}
		else
		{
			// Resets WelcomeActivity's static loaded flag and marks the skin released on the
			// service before finishing.
			WelcomeActivity.isLoaded=false;
			if(mPlayerService!=null)
			{
				mPlayerService.notifySkinReleased(true);
			}
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e("OnDestroy", "MainActivity, should dis"+mShouldDisplayNotification);
		// Releases the skin under the MAIN_ACTIVYTY key, unbinds the root's drawables and then
		// requests garbage collection.
		if(mSkin!=null)
		{
			mSkin.release(ThemeManager.MAIN_ACTIVYTY);
		}
		unbindDrawables(findViewById(R.id.root_view_main_activity));
		System.gc();
		if(mPlayerService!=null)
		{
			mPlayerService.notifySkinReleased(true);
			// The notification is shown only when playback was started or running at connect time
			// and is still running; otherwise only the widget is updated with false.
			if(mShouldDisplayNotification)
			{
				if(mPlayerService.isPlaying())
				{
					mPlayerService.displayNotification(true);
					mPlayerService.updateWidget(true);
				}
			}
			else
			{
				mPlayerService.updateWidget(false);
			}
		}

	}
	//show
	public void doLaisimAnimation(float x,float y)
	{
		// Starts the touch animation at window coordinates x and y.
		mLaisimMainAnimation.animate(x, y);
	}
	public void doLaisimAnimation(View v)
	{
		if(v!=null)
		{
			int[] loc=new int[2];
			v.getLocationInWindow(loc);
			// The center is computed with integer halves. Example: location (100, 200) and size
			// 45×30 give x = 100 + 22 = 122 and y = 200 + 15 = 215.
			float x=loc[0]+v.getWidth()/2;
			float y=loc[1]+v.getHeight()/2;
			mLaisimMainAnimation.animate(x, y);
		}
	}
	//gesture
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity go to the gesture detector, whose callbacks here all
		// return false.
		return mGesture.onTouchEvent(event);
	}
	//the current album art
	public Bitmap getCurrentAlbumArtBitmap()
	{
		return mAlbumArtBitmap;
	}
	//gesture methods (not implemented)
	@Override
	public boolean onDown(MotionEvent event) {
		// Every gesture callback in this class returns false or does nothing.
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	class AlbumArtExtracter extends AsyncTask<Song, Void, Bitmap>
	{
		/**
		 * Remembers the song the task was started for, so onPostExecute can drop results for a
		 * song that is no longer current.
		 */
		private Song mSong;
		@Override
		protected Bitmap doInBackground(Song... params) {
			Bitmap bm=null;
			Song song=params[0];
			mSong=song;
			// Returns null when album-art display is off or the song's art is hidden.
			// onPostExecute then shows the skin's default art. The field is written there, on
			// the UI thread.
			if(mIsDisplayAlbumArt&&!isAlbumArtHidden(song.getId()))
			{
				// The change flag is cleared only when extraction is attempted. With album art
				// turned off it stays set, and each updateUI starts a new task.
				mIsNeedChangedAlbumArt=false;
				bm=song.extractAlbumArt(MainActivity.this.getApplicationContext());
			}
			return bm;
		}
		@Override
		protected void onPostExecute(Bitmap result){
			// Tasks run in parallel: one for a song that is no longer playing shows nothing.
			if(mSong.getId()!=getCurrentSongId())
			{
				// The comparison uses the service's current song id, which is -1 after the service
				// disconnects or has no song.
				return;
			}
			// Entry 1 of mFragmentList is the album art fragment, the same index initPager used.
			MainAlbumArtFragment maa=(MainAlbumArtFragment)mFragmentList.get(1);
			if(result!=null)
			{
				mAlbumArtBitmap=result;
				maa.setImage(getApplicationContext(), mAlbumArtBitmap);
				if(mAlbumArtBitmap!=null&&!mAlbumArtBitmap.isRecycled())
				{
					setBackgroundBlur(mAlbumArtBitmap,true);
				}
			}
			else
			{
				// Without art the fragment shows ThemeManager's skin default album, and the
				// background goes transparent.
				maa.setImage(getApplicationContext(), ((BitmapDrawable)ThemeManager.getSelectedSkin().getDefaultAlbum()).getBitmap());
				setBackgroundToDefault();
			}
		}
	}
	//blurer
	class BackgroundBlurer extends AsyncTask<Bitmap, Void, Bitmap>
	{
		private boolean mIsBlur;
		public BackgroundBlurer (boolean isBlur)
		{
			mIsBlur=isBlur;
		}
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			// Blurs with Utils.boxBlur at radius 30 when requested; otherwise the small copy
			// passes through unchanged.
			return mIsBlur?Utils.boxBlur(params[0],30):params[0];
		}
		@Override
		protected void onPostExecute(Bitmap result)
		{
			//new fade effect
			com.jallevia.laisim.silver.utils.Animator.applyAlphaAnimation(mLinearlayoutMainBg, 500, null, 0.0F, 1.0F);
			setDrawableForView(mLinearlayoutMainBg,new BitmapDrawable(getApplicationContext().getResources(),result));
			mShouldChangeBg=false;
		}
	}
	//Lyrics loader
	public class LyricsLoader extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected String doInBackground(Void... params) {
			// Runs in the background; without a service the result is null and the lyrics fragment
			// receives null.
			return mPlayerService!=null?MainActivity.this.loadSongLyrics(getCurrentSongId()):null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			MainLyricsFragment ml=(MainLyricsFragment)mFragmentList.get(2);
			ml.setLyrics(result);
			// Clears the flag so updateUI does not start another load until the next song change.
			mShouldUpdateLyrics=false;
		}
	}
	//mBroadcast Receivers
	//broadcast from service
	private BroadcastReceiver mBroadcastUpdateSongInfo=new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mPlayerService!=null)
			{
				Log.i("mainac", "mBroadcastUpdateSongInfo"+mPlayerService.getCurrentSongIndex());
				// A null current song resets the screen; otherwise the lyrics are flagged for
				// reload and the screen refreshed.
				if(mPlayerService.getCurrentSong()==null)
				{
					MainActivity.this.resetLaiSimUI();
				}
				else
				{
					mShouldUpdateLyrics=true;
					// For the same index only a re-blur is requested, which updateUI performs
					// without a new extraction.
					if(mCurrentSongIndex==mPlayerService.getCurrentSongIndex())
					{
						mIsNeedToBlur=true;
					}
					MainActivity.this.updateUI();
					//check if current song has album art or not
					if(MainActivity.this.getCurrentSongId()!=-1&&!mPlayerService.getCurrentSong().hasAlbumArt())
					{
						// A song without embedded art gets a lookup only when it has no stored art
						// either.
						if(mFragmentList.size()>1)
						{
							// A lookup for art starts only when the song has no embedded art and
							// the album art fragment reports none stored for its id.
							boolean hasStoredArt=((MainAlbumArtFragment)mFragmentList.get(1)).isSongHadAlbumArt(getCurrentSongId());
							if(!hasStoredArt)
							{
								// AlbumArtGettingTask runs on the default executor with the
								// current song id.
								new AlbumArtGettingTask(getApplicationContext()).execute(getCurrentSongId());
							}
						}
					}
				}
			}
		}
	};
	@SuppressLint("InlinedApi")
	private Animator.AnimatorListener mAnimatorTip=new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Runs when closeTips' fade ends, freeing the tips' drawables before hiding the
			// layout.
			MainActivity.this.unbindDrawables(mLayoutTips);
			mLayoutTips.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	};
	//stopping
	private BroadcastReceiver mBroadcastPauseStopSong=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mPlayerService!=null)
			{
				// Only the play or pause image is updated; progress and texts stay as they are.
				MainActivity.this.updatePlayingStatus();
			}
		}
	};
	//handler
	private Handler mLongPressHandler= new Handler();
	private Runnable mLongPressRunnable=new Runnable()
	{

		@Override
		public void run() {
			// Marks the gesture as a long press so the play button's release does not toggle
			// playback, then opens the main toolbox.
			mIsLongClickAction=true;
			MainActivity.this.showToolbox();
		}
	};
	//seek forword/backword
	private int mForwardTime=1000;//1s
	/**
	 * Seek direction chosen on ACTION_DOWN: true for the next button, false for the previous
	 * button.
	 */
	private boolean mIsForword=true;//Forword
	private Runnable mSeekRunnable=new Runnable()
	{

		@Override
		public void run() {
			// The flag tells the release handler that the hold seeked, so it does not skip a
			// track.
			mIsLongClickAction=true;
			// The step grows by 1000 before each seek. From the initial 1000, the first tick seeks
			// 2000 ms, the second 3000 ms, the third 4000 ms. The release that ends the hold sets it
			// back to 1000.
			mForwardTime+=1000;
			if(mIsForword)
			{
				mPlayerService.playForward(mForwardTime);
			}
			else
			{
				mPlayerService.playBackward(mForwardTime);
			}
			// The runnable reposts itself every 1000 ms until the button's ACTION_UP removes it
			// from the handler.
			mLongPressHandler.postDelayed(mSeekRunnable, 1000);
		}
	};
	//update played time
	private BroadcastReceiver mBroadcastUpdatePlayedTime=new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mPlayerService!=null)
			{
				// The played position comes from the broadcast_current_dur extra, defaulting to 0.
				int curDur=intent.getIntExtra("broadcast_current_dur", 0);
				mSlimProgress.setProgress(curDur);
				String curDurStr=Utils.convertTimeToString(curDur);
				mTvCurrentDuration.setText(curDurStr);
				int dur=mPlayerService.getCurrentSongDuration();
				// The background fade starts once within the last second. Example: with a duration
				// of 180000 and a position of 179100, 180100 ≥ 180000 triggers it, and
				// mShouldChangeBg blocks repeats until the blurer finishes.
				if(curDur+1000>=dur && !mShouldChangeBg)
				{
					MainActivity.this.changeMainLayoutEffect();
				}
			}
		}
	};
}
