/*
 * Shows the current playlist as a themed list in which a tap plays a song and a long press opens a
 * per-song toolbox. The toolbox offers tag editing, a tag refresh, a lyrics download, lyrics
 * editing, removal, sending, a detail view and a slider for the background's opacity. Most of the
 * work goes through MainActivity, which supplies the playlist, the PlayerService, the toolbox, the
 * message box and toasts. Two AsyncTasks do the slow work: one downloads a lyrics page, extracts
 * its text and stores it in the database, and one re-reads a song's tag info and stores it. The
 * lyrics download starts in onActivityResult when the lyrics-choosing dialog returns a URL.
 */
package com.jallevia.laisim.silver.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.EditLyricsActivity;
import com.jallevia.laisim.silver.activity.EditTagInfoActivity;
import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.adapter.MainPagerSongListAdapter;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.LyricsGettingDialog;
import com.jallevia.laisim.silver.entity.Playlist;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.htmlcleaner.BaseTokenImpl;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * List page of the main pager. Keeps its own playlist reference and adapter, and reads both the
 * player service and the toolbox from the host activity on each use.
 */
public class MainSongListFragment extends Fragment {
    /**
     * List view built in onCreateView, which every other method assumes has already run.
     */
    private ListView mListView;
    /**
     * Created once in onActivityCreated and reused across later view re-creations, with its data
     * swapped through setDataChanged.
     */
    private MainPagerSongListAdapter mAdapter;
    /**
     * Playlist whose songs the adapter shows, refreshed from MainActivity by the updateAdapter
     * methods and onActivityCreated.
     */
    private Playlist mPlaylist;
    /**
     * Background layout whose alpha the theme and the toolbox slider set.
     */
    private View mLayoutBg;
    /**
     * Background opacity from 0 to 1, read from the theme in applyTheme and changed by the toolbox
     * slider.
     */
    private float mAlpha;
    /**
     * Id of the song most recently long-pressed.
     */
    private int mSongId;
    /**
     * Last touch-down point in list coordinates, created lazily on the first touch and used to
     * place the toolbox animation and content.
     */
    private Point mToolBoxPosition;

