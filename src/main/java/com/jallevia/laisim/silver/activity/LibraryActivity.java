/*
 * Lets the user browse the media library held by DataBaseAccess inside a MyViewFlipper whose pages
 * are the category grid (0), the artist, genre, folder or playlist list (1), the album grid (2)
 * and the song list (3). Item clicks refill the shared lists mListSong, mListAlbum and
 * mListTwoLineItem from the database, notify the matching adapter and flip forward, while the back
 * buttons flip back using mNextDisplayedChild. Picking a song hands the list to the bound
 * PlayerService and saves the browsing positions to SharedPreferences through InitTask, which
 * onCreate also runs to load them back. Long clicks open a Toolbox whose actions play, add to a
 * playlist, delete, set a ringtone, send or show details, the delete and ringtone actions behind a
 * MessageBox. Album lengths and art are filled in by two chained background tasks started when the
 * album page is shown.
 */
package com.jallevia.laisim.silver.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.adapter.LibraryAllSongsAdapter;
import com.jallevia.laisim.silver.adapter.LibraryGridAdapter;
import com.jallevia.laisim.silver.adapter.LibraryGridAlbumAdapter;
import com.jallevia.laisim.silver.adapter.LibraryTwoLineListAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.CreatePlaylistDialog;
import com.jallevia.laisim.silver.dialog.CreatePlaylistFromToolBoxDialog;
import com.jallevia.laisim.silver.dialog.MessageBox;
import com.jallevia.laisim.silver.entity.AlbumItem;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.entity.TwoLineItem;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.MyViewFlipper;
import com.jallevia.laisim.silver.view.SlimProgressBar;
import com.jallevia.laisim.silver.view.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IFlipperIndexChanged so that MyViewFlipper reports every page change to
 * onIndexChanged, which refreshes the record count and may start the album tasks.
 */