    /**
     * Inflates the page, then wires a tap to play, a touch-down to record its position and a long
     * press to open the toolbox.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_main_song_list, container, false);
        mListView =  (ListView) view.findViewById(R.id.list_pager_main_song_list);
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A tap is ignored while the service is fading or the fragment is detached, so a
                // fade in progress is never cut off by a new play call.
                if (getPlayerService() != null && !getPlayerService().isFading()) {
                    getPlayerService().play(pos);
                }
            }
        });

        // Only records where a touch began. It returns false so the list still handles the click
        // and long click itself.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // ACTION_DOWN always comes before the long click, so mToolBoxPosition is set by
                // the time the long press handler reads it.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mToolBoxPosition == null) {
                        mToolBoxPosition = new Point();
                    }
                    mToolBoxPosition.x = (int) e.getX();
                    mToolBoxPosition.y = (int) e.getY();
                }
                return false;
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Kept in a field for the toolbox; the tag update, the database delete in
                // removeSong and the lyrics saver act on the id captured for their own song, so a
                // later long press does not change which song they act on.
                mSongId = getMainActivity().getPlaylist().getSong(pos).getId();
                // The touch y is relative to the list, so adding the top of the list's visible
                // rectangle in window coordinates turns it into a window position for the
                // animation. For example, a touch at y 120 in a list whose top is at 200 animates
                // at y 320.
                Rect r = new Rect();
                mListView.getGlobalVisibleRect(r);
                getMainActivity().doLaisimAnimation(mToolBoxPosition.x, mToolBoxPosition.y + r.top);
                showToolBox(mSongId, pos);

                // Returning true consumes the long press so it does not also fire the item click
                // and play the song.
                return true;
            }
        });
        mLayoutBg = view.findViewById(R.id.layout_main_pager_song_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A playlist given earlier through setPlaylist is kept unless it is null or empty, in
        // which case the activity's playlist is used.
        if (mPlaylist == null || mPlaylist.getCount() <= 0) {
            mPlaylist = ((MainActivity)getActivity()).getPlaylist();
        }

        if (mAdapter == null) {
            mAdapter = new MainPagerSongListAdapter(getActivity(), mPlaylist.getSongList());
        }
        // Runs even for a just-created adapter, so the list always shows mPlaylist's current songs
        // when re-attached.
        mAdapter.setDataChanged(mPlaylist.getSongList());
        mListView.setAdapter(mAdapter);
    }

    /**
     * Theme settings are re-applied on each resume, so a slider change made to mAlpha is replaced
     * by the theme's stored alpha when the page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyThemeChanged();
        applyTheme();
    }

    /**
     * Sets the background opacity and colour from the selected theme, and the list selector only
     * on versions newer than Gingerbread.
     */
    @SuppressLint("NewApi")
    private void applyTheme() {
        Theme theme = ThemeManager.getSelectedTheme();

        mAlpha = ThemeManager.getSelectedTheme().getMPLBackgroundAlpha();
        setAlpha(mLayoutBg, mAlpha);

        mLayoutBg.setBackgroundColor(theme.getMainBackgroundColor());
        if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD) {
            mListView.setSelector(createListSelector());
        }
    }

    /**
     * A StateListDrawable uses the first state that matches, so the selected state, listed first
     * and mapped to no drawable, wins over pressed. Only a pressed row that is not selected shows
     * the theme's colour.
     */
    @SuppressLint("NewApi")
    private StateListDrawable createListSelector() {
        ColorDrawable clrPress = new ColorDrawable();
        clrPress.setColor(ThemeManager.getSelectedTheme().getMPLSelectedTitleColor());

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{ android.R.attr.state_selected}, null);
        states.addState(new int[]{ android.R.attr.state_pressed}, clrPress);

        return states;
    }

    /**
     * OR-ing 0xff000000 forces the alpha byte to full, so a theme colour of 0x00336699 is drawn as
     * opaque 0xff336699.
     */
    private void setBgColor(View v) {
        v.setBackgroundColor(0xff000000 | ThemeManager.getSelectedTheme().getDialogBackgroundColor());
    }

    /**
     * Re-reads the activity's playlist and hands its songs to the adapter. It does nothing while
     * the fragment is detached.
     */
    public void updateAdapter() {
        if (getActivity() != null) {
            mPlaylist = ((MainActivity)getActivity()).getPlaylist();
            mAdapter.setDataChanged(mPlaylist.getSongList());
        }
    }

    /**
     * Same as updateAdapter(), but also highlights the song with this id, and it has no detached
     * check. An id not in the list gives -1 as the selected item.
     */
    public void updateAdapter(int id) {
        mPlaylist = ((MainActivity)getActivity()).getPlaylist();
        mAdapter.setSelectedItem(getSongIndexById(id));

        mAdapter.setDataChanged(mPlaylist.getSongList());
    }

    public void scrollToCurrentSongIndex(int index) {
        mListView.setSelection(index);
    }

    /**
     * Linear search by song id that returns the first matching position, or -1 for an empty list
     * or an id that is not found.
     */
    private int getSongIndexById(int id) {
        int i;
        for (i = 0; i < mPlaylist.getSongList().size(); i++) {
            if (id == mPlaylist.getSong(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    public Fragment getInstance() {
        return this;
    }
    
    /**
     * Null while detached, so callers check the result before using the service.
     */
    private PlayerService getPlayerService() {
        return getActivity() == null ? null :((MainActivity)getActivity()).getPlayerService(); 
    }

    /**
     * Must be called before onActivityCreated to take effect there, and a null or empty list is
     * replaced by the activity's playlist.
     */
    public void setPlaylist(Playlist pl) {
        mPlaylist = pl;
    }

    public ListView getListView() {
        return mListView;
    }

    public MainPagerSongListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Highlights the song the service reports as current and redraws the rows. It does nothing
     * when no service is available.
     */
    public void updateListView() {
        if (getPlayerService() != null) {
            int index = getPlayerService().getCurrentSongIndex();

            mAdapter.setSelectedItem(index);
            mAdapter.notifyDataSetChanged();
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @SuppressLint("NewApi")
    protected void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Fills the activity's toolbox with this song's actions. songId and index are fixed for this
     * opening, so each button acts on the long-pressed song. Every action button dims on
     * touch-down, and on touch-up it restores its alpha, animates, disables itself, runs its
     * action and closes the toolbox.
     */
    private void showToolBox(final int songId, final int index) {
        final Toolbox toolBox = getMainActivity().getToolBox();
        // With no toolbox from the activity the long press only plays the animation.
        if (toolBox != null) {
            // The content layout is set before any findViewById on the toolbox, because every
            // lookup below expects these views.
            toolBox.setContentLayout(R.layout.tool_box_pager_list_song);
            toolBox.show();

            final TextView btnEditTags = (TextView) toolBox.findViewById(R.id.tv_song_list_edit_tags);
            setBgColor(btnEditTags);
            btnEditTags.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            btnEditTags.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event keeps the touch sequence on this button, so
                    // the following ACTION_UP reaches this listener.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnEditTags.setEnabled(false);
                            editTags(songId);
                            toolBox.close();
                            // Tag editing, lyrics update, lyrics editing and removal flag the
                            // activity to refresh its UI. Tag refresh, send and detail do not.
                            getMainActivity().setNeedUpdateUI(true);
                            break;
                    }
                    return true;
                }
            });

            final TextView btnUpdateLyrics = (TextView) toolBox.findViewById(R.id.tv_song_list_update);
            setBgColor(btnUpdateLyrics);
            btnUpdateLyrics.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            btnUpdateLyrics.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnUpdateLyrics.setEnabled(false);
                            updateLyrics(index);
                            toolBox.close();
                            getMainActivity().setNeedUpdateUI(true);
                            break;
                    }
                    return true;
                }
            });

            final TextView btnEditLyrics = (TextView) toolBox.findViewById(R.id.tv_song_list_edit_lyrics);
            // The edit-lyrics action is hidden when the database holds no lyrics for the song, so
            // it is only offered for songs that have some.
            if (!isSongHasLyrics(songId)) {
                btnEditLyrics.setVisibility(View.GONE);
            }
            else {
                setBgColor(btnEditLyrics);
                btnEditLyrics.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
                btnEditLyrics.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                setAlpha(v, 0.5f);
                                break;
                            case MotionEvent.ACTION_UP:
                                setAlpha(v, 1);
                                getMainActivity().doLaisimAnimation(v);
                                btnEditLyrics.setEnabled(false);
                                editLyrics(songId);
                                toolBox.close();
                                getMainActivity().setNeedUpdateUI(true);
                                break;
                        }
                        return true;
                    }
                });
            }

            final TextView btnDel = (TextView) toolBox.findViewById(R.id.tv_song_list_remove);
            btnDel.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            setBgColor(btnDel);
            btnDel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnDel.setEnabled(false);
                            removeSong(index, songId);
                            toolBox.close();
                            getMainActivity().setNeedUpdateUI(true);
                            break;
                    }
                    return true;
                }
            });

            final TextView btnUpdateTags = (TextView) toolBox.findViewById(R.id.tv_song_list_update_tags);
            btnUpdateTags.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            setBgColor(btnUpdateTags);
            btnUpdateTags.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnUpdateTags.setEnabled(false);
                            updateTags(mSongId);
                            toolBox.close();
                            break;
                    }
                    return true;
                }
            });

            final TextView btnSend = (TextView) toolBox.findViewById(R.id.tv_song_list_send);
            btnSend.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            setBgColor(btnSend);
            btnSend.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnSend.setEnabled(false);
                            getMainActivity().sendFile(songId);
                            toolBox.close();
                            break;
                    }
                    return true;
                }
            });

            final TextView btnDetail = (TextView) toolBox.findViewById(R.id.tv_song_list_detail);
            btnDetail.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            setBgColor(btnDetail);
            btnDetail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnDetail.setEnabled(false);
                            getMainActivity().goToDetail(songId);
                            toolBox.close();
                            break;
                    }
                    return true;
                }
            });

            View layoutTransparentBg = toolBox.findViewById(R.id.layout_song_list_transparent_background);
            setBgColor(layoutTransparentBg);
            TextView tvBg = (TextView) toolBox.findViewById(R.id.tv_song_list_transparent_background);
            tvBg.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());

            // Slider for the list background opacity, 0 to 100 for an alpha of 0 to 1.
            SlimProgressBar progressBg = (SlimProgressBar)toolBox.findViewById(R.id.progress_song_list_transparent_background);
            progressBg.setBackgroundWidth(6);
            progressBg.setProgressWidth(4);
            progressBg.setMax(100);
            // Starts at the current opacity, so mAlpha 0.75 shows as 75.
            progressBg.setProgress((int)(mAlpha * 100));
            progressBg.setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {
                @Override
                public void onClick(int newProgress) {
                    // A click at 40 gives alpha 0.4. The value is kept only in mAlpha and on the
                    // background view, and is not written back to the theme here.
                    mAlpha = newProgress / 100f;
                    setAlpha(mLayoutBg, mAlpha);
                }
            });

            // Pushes the toolbox content down to the y of the touch that opened it, using the
            // list-relative y without the list's top offset.
            toolBox.getContent().setPadding(0, mToolBoxPosition.y, 0, 0);
        }
    }

    /**
     * Runs the tag re-read off the main thread.
     */
    private void updateTags(int songId) {
        new UpdatetagsTask().execute(songId);
    }
    
    private void editTags(int songId) {
        Intent i = new Intent(getActivity(), EditTagInfoActivity.class);
        i.putExtra("main.edittags.songid", songId);
        // Started through the activity, so the result for this request goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(i, Common.REQUEST_CODE_FOR_EDIT_TAGS);
    }
    
    /**
     * Opens the lyrics editor with the song id and the lyrics the activity loads for that id. No
     * result is requested.
     */
    private void editLyrics(int songId) {
        Intent i = new Intent(getActivity(), EditLyricsActivity.class);
        i.putExtra("song_id_intent", songId);

        // Loaded on the main thread before the editor starts.
        String lyrics = getMainActivity().loadSongLyrics(songId);
        i.putExtra("song_lyrics_intent", lyrics);
        startActivity(i);
    }

    /**
     * Opens the lyrics-choosing dialog with the title of the song at this list position. Its
     * result comes back to onActivityResult, which starts the download.
     */
    private void updateLyrics(int index) {
        Intent i = new Intent(getActivity(), LyricsGettingDialog.class);
        i.putExtra("song_title_intent", ((MainActivity) getActivity()).getPlaylist().getSong(index).getTitle());
        // Started through the fragment so that onActivityResult below receives this request.
        startActivityForResult(i, Common.REQUEST_CODE_FOR_LIST_DIALOG);
    }
    
    /**
     * Asks for confirmation through the activity's message box, then removes the song. Both
     * buttons check and clear the activity's can-click flag, so one confirmation acts once.
     */
    private void removeSong(final int index, final int songId) {
        String delMess = getString(R.string.message_box_delete_song);
        
        View.OnTouchListener okEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are swallowed while the activity says the message box is not clickable.
                if (!getMainActivity().isCanClickMessageBox()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1);
                        
                        if (getMainActivity() != null) {
                            // The current song's id is read before removal, because removal shifts
                            // positions and the old index could then point to another song.
                            int currentId = getMainActivity().getCurrentSongId();
                            getMainActivity().removeSong(index);
                            int newIndex = index;
                            // If the removed song was the current one, playback moves to the song
                            // now at the same position, clamped to the last one by mPlaylist's
                            // count read after removal. For example, removing the current last
                            // song of 5 leaves a count of 4 and moves to index 3. Removing the
                            // current song at index 1 keeps index 1, which now holds the next
                            // song.
                            if (songId == currentId) {
                                if (newIndex >= mPlaylist.getCount() - 1) {
                                    newIndex = mPlaylist.getCount() - 1;
                                }
                                // A playing service starts the new song. A paused one only updates
                                // its current song. An emptied list resets the player.
                                if (mPlaylist.getCount() > 0) {
                                    if (getPlayerService().isPlaying()) {
                                        getPlayerService().play(newIndex);
                                    } else {
                                        getPlayerService().updateSongWhenRemove(newIndex);
                                    }
                                } else {
                                    getPlayerService().resetLaisim(false);
                                }
                            }
                            else {
                                // Another song was removed, so the current song keeps playing and
                                // only its position is looked up again by id. It shifts down by
                                // one when the removed song came before it.
                                newIndex = getSongIndexById(currentId);
                            }

                            // Activity, adapter highlight and list are all synced to the new
                            // position before anything is written to the database.
                            getMainActivity().setCurrentSongIndex(newIndex);
                            mAdapter.setSelectedItem(newIndex);
                            mAdapter.notifyDataSetChanged();

                            DataBaseAccess db = DataBaseAccess.getInstance(getActivity().getApplicationContext());
                            // The playing list is saved after the removal so the stored order
                            // matches the list. The database row of the removed song is then deleted.
                            db.savePlayingSong(mPlaylist.getSongList());

                            db.removeSong(songId);
                            getMainActivity().updateCurrentIndex();

                            cancelMessageBox();
                            // Cleared after the action, so later touches on the box are ignored
                            // until the activity enables it again.
                            getMainActivity().setCanClickMessageBox(false);
                            break;
                        }
                        return true;
                }
                return false;
            }
        };
        
        View.OnTouchListener cancelEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancel follows the same guard and simply closes the box without changing the
                // list.
                if (!getMainActivity().isCanClickMessageBox()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setAlpha(v, 0.5f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        setAlpha(v, 1);
                        getMainActivity().setCanClickMessageBox(false);
                        cancelMessageBox();
                        break;
                }
                return false;
            }
        };
        
        showMessageBox(delMess, okEvent, cancelEvent);
    }
    
    /**
     * Asks the database whether it holds lyrics for this id, and decides whether the edit-lyrics
     * action is shown.
     */
    private boolean isSongHasLyrics(int songId) {
        DataBaseAccess db = DataBaseAccess.getInstance(getActivity().getApplicationContext());
        return db.isSongHasLyrics(songId);
    }
    
    private void cancelMessageBox() {
        getMainActivity().dismissMessageBox();
    }
    
    private void showMessageBox(String content, View.OnTouchListener onOk, View.OnTouchListener onCancel) {
        getMainActivity().showMessageBox(content, onOk, onCancel);
    }

    /**
     * Handles only the lyrics dialog's request. The tag editor's request is started through the
     * activity and does not come here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Common.REQUEST_CODE_FOR_LIST_DIALOG) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // Only this result code carries the lyrics URL extra. Any other code, including a
                // cancel, does nothing.
                if (resultCode == Common.RESULT_CODE_FOR_LYRICS_FRAGMENT) {
                    String url = data.getStringExtra("lyricsresultintent");
                    new LyricsGetterAndSaver().execute(url);
                }
            }
        }
    }

    /**
     * Takes the text between the last '/' and the last ".html", so a source ending in /abc.html
     * gives abc. That piece completes the id of the lyrics container div.
     */
    private String getURLId(String src) {
        return src.substring(src.lastIndexOf("/") + 1, src.lastIndexOf(".html"));
    }

    /**
     * Turns one child token of the lyrics paragraph into output text: null becomes empty, a token
     * whose string form is "br" becomes a newline, "span" is dropped, and any other text is kept
     * trimmed. The tokens "Line one", br and "Line two" give "Line one\nLine two".
     */
    private String editLine(String line) {
        if (line == null) {
            return "";
        }

        line = line.trim();
        if (line.equals("br")) {
            return "\n";
        }
        else if (line.equals("span")) {
            return "";
        }

        return line;
    }

    /**
     * Downloads a lyrics page for the URL passed to execute and stores its text as the song's
     * lyrics. It returns 1 on success and 0 otherwise.
     */
    class LyricsGetterAndSaver extends AsyncTask<String, Void, Integer> {
        // Taken when the task is made: the lyrics go to the song they were fetched for, and are
        // saved even if the screen goes away during the download.
        private final int mLyricsSongId = mSongId;
        /**
         * Taken when the task is made, so the database write in doInBackground does not need the
         * fragment to be attached.
         */
        private final Context mAppContext = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The start toast is skipped when the fragment is already detached.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).getToast().showLongMessage(getString(R.string.tool_box_song_list_toast_updating_lyrics));
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String src = params[0];
            try {
                URL url = new URL(src);
                HtmlCleaner html = new HtmlCleaner();
                CleanerProperties props = html.getProperties();
                props.setAllowHtmlInsideAttributes(true);
                props.setAllowMultiWordAttributes(true);
                props.setRecognizeUnicodeChars(true);
                props.setOmitComments(true);
                // HtmlCleaner fetches and parses the page into a node tree. The options let it
                // accept HTML and multi-word values in attributes, turn character entities into
                // Unicode and drop comments.
                TagNode node = html.clean(url);
                // Selects every p under the div whose id is the fixed prefix plus the page's file
                // name, for example _lyricContainerabc for a page named abc.html.
                String xPathExpression = "//div[@id='_lyricContainer" + getURLId(src) + "']//p";

                Object[] matches = node.evaluateXPath(xPathExpression);
                // Only the first matching paragraph is used. When nothing matches, nothing is
                // saved and the task returns 0.
                if (matches != null && matches.length > 0){
                    TagNode lyricTag = (TagNode) matches[0];

                    @SuppressWarnings("unchecked")
                    List<BaseTokenImpl> content = (List<BaseTokenImpl>) lyricTag
                            .getAllChildren();

                    StringBuilder result = new StringBuilder();
                    // Children are joined in document order after editLine, so line breaks in the
                    // page become newlines in the stored lyrics.
                    for (int i = 0; i < content.size(); i++) {
                        String line = content.get(i).toString();
                        line = editLine(line);
                        result.append(line);
                    }

                    DataBaseAccess.getInstance(mAppContext).updateLyrics(mLyricsSongId, result.toString());

                    return 1;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XPatherException e) {
                e.printStackTrace();
            }
            // 0 when nothing matched or one of the three caught exceptions occurred. 1 only after
            // the lyrics were saved.
            return 0;
        }

        /**
         * Shows the success or failure toast only if the fragment is still attached.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (getActivity() != null) {
                if (result == 1) {
                    ((MainActivity) getActivity()).getToast().showLongMessage(getString(R.string.tool_box_song_list_toast_updating_lyrics_ok));
                }
                else {
                    ((MainActivity) getActivity()).getToast().showLongMessage(getString(R.string.tool_box_song_list_toast_updating_lyrics_failed));
                }
            }
        }
    }
    
    /**
     * Re-reads one song's tag info on a background thread, saves it to the database and redraws
     * the list when it succeeds.
     */
    class UpdatetagsTask extends AsyncTask<Integer, Void, Boolean> {
        // Taken when the task is made, so the update still runs if the screen goes away meanwhile.
        private final Playlist mSongs = getMainActivity().getPlaylist();
        private final Context mAppContext = getActivity().getApplicationContext();

        @Override
        protected Boolean doInBackground(Integer... params) {
            int songId = params[0];
            // A negative id returns false without touching the playlist or the database.
            if (songId < 0) {
                return false;
            }
            
            // Looks the song up by id in the playlist captured at creation, so the update uses the
            // same playlist object even if the activity has swapped it since.
            Song s = mSongs.getSongById(songId);
            s.updateSongInfo(mAppContext);
            
            DataBaseAccess db = DataBaseAccess.getInstance(mAppContext);
            db.updateSong(s);
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The null check avoids unboxing a null result. The rows are redrawn only after a
            // successful update, so they show the refreshed tags.
            if (result != null && result) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

}