public class LibraryActivity extends BaseActivity implements
        MyViewFlipper.IFlipperIndexChanged {

    /**
     * Type codes kept in mTypeList and sent as the "com.jallevia.laisim.cpftcmd" extra to
     * CreatePlaylistFromToolBoxDialog. TYPE_SONG and TYPE_ALBUM equal 0 and 1, so they are also
     * written into mListMode, where those two values mean artist mode and genre mode.
     */
    public static final int TYPE_SONG = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_ARTIST = 2;
    public static final int TYPE_GENRE = 3;
    public static final int TYPE_FOLDER = 4;

    /**
     * Each adapter view fills one flipper page: mGridViewLibrary page 0, mTwoLineListView page 1
     * (a GridView switched between one and two columns), mGridViewAlbums page 2 and mListView page
     * 3.
     */
    private GridView mGridViewLibrary, mTwoLineListView, mGridViewAlbums;
    private ListView mListView;
    private TextView mBtnBack, mBtnTwoLineBack, mBtnCreatePlaylist, mBtnAlbumBack;
    private TextSwitcher mTsNumberRecored;
    private SlimProgressBar mProgressTransparent;
    private MessageBox mMessageBox;
    private Animation mInAnimationLeftRight, mInAnimationRightLeft;

    /**
     * mIsMessageBoxReady starts true and is cleared by the first up-touch on a message box button,
     * so further touches are swallowed until the fade-out in dismissMessageBox ends and sets it
     * back. mIsDirectToAlbum is true when the album grid was opened straight from the all-albums
     * category, so its back button returns to page 0.
     */
    private boolean mIsMessageBoxReady = true, mIsMessageBoxShowing, mIsDirectToAlbum;

    private MyViewFlipper mViewFlipper;

    /**
     * Page that mBtnBack flips to, set by the forward clicks: 0 from the category grid, 1 from the
     * two-line list, 2 from the album grid. Example: artist to albums sets 1, album to songs sets
     * 2; mBtnBack shows page 2 and decrements to 1, so the album back button then shows page 1.
     */
    private int mNextDisplayedChild;
    /**
     * The plain indices are the positions being browsed now; the Saved ones are the positions the
     * playing list came from, loaded by applyPlayingData and compared with new clicks to decide
     * whether to highlight the playing item. mGridViewIndex starts at 2, the all-songs category.
     */
    private int mGridViewIndex = 2, mTwoLineListViewIndex = -1,
            mGridViewAlbumIndex = -1, mListViewSongIndex = -1,
            mGridViewIndexSaved = -1, mTwoLineListViewIndexSaved = -1,
            mGridViewAlbumIndexSaved = -1, mListViewSongIndexSaved = -1;

    /**
     * What the toolbox acts on, and what doDeleteLib switches on: 0 for a long-clicked two-line
     * item, 1 for a long-clicked album, 2 for a single song picked or long-clicked in the song
     * list; -1 until one of these happens.
     */
    private int mPlaySource = -1;
    // 0 artist, 1 genre, 2 folder, 3 playlist
    private int mListMode = TYPE_SONG;

    /**
     * Adapters built once in initVars around the three shared lists; pages are refreshed by
     * changing those lists and calling notifyDataSetChanged.
     */
    private LibraryAllSongsAdapter mListAllSongAdapter;
    private LibraryGridAdapter mGridLibAdapter;
    private LibraryGridAlbumAdapter mGridAlbumAdapter;
    private LibraryTwoLineListAdapter mTwoLineListAdapter;

    private LinearLayout mLayoutBgTransparent;
    private boolean mIsBoundService;

    private PlayerService mPlayerService;

    /**
     * Y of the last touch on the two-line list, album grid or song list, recorded by their touch
     * listeners; showToolBox turns it into the toolbox content's top padding so the options open
     * near the touched row.
     */
    private int mViewPaddingTop = 0;
    /**
     * Which TYPE_ code the add-to-playlist action sends; a long-clicked playlist sets it to -1.
     */
    private int mTypeList = -1;
    /**
     * Name of the long-clicked two-line item, used as an artist, genre or folder name depending on
     * mListMode.
     */
    private String mArtistSelected = "";

    /**
     * Id of the playlist whose songs were opened in playlist mode; a song click writes it to the
     * database as the playing playlist.
     */
    private int mCurrentPlaylistId;

    private Toolbox mToolbox;

    private DataBaseAccess mDataBase;
    private List<AlbumItem> mListAlbum;
    private List<Song> mListSong;
    private List<TwoLineItem> mListTwoLineItem;

    /**
     * Name of the playlist at the saved index when the playlists category was reopened;
     * updatePlaylistIndex finds that playlist again by name after onActivityResult reloads the
     * list.
     */
    private String mNameOfSelectedPlaylist;

    /**
     * Binding callbacks for PlayerService. mPlayerService is null until the connection arrives and
     * again after a disconnect, which is why the code that reads playback state checks it first.
     */
    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mPlayerService = null;
            Log.d("SerConnect", "Disconnect");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {

            mPlayerService = ((PlayerService.LocalBinder) service)
                    .getService();
            Log.d("SerConnect", "Connected");
            // Once connected, the saved song index comes from the service's current index, so a
            // later re-highlight follows what the service plays rather than the stored preference.
            mListViewSongIndexSaved = mPlayerService.getCurrentSongIndex();
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE and sets the flag straight away; onResume and onPause use the
     * flag to pair each bind with one unbind.
     */
    public void doBindService() {
        bindService(new Intent(this, PlayerService.class),
                mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBoundService = true;
    }

    public void doUnBindService() {
        unbindService(mPlayerServiceConnection);
        mIsBoundService = false;
    }

    /**
     * Registered in onResume for "com.jallevia.laisim.songinfointent" and unregistered in onPause.
     * On each broadcast the song list highlight moves to the service's current index, stored as
     * both the browsing and the saved position; with no connected service nothing changes.
     */
    private BroadcastReceiver mBroadcastUpdateSongInfo = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPlayerService != null) {
                mListViewSongIndexSaved = mPlayerService.getCurrentSongIndex();
                mListViewSongIndex = mListViewSongIndexSaved;
                mListAllSongAdapter.setSelectedItem(mListViewSongIndex);
                mListAllSongAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Set by the toolbox Play action so the activity finishes when the toolbox close animation
     * ends instead of at once.
     */
    private boolean mFinishWhenCloseToolbox = false;

    // hides the toolbox once its close animation ends
    private Animator.AnimatorListener mAnimatorEventEx = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        // Releases the toolbox content's drawables and removes the toolbox from layout before any
        // finish, so the finishing path also gets this cleanup.
        @Override
        public void onAnimationEnd(Animator animation) {
            unbindDrawables(mToolbox.getContent());
            mToolbox.setVisibility(View.GONE);
            if (mFinishWhenCloseToolbox) {
                finish();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        // The library skin is loaded before the views are built so initViews and the touch
        // handlers can read the selected theme's colours.
        ThemeManager.loadSkin(getApplicationContext(), ThemeManager.LIBRARY_ACTIVYTY);

        // initVars must come first because initViews attaches the adapters it creates. InitTask(2)
        // may start before the views exist because onPostExecute is delivered on the UI thread,
        // after onCreate has returned and mGridViewLibrary has been found; setupListeners needs
        // all views found.
        initVars();
        new InitTask().execute(2);
        initViews();
        setupListeners();

    }

    /**
     * The adapters receive the same list objects the activity keeps; those lists are only cleared,
     * refilled or trimmed in place, so one notifyDataSetChanged is enough to redraw a page.
     */
    private void initVars() {
        mListAlbum = new ArrayList<AlbumItem>();
        mListSong = new ArrayList<Song>();
        mListTwoLineItem = new ArrayList<TwoLineItem>();

        mGridAlbumAdapter = new LibraryGridAlbumAdapter(
                getApplicationContext(), mListAlbum);

        mGridLibAdapter = new LibraryGridAdapter(getApplicationContext());

        mListAllSongAdapter = new LibraryAllSongsAdapter(
                getApplicationContext(), mListSong, getLayoutInflater());

        mTwoLineListAdapter = new LibraryTwoLineListAdapter(
                getApplicationContext(), mListTwoLineItem);

    }

    /**
     * Finds the views and attaches every adapter except the category grid's, which fillData
     * attaches after InitTask has put the saved selection on it. The back and create-playlist
     * buttons take the theme's normal text colour when a theme is selected.
     */
    private void initViews() {

        mProgressTransparent = (SlimProgressBar) findViewById(R.id.progress_lib_transparent_background);
        // The slim bar controls background opacity: it starts at 90 of 100 to match the layout's
        // initial alpha of 0.9, and a click at progress p sets alpha p/100, so 45 gives 0.45.
        mProgressTransparent.setMax(100);
        mProgressTransparent.setProgress(90);

        mLayoutBgTransparent = (LinearLayout) findViewById(R.id.layout_lib_background);
        setAlpha(mLayoutBgTransparent, 0.9f);

        mToolbox = (Toolbox) findViewById(R.id.layout_tool_box_library);

        mGridViewLibrary = (GridView) findViewById(R.id.grid_view_library);

        mGridViewAlbums = (GridView) findViewById(R.id.grid_view_library_albums);
        mGridViewAlbums.setAdapter(mGridAlbumAdapter);

        mBtnBack = (TextView) findViewById(R.id.tv_library_back);
        if (mBtnBack != null) {
            if (getSelectedTheme() != null) {
                mBtnBack.setTextColor(getSelectedTheme().getNormalTextColor());
            }
            setBackgroundColorForView(mBtnBack);
        }

        mBtnAlbumBack = (TextView) findViewById(R.id.tv_library_album_back);
        if (mBtnAlbumBack != null) {
            if (getSelectedTheme() != null) {
                mBtnAlbumBack.setTextColor(getSelectedTheme()
                        .getNormalTextColor());
            }
            setBackgroundColorForView(mBtnAlbumBack);
        }

        mBtnTwoLineBack = (TextView) findViewById(R.id.tv_library_two_line_back);
        if (mBtnTwoLineBack != null) {
            if (getSelectedTheme() != null) {
                mBtnTwoLineBack.setTextColor(getSelectedTheme()
                        .getNormalTextColor());
            }
            setBackgroundColorForView(mBtnTwoLineBack);
        }

        mBtnCreatePlaylist = (TextView) findViewById(R.id.tv_library_create_playlist);
        if (mBtnCreatePlaylist != null) {
            if (getSelectedTheme() != null) {
                mBtnCreatePlaylist.setTextColor(getSelectedTheme()
                        .getNormalTextColor());
            }
            setBackgroundColorForView(mBtnCreatePlaylist);
        }

        mListView = (ListView) findViewById(R.id.list_view_library);
        mListView.setAdapter(mListAllSongAdapter);

        mTwoLineListView = (GridView) findViewById(R.id.gridview_library_two_line_item);

        mTwoLineListView.setAdapter(mTwoLineListAdapter);

        mViewFlipper = (MyViewFlipper) findViewById(R.id.view_slipper_library);

        mTsNumberRecored = (TextSwitcher) findViewById(R.id.tv_library_number_of_record);

        if (mTsNumberRecored != null) {
            // Builds each TextView the switcher alternates between: themed colour, size 15, one
            // marquee line, 50 px tall and pinned to the bottom; the fast fade animations play
            // whenever onIndexChanged sets a new count.
            mTsNumberRecored.setFactory(new ViewSwitcher.ViewFactory() {

                @Override
                public View makeView() {
                    TextView tv = new TextView(getApplicationContext());
                    if (getSelectedTheme() != null) {
                        tv.setTextColor(getSelectedTheme()
                                .getNormalTextColor());
                    }
                    tv.setTextSize(15);
                    tv.setSingleLine(true);
                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            50, Gravity.BOTTOM);
                    tv.setLayoutParams(pa);

                    return tv;
                }
            });
            mTsNumberRecored.setInAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_in_fast));
            mTsNumberRecored.setOutAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.fade_out_fast));
        }
    }

    /**
     * Attaches the category adapter; called from InitTask.onPostExecute only after the saved
     * category has been set as its selected item.
     */
    private void fillData() {
        if (mGridViewLibrary != null) {
            mGridViewLibrary.setAdapter(mGridLibAdapter);
        }
    }

    /**
     * Loads the two in-animations for page flips. Each one's end re-enables the three back buttons
     * that the back handlers disable, and a disabled view passes no touches to its
     * OnTouchListener, so no new back flip can start until the incoming page has slid in.
     */
    private void setupAnimation() {
        mInAnimationLeftRight = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.slide_left_to_right_fade_in_fast);
        mInAnimationLeftRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBtnAlbumBack.setEnabled(true);
                mBtnBack.setEnabled(true);
                mBtnTwoLineBack.setEnabled(true);
            }
        });

        mInAnimationRightLeft = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.slide_right_to_left_fade_in_fast);
        mInAnimationRightLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBtnAlbumBack.setEnabled(true);
                mBtnBack.setEnabled(true);
                mBtnTwoLineBack.setEnabled(true);
            }
        });
    }

    private void setupListeners() {
        // Maps a click on the slim bar to the background layout's alpha, e.g. progress 30 gives
        // 0.3.
        mProgressTransparent
                .setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {

                    @Override
                    public void onClick(int newProgress) {
                        setAlpha(mLayoutBgTransparent,
                                ((float) newProgress / 100));
                    }
                });

        setupAnimation();

        mViewFlipper.setOnFlipperIndexChanged(this);

        // mBtnBack flips left to right to mNextDisplayedChild, clamping a negative value to 0,
        // then decrements it so the next press goes one page further back. Example: from a song
        // list opened from the category grid the value is 0, so page 0 shows and the value becomes
        // -1, clamped to 0 next time.
        mBtnBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);
                        Log.i("Btn ", "Btn up");

                        // Disabled before the flip; the in-animation listener from setupAnimation
                        // turns them back on when the page has arrived.
                        mBtnAlbumBack.setEnabled(false);
                        mBtnBack.setEnabled(false);
                        mBtnTwoLineBack.setEnabled(false);

                        mViewFlipper.setInAnimation(mInAnimationLeftRight);
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(),
                                        R.anim.slide_left_to_right_fade_out_fast));
                        if (mNextDisplayedChild < 0) {
                            mNextDisplayedChild = 0;
                        }
                        mViewFlipper.setDisplayedChild(mNextDisplayedChild);

                        mNextDisplayedChild--;

                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // Returns to page 0 when the album grid was opened from the all-albums category, otherwise
        // to mNextDisplayedChild, which this handler does not change.
        mBtnAlbumBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        // stop user to touch these Button
                        mBtnAlbumBack.setEnabled(false);
                        mBtnBack.setEnabled(false);
                        mBtnTwoLineBack.setEnabled(false);

                        mViewFlipper.setInAnimation(mInAnimationLeftRight);
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(),
                                        R.anim.slide_left_to_right_fade_out_fast));
                        if(mIsDirectToAlbum) {
                            mViewFlipper.setDisplayedChild(0);
                        } else {
                            mViewFlipper.setDisplayedChild(mNextDisplayedChild);
                        }
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // Goes straight to page 0 and hides the create-playlist button, which is shown only while
        // the playlists category is open.
        mBtnTwoLineBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        // stop user to touch these Button
                        mBtnAlbumBack.setEnabled(false);
                        mBtnBack.setEnabled(false);
                        mBtnTwoLineBack.setEnabled(false);

                        mViewFlipper.setInAnimation(mInAnimationLeftRight);
                        mViewFlipper
                                .setOutAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(),
                                        R.anim.slide_left_to_right_fade_out_fast));
                        mViewFlipper.setDisplayedChild(0);
                        mBtnCreatePlaylist.setVisibility(View.GONE);
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // Opens CreatePlaylistDialog for a result; onActivityResult reloads the playlists when it
        // reports RESULT_CODE_CREATE_PLAYLIST.
        mBtnCreatePlaylist.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        Intent i = new Intent(LibraryActivity.this,
                                CreatePlaylistDialog.class);
                        startActivityForResult(i, Common.REQUEST_CODE_FOR_CREATE_PLAYLIST);

                        flag = true;
                        break;
                }
                return flag;
            }
        });

        if (mGridViewLibrary != null) {

            // Each category refills its list and then picks the highlight: when pos equals
            // mGridViewIndexSaved, the category the playing list came from, the playing item is
            // highlighted and scrolled to; otherwise the highlight is cleared. Example: while
            // playing from all songs (saved 2), clicking entry 2 reselects the playing song, while
            // entry 0 shows most-played with nothing highlighted.
            mGridViewLibrary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    mViewFlipper.setInAnimation(mInAnimationRightLeft);
                    mViewFlipper
                            .setOutAnimation(AnimationUtils.loadAnimation(
                                    getApplicationContext(),
                                    R.anim.slide_right_to_left_fade_out_fast));
                    // mListMode is reset before the switch; the two-line categories then overwrite
                    // it with their mode: 0 for artists, 1 (TYPE_ALBUM) for genres, 2 for folders
                    // and 3 for playlists.
                    mIsDirectToAlbum = false;
                    mGridViewIndex = pos;
                    mListMode = TYPE_SONG;
                    switch (pos) {
                        // play most
                        case 0:

                            mListSong.clear();
                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListSong.addAll(mDataBase.getMostPlayedSongs());
                            if (pos != mGridViewIndexSaved) {
                                mListViewSongIndex = -1;
                                mListAllSongAdapter.setSelectedItem(-1);
                            } else {
                                if (mPlayerService != null) {
                                    // Here the current song is found by id within the most-played
                                    // list, giving -1 when it is absent or nothing is playing; the
                                    // other song categories take the service's current index as it
                                    // stands.
                                    mListViewSongIndex = getCurrentSongIndexById(mListSong);
                                } else {
                                    mListViewSongIndex = mListViewSongIndexSaved;
                                }
                                mListAllSongAdapter
                                        .setSelectedItem(mListViewSongIndex);
                                mListView.setSelection(mListViewSongIndex);
                            }
                            mListAllSongAdapter.notifyDataSetChanged();
                            mViewFlipper.setDisplayedChild(3);

                            mNextDisplayedChild = 0;
                            mTypeList = TYPE_SONG;

                            break;

                        // play favorit
                        case 1:

                            mListSong.clear();
                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListSong.addAll(mDataBase.getFavoriteSongs());
                            if (pos != mGridViewIndexSaved) {
                                mListViewSongIndex = -1;
                                mListAllSongAdapter.setSelectedItem(-1);
                            } else {
                                // The service's index is a position in the list last handed to it,
                                // reused here as a position in the refilled favourites list.
                                if (mPlayerService != null) {
                                    mListViewSongIndex = mPlayerService
                                            .getCurrentSongIndex();
                                } else {
                                    mListViewSongIndex = mListViewSongIndexSaved;
                                }
                                mListAllSongAdapter
                                        .setSelectedItem(mListViewSongIndex);
                                mListView.setSelection(mListViewSongIndex);
                            }
                            mListAllSongAdapter.notifyDataSetChanged();

                            mViewFlipper.setDisplayedChild(3);

                            mNextDisplayedChild = 0;
                            mTypeList = TYPE_SONG;

                            break;

                        // all songs
                        case 2:

                            mListSong.clear();

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListSong.addAll(mDataBase.getAllSong());
                            if (pos != mGridViewIndexSaved) {
                                mListViewSongIndex = -1;
                                mListAllSongAdapter.setSelectedItem(-1);
                            } else {
                                if (mPlayerService != null) {
                                    mListViewSongIndex = mPlayerService
                                            .getCurrentSongIndex();
                                } else {
                                    mListViewSongIndex = mListViewSongIndexSaved;
                                }
                                mListAllSongAdapter
                                        .setSelectedItem(mListViewSongIndex);
                                mListView.setSelection(mListViewSongIndex);
                            }
                            mListAllSongAdapter.notifyDataSetChanged();

                            mViewFlipper.setDisplayedChild(3);

                            mNextDisplayedChild = 0;
                            mTypeList = TYPE_SONG;

                            break;

                        // all albums
                        case 3:
                            // Cleared so that onIndexChanged starts AlbumLengthUpdater for this
                            // freshly loaded album list when page 2 appears.
                            mAlbumLengthLoaded = false;

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListAlbum.clear();
                            mListAlbum.addAll(mDataBase.getAllAlbum());
                            if (pos != mGridViewIndexSaved) {
                                mGridViewAlbumIndex = -1;
                                mGridAlbumAdapter.setSelectedItem(-1);
                            } else {
                                mGridAlbumAdapter
                                        .setSelectedItem(mGridViewAlbumIndexSaved);
                            }

                            mGridAlbumAdapter.notifyDataSetChanged();
                            mViewFlipper.setDisplayedChild(2);

                            mNextDisplayedChild = 0;
                            mListMode = TYPE_SONG;

                            // Lets the album back button jump straight to page 0, since no
                            // two-line page was passed on the way.
                            mIsDirectToAlbum = true;
                            mTypeList = TYPE_ALBUM;

                            break;

                        // artists
                        case 4:

                            // Artists, genres and playlists use two columns; folders, whose names
                            // are paths, use one.
                            mTwoLineListView.setNumColumns(2);

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListTwoLineItem.clear();
                            mListTwoLineItem.addAll(mDataBase.getAllArtist());
                            if (pos != mGridViewIndexSaved) {
                                mTwoLineListViewIndex = -1;
                                mTwoLineListAdapter.setSelectedItem(-1);
                            } else {
                                mTwoLineListAdapter
                                        .setSelectedItem(mTwoLineListViewIndexSaved);
                                mTwoLineListView
                                        .setSelection(mTwoLineListViewIndexSaved);
                            }
                            mTwoLineListAdapter.notifyDataSetChanged();

                            // TYPE_SONG holds the value 0, which is artist mode for the two-line
                            // click, the long click, the album grid and the album tasks.
                            mListMode = TYPE_SONG;

                            mViewFlipper.setDisplayedChild(1);

                            mTypeList = TYPE_ARTIST;

                            break;

                        // Genre
                        case 5:

                            mTwoLineListView.setNumColumns(2);

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListTwoLineItem.clear();
                            mListTwoLineItem.addAll(mDataBase.getAllGenre());
                            if (pos != mGridViewIndexSaved) {
                                mTwoLineListViewIndex = -1;
                                mTwoLineListAdapter.setSelectedItem(-1);
                            } else {
                                mTwoLineListAdapter
                                        .setSelectedItem(mTwoLineListViewIndexSaved);
                                mTwoLineListView
                                        .setSelection(mTwoLineListViewIndexSaved);
                            }
                            mTwoLineListAdapter.notifyDataSetChanged();

                            // TYPE_ALBUM holds the value 1, which is genre mode, so album queries
                            // made from this page are filtered by genre.
                            mListMode = TYPE_ALBUM;

                            mViewFlipper.setDisplayedChild(1);

                            mTypeList = TYPE_GENRE;

                            break;

                        // playlists
                        case 6:

                            mTwoLineListView.setNumColumns(2);

                            mBtnCreatePlaylist.setVisibility(View.VISIBLE);

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListTwoLineItem.clear();
                            // The recently-added entry always comes first, followed by the stored
                            // playlists; playlist mode handles an entry with id 0 by loading the
                            // recently added songs.
                            mListTwoLineItem.add(mDataBase
                                    .getRecentlyAddedPlaylist());
                            mListTwoLineItem
                                    .addAll(mDataBase.getAllPlayList());

                            if (pos != mGridViewIndexSaved) {
                                mTwoLineListViewIndex = -1;
                                mTwoLineListAdapter.setSelectedItem(-1);
                            } else {
                                // Reopening the category the playing list came from moves the
                                // saved two-line index to the playlist the database records as
                                // playing, when that id is found in the reloaded list.
                                updatePlaylistIndexById();

                                mTwoLineListAdapter
                                        .setSelectedItem(mTwoLineListViewIndexSaved);
                                mTwoLineListView
                                        .setSelection(mTwoLineListViewIndexSaved);

                                // The name is kept only for an index inside the list, so
                                // onActivityResult can find the same playlist after a reload
                                // shifts positions.
                                if (mTwoLineListViewIndexSaved >= 0
                                        && mTwoLineListViewIndexSaved < mListTwoLineItem.size()) {
                                    mNameOfSelectedPlaylist = mListTwoLineItem
                                            .get(mTwoLineListViewIndexSaved).name;
                                }
                            }
                            mTwoLineListAdapter.notifyDataSetChanged();

                            mListMode = 3;

                            mViewFlipper.setDisplayedChild(1);

                            break;

                        // folders
                        case 7:

                            mTwoLineListView.setNumColumns(1);

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListTwoLineItem.clear();
                            mListTwoLineItem.addAll(mDataBase
                                    .getAllSongFolder());
                            if (pos != mGridViewIndexSaved) {
                                mTwoLineListViewIndex = -1;
                                mTwoLineListAdapter.setSelectedItem(-1);
                            } else {
                                mTwoLineListAdapter
                                        .setSelectedItem(mTwoLineListViewIndexSaved);
                                mTwoLineListView
                                        .setSelection(mTwoLineListViewIndexSaved);
                            }
                            mTwoLineListAdapter.notifyDataSetChanged();

                            mListMode = 2;

                            mViewFlipper.setDisplayedChild(1);

                            mTypeList = TYPE_FOLDER;

                            break;

                        // lyrics
                        case 8:
                            mListSong.clear();
                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mListSong.addAll(mDataBase.getSongsHasLyrics());
                            if (pos != mGridViewIndexSaved) {
                                mListViewSongIndex = -1;
                                mListAllSongAdapter.setSelectedItem(-1);
                            } else {
                                if (mPlayerService != null) {
                                    mListViewSongIndex = mPlayerService
                                            .getCurrentSongIndex();
                                } else {
                                    mListViewSongIndex = mListViewSongIndexSaved;
                                }
                                mListAllSongAdapter
                                        .setSelectedItem(mListViewSongIndex);
                                mListView.setSelection(mListViewSongIndex);
                            }
                            mListAllSongAdapter.notifyDataSetChanged();
                            mViewFlipper.setDisplayedChild(3);

                            mNextDisplayedChild = 0;
                            mTypeList = TYPE_SONG;

                            break;
                    }
                }
            });

            // Dispatches on the mode set by the category click: artists and genres load the album
            // grid, folders and playlists load the song list, and every branch sets
            // mNextDisplayedChild to 1 so back returns here. Highlights are restored only when pos
            // equals mTwoLineListViewIndexSaved.
            mTwoLineListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int pos, long id) {

                            mViewFlipper.setInAnimation(mInAnimationRightLeft);
                            mViewFlipper
                                    .setOutAnimation(AnimationUtils.loadAnimation(
                                            getApplicationContext(),
                                            R.anim.slide_right_to_left_fade_out_fast));

                            mIsDirectToAlbum = false;

                            // Also read as ti.name by the artist and genre branches; the folder
                            // and playlist branches read the same entry again by pos.
                            TwoLineItem ti = mListTwoLineItem.get(pos);

                            mTwoLineListViewIndex = pos;

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());

                            // artist
                            if (mListMode == 0) {
                                // Cleared for each new album list so its lengths and art are
                                // loaded once page 2 is shown.
                                mAlbumLengthLoaded = false;

                                mListAlbum.clear();
                                mListAlbum.addAll(mDataBase
                                        .getAlbumByArtist(ti.name));

                                if (pos != mTwoLineListViewIndexSaved) {
                                    mGridAlbumAdapter.setSelectedItem(-1);
                                } else {
                                    mGridAlbumAdapter
                                            .setSelectedItem(mGridViewAlbumIndexSaved);
                                    mGridViewAlbums
                                            .setSelection(mGridViewAlbumIndexSaved);
                                }
                                mGridAlbumAdapter.notifyDataSetChanged();

                                mViewFlipper.setDisplayedChild(2);
                                mNextDisplayedChild = 1;

                                mListMode = TYPE_SONG;
                            }

                            // Genre
                            else if (mListMode == 1) {
                                mAlbumLengthLoaded = false;

                                mListAlbum.clear();
                                mListAlbum.addAll(mDataBase.getAlbumByGenre(ti.name));
                                if (pos != mTwoLineListViewIndexSaved) {
                                    mGridAlbumAdapter.setSelectedItem(-1);
                                } else {
                                    mGridAlbumAdapter
                                            .setSelectedItem(mGridViewAlbumIndexSaved);
                                    mGridViewAlbums
                                            .setSelection(mGridViewAlbumIndexSaved);
                                }
                                mGridAlbumAdapter.notifyDataSetChanged();

                                mViewFlipper.setDisplayedChild(2);
                                mNextDisplayedChild = 1;
                            }

                            // folder
                            else if (mListMode == 2) {

                                mListSong.clear();
                                mListSong.addAll(mDataBase
                                        .getSongsByFolder(mListTwoLineItem
                                                .get(pos).name));
                                if (pos != mTwoLineListViewIndexSaved) {
                                    mListAllSongAdapter.setSelectedItem(-1);
                                } else {
                                    if (mPlayerService != null) {
                                        mListViewSongIndex = mPlayerService
                                                .getCurrentSongIndex();
                                    } else {
                                        mListViewSongIndex = mListViewSongIndexSaved;
                                    }
                                    mListAllSongAdapter
                                            .setSelectedItem(mListViewSongIndex);
                                    mListView.setSelection(mListViewSongIndex);
                                }

                                mListAllSongAdapter.notifyDataSetChanged();
                                mViewFlipper.setDisplayedChild(3);
                                mNextDisplayedChild = 1;
                            }

                            // playlist
                            else if (mListMode == 3) {
                                // The id is remembered so a later song click can mark this
                                // playlist as playing; id 0 is the recently-added entry, whose
                                // songs come from a separate query.
                                int playlistId = mListTwoLineItem.get(pos).id;
                                mCurrentPlaylistId = playlistId;
                                mListSong.clear();
                                if (playlistId == 0) {
                                    mListSong.addAll(mDataBase
                                            .getRecentlyAddedSongs());
                                } else {
                                    mListSong
                                            .addAll(mDataBase
                                                    .getSongByPlaylist(playlistId));
                                }
                                if (pos != mTwoLineListViewIndexSaved) {
                                    mListAllSongAdapter.setSelectedItem(-1);
                                } else {
                                    if (mPlayerService != null) {
                                        mListViewSongIndex = mPlayerService
                                                .getCurrentSongIndex();

                                        // updateSongIndexById then replaces the index with the
                                        // position of the song the database records as playing in
                                        // the playing playlist, when that song is in the loaded
                                        // list.
                                        updateSongIndexById();
                                    } else {
                                        mListViewSongIndex = mListViewSongIndexSaved;
                                        updateSongIndexById();
                                    }
                                    mListAllSongAdapter
                                            .setSelectedItem(mListViewSongIndex);
                                    mListView.setSelection(mListViewSongIndex);
                                }
                                mListAllSongAdapter.notifyDataSetChanged();
                                mViewFlipper.setDisplayedChild(3);
                                mNextDisplayedChild = 1;
                            }
                        }
                    });

            // Loads the tapped album's songs, by album and artist in artist mode or additionally
            // by genre in genre mode; other modes leave the song list empty. Page 3 is shown and
            // mNextDisplayedChild set to 2 so back returns to the album grid.
            mGridViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    mViewFlipper.setInAnimation(mInAnimationRightLeft);
                    mViewFlipper
                            .setOutAnimation(AnimationUtils.loadAnimation(
                                    getApplicationContext(),
                                    R.anim.slide_right_to_left_fade_out_fast));
                    AlbumItem ai = mListAlbum.get(pos);
                    mGridViewAlbumIndex = pos;

                    mDataBase = DataBaseAccess
                            .getInstance(getApplicationContext());
                    mListSong.clear();

                    // with artist
                    if (mListMode == 0) {
                        mListSong.addAll(mDataBase.getSongsFromAlbum(ai.name,
                                ai.artist));
                    }

                    // with genre
                    else if (mListMode == 1) {
                        mListSong
                                .addAll(mDataBase.getSongsFromAlbumAndGenre(
                                        ai.name, ai.artist, ai.genre));
                    }

                    // The playing song is highlighted only when the tapped album sits at the saved
                    // album position.
                    if (pos != mGridViewAlbumIndexSaved) {
                        mListAllSongAdapter
                                .setSelectedItem(-1);
                    } else {
                        if (mPlayerService != null) {
                            mListViewSongIndex = mPlayerService
                                    .getCurrentSongIndex();
                        } else {
                            mListViewSongIndex = mListViewSongIndexSaved;
                        }
                        mListAllSongAdapter
                                .setSelectedItem(mListViewSongIndex);
                        mListView
                                .setSelection(mListViewSongIndex);
                    }
                    mListAllSongAdapter.notifyDataSetChanged();

                    mViewFlipper.setDisplayedChild(3);

                    mNextDisplayedChild = 2;
                }
            });

            // Plays the tapped song. In playlist mode the open playlist is marked playing,
            // otherwise the playing-playlist record is reset. InitTask copies mListSong on this
            // thread when it is constructed, then saves the indices and that copy in the
            // background while the service starts the same list at the tapped position.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    mListViewSongIndex = pos;
                    mPlaySource = 2;
                    mTypeList = TYPE_SONG;
                    if (mListMode == 3) {
                        mDataBase = DataBaseAccess
                                .getInstance(getApplicationContext());
                        mDataBase.setPlayingPlaylist(mCurrentPlaylistId, 1);
                    } else {
                        mDataBase = DataBaseAccess
                                .getInstance(getApplicationContext());
                        mDataBase.resetPlayingPlaylist();
                    }
                    // Created after mListViewSongIndex, mPlaySource and mTypeList are set, so the
                    // saved state describes this pick.
                    new InitTask().execute(1);
                    mPlayerService.setPlaylist(mListSong);
                    mPlayerService.resetAndPlay(mListViewSongIndex);
                    mListAllSongAdapter.setSelectedItem(mListViewSongIndex);
                    mListViewSongIndexSaved = mListViewSongIndex;
                    mListAllSongAdapter.notifyDataSetChanged();
                    // The browsing category becomes the saved one and is highlighted on page 0,
                    // marking where the playing list came from.
                    mGridViewIndexSaved = mGridViewIndex;
                    mGridLibAdapter.setSelectedItem(mGridViewIndex);
                    mGridLibAdapter.notifyDataSetChanged();
                }
            });

            // These touch listeners only record the touch y and return false, so scrolling, clicks
            // and long clicks still reach the view.
            mTwoLineListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewPaddingTop = (int) event.getY();
                    return false;
                }
            });

            // Opens the toolbox and loads every song of the long-clicked artist, genre, folder or
            // playlist into mListSong, so Play and Delete act on that whole group; mPlaySource 0
            // tells doDeleteLib to remove the two-line entry too.
            mTwoLineListView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(
                                AdapterView<?> adapterView, View view,
                                int pos, long id) {

                            showToolBox(mTwoLineListView);
                            mArtistSelected = mListTwoLineItem.get(pos).name;

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());

                            mPlaySource = 0;
                            mTwoLineListViewIndex = pos;
                            mListSong.clear();
                            // with artist
                            if (mListMode == 0) {
                                mListSong
                                        .addAll(mDataBase
                                                .getSongByArtist(mArtistSelected));
                                mTypeList = TYPE_ARTIST;
                            }
                            // with genre
                            else if (mListMode == 1) {
                                mListSong
                                        .addAll(mDataBase
                                                .getSongByGenre(mArtistSelected));
                                mTypeList = TYPE_GENRE;
                            }
                            // with folder
                            else if (mListMode == 2) {
                                mListSong
                                        .addAll(mDataBase
                                                .getSongsByFolder(mArtistSelected));
                                mTypeList = TYPE_FOLDER;
                            }
                            // with playlist
                            else if (mListMode == 3) {
                                int playlistId = mListTwoLineItem.get(pos).id;
                                if (playlistId == 0) {
                                    mListSong.addAll(mDataBase
                                            .getRecentlyAddedSongs());
                                } else {
                                    mListSong
                                            .addAll(mDataBase
                                                    .getSongByPlaylist(playlistId));
                                }
                                // -1 matches no TYPE_ case in the add-to-playlist switch; that
                                // button is hidden in playlist mode anyway.
                                mTypeList = -1;
                            }

                            return true;
                        }
                    });

            mGridViewAlbums.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewPaddingTop = (int) event.getY();
                    return false;
                }
            });

            // Loads the long-clicked album's songs by album and artist only, whatever the mode,
            // and clears the two-line index so it does not point at an unrelated item.
            mGridViewAlbums
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(
                                AdapterView<?> parent, View view, int pos,
                                long id) {

                            showToolBox(mGridViewAlbums);

                            String alName = mListAlbum.get(pos).name;
                            String alArtist = mListAlbum.get(pos).artist;

                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());

                            mPlaySource = 1;
                            mGridViewAlbumIndex = pos;
                            mTwoLineListViewIndex = -1;
                            mTypeList = TYPE_ALBUM;

                            mListSong.clear();
                            mListSong
                                    .addAll(mDataBase
                                            .getSongsFromAlbum(alName, alArtist));

                            return true;
                        }
                    });

            mListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewPaddingTop = (int) event.getY();
                    return false;
                }
            });

            // Records the long-clicked song; mPlaySource 2 makes Play start at this position and
            // Delete remove only this song, and passing mListView to showToolBox adds the
            // ringtone, send and details options.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int pos, long id) {
                    showToolBox(mListView);

                    mListViewSongIndex = pos;
                    mPlaySource = 2;
                    mTypeList = TYPE_SONG;

                    return true;
                }
            });
        }

    }

    /**
     * Linear scan returning the position of the first song whose id equals the service's current
     * song id, or -1 when no service, no current song or no match. Example: current id 42 at
     * position 3 gives 3.
     */
    private int getCurrentSongIndexById(List<Song> src) {
        if (mPlayerService == null) {
            return -1;
        }
        if (mPlayerService.getCurrentSong() == null) {
            return -1;
        }
        int id = mPlayerService.getCurrentSong().getId();
        for (int i = 0; i < src.size(); i++) {
            if (id == src.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets both the browsing and saved two-line index to the first item whose id equals the
     * playing playlist id from the database; with no match both stay as they were.
     */
    private void updatePlaylistIndexById() {
        mDataBase = DataBaseAccess.getInstance(getApplicationContext());
        int pId = mDataBase.getPlayingPlaylistId();
        for (int i = 0; i < mListTwoLineItem.size(); i++) {
            if (pId == mListTwoLineItem.get(i).id) {
                mTwoLineListViewIndex = i;
                mTwoLineListViewIndexSaved = mTwoLineListViewIndex;
                break;
            }
        }
    }

    /**
     * Looks up the song id recorded as playing in the playing playlist and, when it appears in
     * mListSong, sets both song indices to its position; otherwise the indices stay unchanged.
     */
    private void updateSongIndexById() {
        mDataBase = DataBaseAccess
                .getInstance(getApplicationContext());
        int pId = mDataBase.getPlayingPlaylistId();
        int sId = mDataBase.getPlayingSongIdInPlaylist(pId);
        for (int i = 0; i < mListSong.size(); i++) {
            if (sId == mListSong.get(i).getId()) {
                mListViewSongIndex = i;
                mListViewSongIndexSaved = i;
                break;
            }
        }
    }

    /**
     * Passes mAnimatorEventEx so the drawable release, hiding and optional finish run when the
     * close animation ends.
     */
    private void closeToolbox() {
        mToolbox.close(mAnimatorEventEx);
    }

    /**
     * Does nothing while the toolbox is already shown. Otherwise it inflates tool_box_library
     * afresh, so every button and listener is rebuilt for the current selection, and adds the
     * extra song options only for the song list.
     */
    private void showToolBox(AdapterView<?> adapterView) {
        if (mToolbox.isShowing()) {
            return;
        }
        mToolbox.setContentLayout(R.layout.tool_box_library);

        mToolbox.show();

        if (adapterView.equals(mListView)) { // extra options
            mToolbox.findViewById(R.id.layout_library_extra).setVisibility(
                    View.VISIBLE);
            createExtrasToolbox();
        }

        TextView btnPlay = (TextView) mToolbox
                .findViewById(R.id.tv_library_play);
        if (getSelectedTheme() != null) {
            btnPlay.setTextColor(getSelectedTheme().getNormalTextColor());
        }
        setBackgroundColorForView(btnPlay);

        btnPlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        // Disabled at once; a disabled view no longer sends touches to this
                        // listener, so one press plays only once while the toolbox closes.
                        btnPlay.setEnabled(false);

                        // In playlist mode the playlist at mTwoLineListViewIndex is recorded as
                        // playing; with an empty list the handler returns without playing and the
                        // button stays disabled.
                        if (mListMode == 3) {
                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            if (mListTwoLineItem.size() < 1) {
                                return true;
                            }
                            int pId = mListTwoLineItem.get(mTwoLineListViewIndex).id;
                            mDataBase.setPlayingPlaylist(pId, 1);
                        } else {
                            mDataBase = DataBaseAccess
                                    .getInstance(getApplicationContext());
                            mDataBase.resetPlayingPlaylist();
                        }
                        new InitTask().execute(1);
                        mPlayerService.setPlaylist(mListSong);
                        // A single picked song starts at its own position; a long-clicked group
                        // starts at its first song.
                        if (mPlaySource == 2) {
                            mPlayerService.resetAndPlay(mListViewSongIndex);
                        } else {
                            mPlayerService.resetAndPlay(0);
                        }
                        mPlayerService.notifySkinReleased(false);
                        setResult(Common.RESULT_CODE_LIBRARY_MAIN);
                        // The result is set before closing; finish waits for the close animation
                        // through mFinishWhenCloseToolbox.
                        mFinishWhenCloseToolbox = true;
                        closeToolbox();

                        flag = true;
                        break;
                }
                return flag;
            }
        });

        TextView btnAddToPlaylist = (TextView) mToolbox
                .findViewById(R.id.tv_library_add_to_playlist);
        // Hidden in playlist mode, which also covers a long-clicked playlist where mTypeList is
        // -1.
        if(mListMode == 3) { // is in playlist, no need to add to playlist
            btnAddToPlaylist.setVisibility(View.GONE);
        }
        if (getSelectedTheme() != null) {
            btnAddToPlaylist.setTextColor(getSelectedTheme()
                    .getNormalTextColor());
        }
        setBackgroundColorForView(btnAddToPlaylist);

        btnAddToPlaylist.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        btnAddToPlaylist.setEnabled(false);

                        Intent i = new Intent(LibraryActivity.this,
                                CreatePlaylistFromToolBoxDialog.class);
                        i.putExtra("com.jallevia.laisim.cpftcmd", mTypeList);
                        // The extra that identifies the selection depends on mTypeList: the song
                        // id at mListViewSongIndex, the album name and artist joined by a fixed
                        // separator string, or the name of the two-line item at
                        // mTwoLineListViewIndex.
                        switch (mTypeList) {
                            case TYPE_SONG:
                                i.putExtra("com.jallevia.laisim.cpftsid",
                                        mListSong.get(mListViewSongIndex).getId());
                                break;

                            case TYPE_ALBUM:
                                i.putExtra(
                                        "com.jallevia.laisim.cpftal",
                                        mListAlbum.get(mGridViewAlbumIndex).name
                                                + "6_99_6"
                                                + mListAlbum.get(mGridViewAlbumIndex).artist);
                                break;

                            case TYPE_ARTIST:
                                i.putExtra("com.jallevia.laisim.cpftart",
                                        mListTwoLineItem.get(mTwoLineListViewIndex).name);
                                break;

                            case TYPE_GENRE:
                                i.putExtra("com.jallevia.laisim.cpftalg",
                                        mListTwoLineItem.get(mTwoLineListViewIndex).name);
                                break;

                            case TYPE_FOLDER:
                                i.putExtra("com.jallevia.laisim.cpftfd",
                                        mListTwoLineItem.get(mTwoLineListViewIndex).name);
                                break;
                        }

                        startActivityForResult(i, Common.REQUEST_CODE_FOR_CREATE_PLAYLIST);

                        closeToolbox();

                        flag = true;
                        break;
                }
                return flag;
            }
        });

        TextView btnDel = (TextView) mToolbox
                .findViewById(R.id.tv_library_remove);
        if (getSelectedTheme() != null) {
            btnDel.setTextColor(getSelectedTheme().getNormalTextColor());
        }
        setBackgroundColorForView(btnDel);

        btnDel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        flag = true;

                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        // The toolbox starts closing before the confirmation box is added over the
                        // activity content.
                        btnDel.setEnabled(false);

                        closeToolbox();

                        mMessageBox = new MessageBox(getApplicationContext(), true);
                        String content = "";
                        // The plural string is used for more than one song; zero and one take the
                        // singular. A song picked from the song list counts as one.
                        int count = mPlaySource == 2 ? 1 : mListSong.size();
                        if(count > 1) {
                            content = count + " " +
                                    getString(R.string.message_box_delete_group_of_songs_plural);
                        } else {
                            content = count + " " +
                                    getString(R.string.message_box_delete_group_of_songs);
                        }
                        mMessageBox.setMessageContent(content);

                        mMessageBox.setOkButtonOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Once one up-touch has been handled, further touches are
                                // swallowed until dismissMessageBox resets the flag.
                                if(!mIsMessageBoxReady) {
                                    return true;
                                }
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        setAlpha(v , 0.5f);
                                        return true;
                                    case MotionEvent.ACTION_UP:
                                        setAlpha(v, 1f);
                                        mIsMessageBoxReady = false;
                                        // A song picked from a playlist's song list is removed
                                        // from the library like any other song, not the playlist.
                                        if (mListMode == 3 && mPlaySource != 2) {
                                            doDeletePlaylist(mListTwoLineItem
                                                    .get(mTwoLineListViewIndex).id);
                                        } else {
                                            // A NullPointerException from doDeleteLib is
                                            // swallowed, so the message box is still dismissed.
                                            try {
                                                doDeleteLib();
                                            } catch (NullPointerException ex) {}
                                        }
                                        dismissMessageBox();
                                        break;
                                }
                                return false;
                            }
                        });

                        mMessageBox.setCancelButtonOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(!mIsMessageBoxReady) {
                                    return true;
                                }

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        setAlpha(v , 0.5f);
                                        return true;
                                    case MotionEvent.ACTION_UP:
                                        setAlpha(v, 1f);
                                        mIsMessageBoxReady = false;
                                        dismissMessageBox();
                                        break;
                                }
                                return false;
                            }
                        });

                        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        // addContentView lays the box over the whole activity; dismissMessageBox
                        // later removes it through its parent.
                        addContentView(mMessageBox, pr);

                        Animation animation = AnimationUtils
                                .loadAnimation(getBaseContext(),
                                        R.anim.message_box_slide_top_to_bottom_fade_in);
                        animation.setStartOffset(0);
                        mMessageBox.getContent().startAnimation(animation);

                        animation = AnimationUtils.loadAnimation(getBaseContext(),
                                R.anim.message_box_bg_fade_in_fast);
                        animation.setStartOffset(0);
                        animation.setFillAfter(true);
                        mMessageBox.getBackgroundLayout().startAnimation(animation);

                        mIsMessageBoxShowing = true;

                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // For lists and the two-line grid the touch y is shifted by the height of the first
        // visible child: touches in the lower half of the toolbox's height move the content up one
        // row, others move it down. Example: toolbox 800, touch 500, row 120 gives padding 380;
        // touch 300 gives 420. The album grid uses the raw y.
        if (!adapterView.equals(mGridViewAlbums)) {
            if (mViewPaddingTop > (mToolbox.getHeight() / 2)) {
                mViewPaddingTop = mViewPaddingTop
                        - adapterView.getChildAt(0)
                        .getHeight();

            } else {
                mViewPaddingTop = mViewPaddingTop
                        + adapterView.getChildAt(0)
                        .getHeight();

            }

        }
        mToolbox.getContent().setPadding(0, mViewPaddingTop, 0, 0);
    }

    /**
     * Wires the ringtone, send and details options to the song at mListViewSongIndex. Each handler
     * returns true for every event and closes the toolbox with close(), without the animator
     * listener used by closeToolbox.
     */
    private void createExtrasToolbox() {
        TextView btnRingtone = (TextView) mToolbox
                .findViewById(R.id.tv_library_ringtone);

        if (getSelectedTheme() != null) {
            btnRingtone.setTextColor(getSelectedTheme().getNormalTextColor());
        }
        setBackgroundColorForView(btnRingtone);

        btnRingtone.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);

                        btnRingtone.setEnabled(false);

                        setAsRingtone(mListViewSongIndex);

                        mToolbox.close();

                        break;
                }
                return true;
            }
        });

        TextView btnSend = (TextView) mToolbox
                .findViewById(R.id.tv_library_send);
        if (getSelectedTheme() != null) {
            btnSend.setTextColor(getSelectedTheme().getNormalTextColor());
        }
        setBackgroundColorForView(btnSend);

        btnSend.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);
                        btnSend.setEnabled(false);
                        sendFile(mListViewSongIndex);
                        mToolbox.close();

                        break;
                }
                return true;
            }
        });

        TextView btnDetail = (TextView) mToolbox
                .findViewById(R.id.tv_library_detail);
        if (getSelectedTheme() != null) {
            btnDetail.setTextColor(getSelectedTheme().getNormalTextColor());
        }
        setBackgroundColorForView(btnDetail);

        btnDetail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);
                        btnDetail.setEnabled(false);
                        goToDetail(mListViewSongIndex);
                        mToolbox.close();

                        break;
                }
                return true;
            }
        });
    }

    private void sendFile(int index) {
        if (mPlayerService == null) {
            return;
        }
        Song s = mListSong.get(index);

        if (s != null) {
            String path = s.getAddress();
            File file = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        }

    }

    /**
     * Does nothing without a bound service; otherwise opens SongDetailsActivity with the song id
     * under "main.details.songid".
     */
    private void goToDetail(int index) {
        if (mPlayerService == null) {
            return;
        }
        Song s = mListSong.get(index);

        if (s != null) {

            Intent i = new Intent(this, SongDetailsActivity.class);
            i.putExtra("main.details.songid", s.getId());
            startActivity(i);
        }
    }

    /**
     * The file's media entry is marked IS_RINGTONE, or a new one is inserted when it has none,
     * and its URI becomes the default ringtone.
     */
    private void applyRingtone(int index) {
        Song song = mListSong.get(index);
        if (song != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, song.getAddress());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            // The MIME type is set to audio/mpeg whatever the song's file is.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Uri newUri = updateOrInsertMediaEntry(song.getAddress(), values);

            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE, newUri);
        }

    }

    /**
     * Without a bound service a failure toast is shown and nothing else happens. Otherwise a
     * confirmation box shows the song title; OK dismisses the box, applies the ringtone and shows
     * the success toast, Cancel only dismisses.
     */
    private void setAsRingtone(final int index) {
        if (mPlayerService == null) {
            new ToastMessage(getApplicationContext()).showLongMessage(getString(R.string.main_ringtone_toast_changed_not_ok));
            return;
        }
        // Both listeners share mIsMessageBoxReady with the delete box, so only the first up-touch
        // takes effect.
        View.OnTouchListener okEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsMessageBoxReady) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);
                        mIsMessageBoxReady = false;
                        dismissMessageBox();
                        applyRingtone(index);
                        new ToastMessage(getApplicationContext()).showLongMessage(getString(R.string.main_ringtone_toast_changed_ok));
                        return true;
                }

                return false;
            }
        };

        View.OnTouchListener cancelEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsMessageBoxReady) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1f);
                        mIsMessageBoxReady = false;
                        dismissMessageBox();
                        return true;
                }

                return false;
            }
        };

        // No box is shown while a previous one is still fading out, since the flag is set again
        // only when that fade ends.
        if (mIsMessageBoxReady) {
            String msg = getString(R.string.message_box_apply_ringtone) + "\n" + "\n" + mListSong.get(index).getTitle();
            showMessageBox(msg, okEvent, cancelEvent);
        }
    }

    /**
     * Deletes the playlist with the given id and drops the long-clicked entry at
     * mTwoLineListViewIndex. When it was the playing playlist, the playing list first falls back
     * to all songs and the broadcast carries "com.jallevia.laisim.spc"; otherwise no broadcast is
     * sent.
     */
    private void doDeletePlaylist(int id) {
        mDataBase = DataBaseAccess.getInstance(getApplicationContext());
        boolean isNeedToChanged = false;
        if (id == mDataBase.getPlayingPlaylistId()) {
            isNeedToChanged = true;

            // The saved state is reset to the first song of the all-songs category: "lpsi" 0 and
            // "lpli" 2 in preferences, the same values in the fields, and the matching highlights.
            mDataBase.savePlayingSong(mDataBase.getAllSong());

            SharedPreferences sP = getSharedPreferences("llssp", MODE_PRIVATE);
            SharedPreferences.Editor ed = sP.edit();
            ed.putInt("lpsi", 0);
            ed.putInt("lpli", 2);
            ed.commit();

            mGridViewIndex = 2;
            mListViewSongIndex = 0;
            mListViewSongIndexSaved = mListViewSongIndex;

            mGridLibAdapter.setSelectedItem(mGridViewIndex);
            mGridLibAdapter.notifyDataSetChanged();

            mListAllSongAdapter.setSelectedItem(mListViewSongIndex);
            mListAllSongAdapter.notifyDataSetChanged();
        }
        mDataBase.deletePlaylist(id);
        mListTwoLineItem.remove(mTwoLineListViewIndex);
        mTwoLineListAdapter.notifyDataSetChanged();
        mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                + " " + mListTwoLineItem.size());
        Intent i = new Intent("player.intent.playlistchanged");
        if (isNeedToChanged) {
            i.putExtra("com.jallevia.laisim.spc", true);
            sendBroadcast(i);
        }
    }

    /**
     * Removes the selection chosen by mPlaySource from the database and from the page showing it,
     * then broadcasts the playlist change. The caller swallows a NullPointerException from here,
     * for instance when the service was not bound.
     */
    private void doDeleteLib() throws NullPointerException {
        // This is read before anything is removed. With no bound service or no current song it is
        // -1, which matches no song.
        int songId = mPlayerService != null && mPlayerService.getCurrentSong() != null
                ? mPlayerService.getCurrentSong().getId() : -1;
        mDataBase = DataBaseAccess.getInstance(getApplicationContext());
        // Case 0 removes the long-clicked two-line entry and deletes every song in mListSong; case
        // 1 removes the album and deletes its songs; case 2 deletes only the song at
        // mListViewSongIndex and removes it from mListSong.
        switch (mPlaySource) {
            // delete artist, genre or folder
            case 0:
                mListTwoLineItem.remove(mTwoLineListViewIndex);
                mTwoLineListAdapter.notifyDataSetChanged();

                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListTwoLineItem.size());

                mDataBase.deleteLibSongs(mListSong);

                break;

            // delete album
            case 1:
                mListAlbum.remove(mGridViewAlbumIndex);
                mGridAlbumAdapter.notifyDataSetChanged();

                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListAlbum.size());

                mDataBase.deleteLibSongs(mListSong);

                break;

            // delete song
            case 2:
                List<Song> del = new ArrayList<Song>();
                del.add(mListSong.get(mListViewSongIndex));
                mDataBase.deleteLibSongs(del);

                mListSong.remove(mListViewSongIndex);
                mListAllSongAdapter.notifyDataSetChanged();

                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListSong.size());
                mListAllSongAdapter.setSelectedItem(-1);
                break;
        }

        // The broadcast is always sent; the extra depends on the source. For a single song,
        // mListSong no longer holds it, so the extra is added when the current id is missing from
        // the remaining list, e.g. current id 7 was the one deleted. For a group, mListSong still
        // holds the deleted songs, so the extra is added when the current id is among them.
        Intent i = new Intent("player.intent.playlistchanged");
        if(mPlaySource == 2) {
            if(!isPlayingSongDeleted(mListSong, songId)) {
                i.putExtra("com.jallevia.laisim.spc", true);
            }
        } else {
            if(isPlayingSongDeleted(mListSong, songId)) {
                i.putExtra("com.jallevia.laisim.spc", true);
            }
        }
        sendBroadcast(i);

    }

    /**
     * True when any song in src has the given id; -1 matches no song.
     */
    private boolean isPlayingSongDeleted(List<Song> src, int curId) {
        for(Song s : src) {
            if(curId == s.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content slides out and is hidden at once, while the box itself is removed only when the
     * background fade-out ends; that end also clears mMessageBox and re-arms both flags so another
     * box can be shown.
     */
    private void dismissMessageBox() {
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.message_box_slide_bottom_to_top_fade_out);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        mMessageBox.getContent().startAnimation(animation);
        mMessageBox.getContent().setVisibility(View.GONE);

        animation = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.message_box_bg_fade_out_fast);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        mMessageBox.getBackgroundLayout().startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewManager) mMessageBox.getParent())
                        .removeView(mMessageBox);
                mMessageBox = null;
                mIsMessageBoxShowing = false;
                mIsMessageBoxReady = true;
            }
        });
    }

    /**
     * Builds and shows a confirmation box with the given text and button listeners, as the delete
     * action does inline, except that the background fades in with fade_in_fast and without
     * fillAfter.
     */
    private void showMessageBox(String content, View.OnTouchListener eventOk, View.OnTouchListener eventCancel) {

        mMessageBox = new MessageBox(getApplicationContext(),
                true);
        mMessageBox.setMessageContent(content);

        mMessageBox.setOkButtonOnTouchListener(eventOk);

        mMessageBox.setCancelButtonOnTouchListener(eventCancel);

        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(mMessageBox, pr);

        Animation animation = AnimationUtils
                .loadAnimation(getBaseContext(),
                        R.anim.message_box_slide_top_to_bottom_fade_in);
        animation.setStartOffset(0);
        mMessageBox.getContent().startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.fade_in_fast);
        animation.setStartOffset(0);
        mMessageBox.getBackgroundLayout().startAnimation(animation);

        mIsMessageBoxShowing = true;
    }

    /**
     * Back closes the topmost layer first: an open message box, then the toolbox, and only then
     * finishes with the library result and a fade transition.
     */
    @Override
    public void onBackPressed() {
        if(mIsMessageBoxShowing) {
            dismissMessageBox();
        } else if (mToolbox.isShowing()) {
            closeToolbox();
        } else {
            setResult(Common.RESULT_CODE_LIBRARY_MAIN);
            finish();
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        }
    }

    /**
     * Releases the whole layout's drawables and the library skin, then requests a garbage
     * collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.root_view_library_activity));

        ThemeManager.getSelectedSkin().release(ThemeManager.LIBRARY_ACTIVYTY);

        System.gc();
    }

    /**
     * Undoes onResume: unbinds the service when bound and unregisters the song info receiver,
     * which must have been registered by onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mIsBoundService) {
            doUnBindService();
        }
        unregisterReceiver(mBroadcastUpdateSongInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsBoundService) {
            doBindService();
        }
        registerReceiver(mBroadcastUpdateSongInfo, new IntentFilter("com.jallevia.laisim.songinfointent"));
        // The selectors are rebuilt from the selected theme's colour on every resume. This happens
        // only when Utils.androidOs is above ANDROID_OS_GINGERBREAD.
        if(Utils.androidOs > Common.ANDROID_OS_GINGERBREAD) {
            StateListDrawable listSelector = createListSelector();
            mGridViewLibrary.setSelector(listSelector);
            mListView.setSelector(listSelector);
            mGridViewAlbums.setSelector(listSelector);
            mTwoLineListView.setSelector(listSelector);
        }
    }

    /**
     * Builds the selector for all four adapter views: no drawable for the selected state and the
     * theme's selected-title colour while pressed.
     */
    @SuppressLint("NewApi")
    private StateListDrawable createListSelector() {
        ColorDrawable clrPress = new ColorDrawable();
        clrPress.setColor(getSelectedTheme().getMPLSelectedTitleColor());
        StateListDrawable states = new StateListDrawable();
        // Order matters in a StateListDrawable: the first matching state wins, so a view that is
        // both selected and pressed gets no drawable.
        states.addState(new int[]{android.R.attr.state_selected}, null);
        states.addState(new int[]{android.R.attr.state_pressed}, clrPress);
        return states;
    }

    /**
     * Runs on InitTask's worker thread. Stores the current indices and mode, then the given copy
     * of the song list as the playing list.
     */
    public void savePlayingSongData(List<Song> songs) {
        SharedPreferences sP = getSharedPreferences("llssp", MODE_PRIVATE);
        SharedPreferences.Editor ed = sP.edit();
        ed.putInt("lpli", mGridViewIndex);
        ed.putInt("lptli", mTwoLineListViewIndex);
        ed.putInt("lpai", mGridViewAlbumIndex);
        ed.putInt("lpsi", mListViewSongIndex);

        ed.putInt("ltlt", mListMode);
        ed.putInt("lps", mPlaySource);
        ed.commit();

        mDataBase = DataBaseAccess.getInstance(getApplicationContext());
        mDataBase.savePlayingSong(songs);
    }

    /**
     * Runs on InitTask's worker thread with command 2 and loads the saved positions and mode.
     * Defaults when nothing is saved: category 2 (all songs), no saved positions, mode 0 and play
     * source -1.
     */
    public void applyPlayingData() {
        SharedPreferences sP = getSharedPreferences("llssp", MODE_PRIVATE);
        mGridViewIndexSaved = sP.getInt("lpli", 2);
        mTwoLineListViewIndexSaved = sP.getInt("lptli", -1);
        mGridViewAlbumIndexSaved = sP.getInt("lpai", -1);
        mListViewSongIndexSaved = sP.getInt("lpsi", -1);

        mListMode = sP.getInt("ltlt", 0);
        mPlaySource = sP.getInt("lps", -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request is shared by both playlist dialogs; their create-playlist result triggers a
        // reload. The list is only reloaded while the playlists page is in use.
        if (requestCode == Common.REQUEST_CODE_FOR_CREATE_PLAYLIST
                && resultCode == Common.RESULT_CODE_CREATE_PLAYLIST) {
            if (mListMode != 3) {
                return;
            }
            mDataBase = DataBaseAccess.getInstance(getApplicationContext());
            mListTwoLineItem.clear();
            mListTwoLineItem.add(mDataBase
                    .getRecentlyAddedPlaylist());
            mListTwoLineItem
                    .addAll(mDataBase.getAllPlayList());

            updatePlaylistIndex();

            mTwoLineListAdapter.setSelectedItem(mTwoLineListViewIndex);
            mTwoLineListAdapter.notifyDataSetChanged();

            mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                    + " " + mListTwoLineItem.size());
        }
    }

    /**
     * Moves both two-line indices to the first item whose name equals mNameOfSelectedPlaylist;
     * when the name is null or absent the indices stay unchanged.
     */
    private void updatePlaylistIndex() {
        for (int i = 0; i < mListTwoLineItem.size(); i++) {
            if (mListTwoLineItem.get(i).name.equals(mNameOfSelectedPlaylist)) {
                mTwoLineListViewIndex = i;
                mTwoLineListViewIndexSaved = mTwoLineListViewIndex;
                break;
            }
        }
    }

    /**
     * Called by MyViewFlipper after each flip: page 0 clears the count, pages 1 to 3 show the size
     * of the list they display.
     */
    @Override
    public void onIndexChanged(int index) {
        switch (index) {
            case 0:
                mTsNumberRecored.setText("");
                break;

            case 1:
                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListTwoLineItem.size());
                break;

            case 2:

                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListAlbum.size());

                // Album lengths load once per album list: the flag is cleared wherever mListAlbum
                // is refilled and set by AlbumLengthUpdater when it finishes.
                if (!mAlbumLengthLoaded) {
                    new AlbumLengthUpdater().execute();
                }

                break;

            case 3:

                mTsNumberRecored.setText(getString(R.string.lib_text_total_found)
                        + " " + mListSong.size());

                break;
        }
    }

    // 1: save playing data, 2: load saved playing data
    class InitTask extends AsyncTask<Integer, Void, Integer> {
        // copied on the UI thread, which may clear and refill mListSong while the worker saves
        private final List<Song> mSongs = new ArrayList<Song>(mListSong);

        /**
         * Command 1 saves the playing state from the copy taken at construction, command 2 loads
         * it into the fields; the command is returned so onPostExecute knows which one ran.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            int cmd = params[0];
            if (cmd == 1) {
                savePlayingSongData(mSongs);
            } else if (cmd == 2) {
                applyPlayingData();
            }

            return cmd;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a load the category grid is given its saved selection and only then attached
            // by fillData, so it first draws with the highlight in place.
            if (result == 2) {
                mGridLibAdapter.setSelectedItem(mGridViewIndexSaved);

                fillData();
            }
        }

    }

    /**
     * False while the current album list still lacks computed lengths.
     */
    private boolean mAlbumLengthLoaded = false;

    class AlbumLengthUpdater extends AsyncTask<Void, Void, Void> {
        // Taken on the UI thread when the task is made, so the worker walks these albums and this
        // mode while the UI thread may already load another album list.
        private final List<AlbumItem> mAlbums = new ArrayList<AlbumItem>(mListAlbum);
        private final int mMode = mListMode;

        @Override
        protected Void doInBackground(Void... params) {
            List<Song> albumSongs = new ArrayList<Song>();
            for (AlbumItem ai : mAlbums) {
                albumSongs.clear();
                if (mMode == TYPE_SONG) {
                    albumSongs.addAll(mDataBase.getSongsFromAlbum(ai.name,
                            ai.artist));
                } else if (mMode == TYPE_ALBUM) {
                    albumSongs.addAll(mDataBase.getSongsFromAlbumAndGenre(ai.name,
                            ai.artist, ai.genre));
                }
                // The copied list holds the same AlbumItem objects as mListAlbum, so setting
                // length here changes the items the album adapter draws; onPostExecute then
                // refreshes the grid.
                ai.length = Utils.convertTimeToString(getAlbumLength(albumSongs));
            }
            return null;
        }

        /**
         * Sums the songs' durations, giving 0 for an empty list; e.g. 180000 and 240000 give
         * 420000 before Utils.convertTimeToString formats it.
         */
        private int getAlbumLength(List<Song> songs) {
            int length = 0;
            for(Song s : songs) {
                length += s.getDuration();
            }
            return length;
        }

        @Override
        protected void onPostExecute(Void result) {
            mGridAlbumAdapter.notifyDataSetChanged();
            mAlbumLengthLoaded = true;
            // Art loading starts only after the lengths, so the two tasks never walk the albums at
            // once.
            new AlbumArtThumbUpdater().execute();
        }
    }

    /**
     * For each album the first song with embedded art supplies a bitmap; failing that, the first
     * song with a stored art path supplies albumArtPath. The search stops at the first hit, and an
     * album where neither is found keeps no art.
     */
    class AlbumArtThumbUpdater extends AsyncTask<Void, Void, Void> {
        // taken on the UI thread, as in AlbumLengthUpdater
        private final List<AlbumItem> mAlbums = new ArrayList<AlbumItem>(mListAlbum);
        private final int mMode = mListMode;

        @Override
        protected Void doInBackground(Void... params) {
            List<Song> albumSongs = new ArrayList<Song>();
            for (int i = 0; i < mAlbums.size(); i++) {
                albumSongs.clear();
                if (mMode == TYPE_SONG) {
                    albumSongs.addAll(mDataBase.getSongsFromAlbum(mAlbums.get(i).name,
                            mAlbums.get(i).artist));
                } else if (mMode == TYPE_ALBUM) {
                    albumSongs.addAll(mDataBase.getSongsFromAlbumAndGenre(mAlbums.get(i).name,
                            mAlbums.get(i).artist, mAlbums.get(i).genre));
                }
                // In a mode other than 0 or 1 the song list stays empty, so the album gets no art.
                for (Song s : albumSongs) {
                    if (s.hasAlbumArt()) {
                        mAlbums.get(i).bitmapArt = s.extractAlbumArt(getApplicationContext());
                        break;
                    } else {
                        String path = mDataBase.getAlbumArtPath(s.getId());
                        if (path != null) {
                            mAlbums.get(i).albumArtPath = path;
                            break;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Redraws the album grid so the bitmaps and paths set on the shared items appear.
         */
        @Override
        protected void onPostExecute(Void result) {
            mGridAlbumAdapter.notifyDataSetChanged();
        }
    }

}
