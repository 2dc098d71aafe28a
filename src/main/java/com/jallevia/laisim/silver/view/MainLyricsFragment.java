/*
 * Shows the current song's lyrics in a scrollable pane and handles the user's actions on them. The
 * pane offers a YouTube search for the song, a long-press tool box to fetch, edit or remove
 * lyrics, and a slider for background transparency. Most work is delegated to the hosting
 * MainActivity: animations, the message box, the tool box, the current song's id and title, and
 * storing lyrics. Fetching goes through a list dialog activity that returns a page URL;
 * onActivityResult then starts LyricsGetter, which parses the page off the main thread and hands
 * the text to setLyrics and the activity.
 */
package com.jallevia.laisim.silver.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.EditLyricsActivity;
import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.LyricsGettingDialog;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;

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
 * Must be hosted by a MainActivity, since every getActivity() result is cast to it; the touch,
 * long-click and tool box handlers share mSongId, mToolBoxPosition and mAlpha.
 */
public class MainLyricsFragment extends Fragment {
    private TextView mTvLyrics, mTvYoutube;
    private ScrollView mScrollView;
    /**
     * Id of the song current at the last long press; the tool box actions and the fetch task all
     * use this value rather than asking the activity again.
     */
    private int mSongId;
    /**
     * Last touch-down point on the lyrics, in the scroll view's visible area; set by the lyrics
     * touch listener and read by the long-click handler and showToolBox.
     */
    private Point mToolBoxPosition;
    /**
     * Background alpha from 0 to 1; loaded from the theme on each resume and changed by the tool
     * box slider, so a slider value lasts only until the next onResume.
     */
    private float mAlpha;
    private View mLayoutBg;
    /**
     * True until the YouTube label has slid in once after the view was created; onCreateView
     * resets it so a recreated view animates the label again.
     */
    boolean mShouldAnimTvYoutube = true;
    boolean isAnimEnded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_main_lyrics, container, false);
        mTvLyrics = (TextView) view.findViewById(R.id.tv_pager_main_song_lyrics);
        mTvYoutube = (TextView) view.findViewById(R.id.tv_pager_main_song_lyrics_youtube);
        mShouldAnimTvYoutube = true;
        // Reacts only to ACTION_DOWN; returning false for it lets the view keep handling the
        // gesture.
        mTvYoutube.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect r = new Rect();
                    v.getGlobalVisibleRect(r);
                    // The animation is centred on the touch's x within the parent and on the
                    // label's vertical middle in screen coordinates.
                    getMainActivity().doLaisimAnimation(v.getLeft() + e.getX(), r.top + v.getHeight() / 2);
                    String songTitle = getMainActivity().getCurrentSongTitle();
                    // With no current song there is nothing to search for, so the touch is
                    // consumed and no intent is sent.
                    if (songTitle == null) {
                        return true;
                    }
                    try {
                        // Search in the YouTube app if installed, otherwise in the browser
                        if (isYoutubeExist()) {
                            Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra("query", songTitle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Uri.encode escapes the title for the query string, so a title such
                            // as "A & B" becomes "A%20%26%20B".
                            Uri uri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(songTitle));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException ex) {

                    }
                }
                return false;
            }
        });
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_lyrics);
        // Only records where the finger went down; returning false lets the long-click listener
        // still fire from the same gesture.
        mTvLyrics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mToolBoxPosition == null) {
                        mToolBoxPosition = new Point();
                    }
                    mToolBoxPosition.x = (int) e.getX() + mTvLyrics.getLeft();
                    // Subtracting the scroll offset turns the touch position inside the text into
                    // a position in the visible area; for example, a touch at y 500 with scrollY
                    // 300 and top 20 gives 220.
                    mToolBoxPosition.y = (int) e.getY() - mScrollView.getScrollY() + mTvLyrics.getTop();
                }
                return false;
            }
        });
        mTvLyrics.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captures the current song here so that later tool box actions refer to the song
                // shown when the menu opened.
                mSongId = ((MainActivity) getActivity()).getCurrentSongId();
                Rect r = new Rect();
                mTvLyrics.getGlobalVisibleRect(r);
                // The screen y of the animation is the stored y plus either the view's screen top,
                // when the text starts within 10 pixels of its parent, or the screen top minus
                // that offset; with top 40 and r.top 300 the added amount is 260.
                if (mTvLyrics.getTop() < 10) {
                    getMainActivity().doLaisimAnimation(mToolBoxPosition.x, mToolBoxPosition.y + r.top);
                } else {
                    getMainActivity().doLaisimAnimation(mToolBoxPosition.x, mToolBoxPosition.y + (r.top - mTvLyrics.getTop()));
                }
                showToolBox();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mLayoutBg = view.findViewById(R.id.layout_main_pager_lyrics);
        return view;
    }

    /**
     * Returns false when the fragment is detached or the YouTube package is not found;
     * GET_ACTIVITIES only affects what getPackageInfo returns, not the check.
     */
    private boolean isYoutubeExist() {
        boolean isAppInstalled = false;
        if (getActivity() != null) {
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAppInstalled = false;
            }
        }
        return isAppInstalled;
    }

    /**
     * The theme is reapplied on every resume so changes made while another screen was open show up
     * here; the views already exist because onCreateView runs first.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyTheme();
    }

    private void applyTheme() {
        Theme theme = ThemeManager.getSelectedTheme();
        mTvLyrics.setTextColor(theme.getMPLSColor());
        mTvLyrics.setTextSize(theme.getMPLSSize());
        mTvYoutube.setTextColor(theme.getMPLSColor());
        mTvYoutube.setTextSize(theme.getMPLSSize());
        mAlpha = ThemeManager.getSelectedTheme().getMPLSAlpha();
        setAlpha(mLayoutBg, mAlpha);
        mLayoutBg.setBackgroundColor(theme.getMainBackgroundColor());
    }

    public Fragment getInstance() {
        return this;
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * ORing in 0xff000000 forces the colour's alpha byte to fully opaque, so 0x80123456 becomes
     * 0xff123456.
     */
    private void setBgColor(View v) {
        v.setBackgroundColor(ThemeManager.getSelectedTheme().getDialogBackgroundColor()
                | 0xff000000);
    }

    private boolean isSongHasLyrics(int songId) {
        DataBaseAccess db = DataBaseAccess.getInstance(getActivity().getApplicationContext());
        return db.isSongHasLyrics(songId);
    }

    /**
     * Fills the activity's shared tool box with the lyrics layout and wires its controls each time
     * it opens; nothing happens if the activity has no tool box.
     */
    private void showToolBox() {
        final Toolbox toolBox = getMainActivity().getToolBox();
        if (toolBox != null) {
            toolBox.setContentLayout(R.layout.tool_box_lyrics);
            toolBox.show();
            final TextView btnUpdateLyrics = (TextView) toolBox.findViewById(R.id.btn_lyrics_update);
            btnUpdateLyrics.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            setBgColor(btnUpdateLyrics);
            // Down dims the button to half alpha and up restores it, runs the fetch and closes the
            // box; disabling the button first blocks a second trigger before the box closes.
            btnUpdateLyrics.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean re = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            re = true;
                            setAlpha(v, 0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            re = true;
                            setAlpha(v, 1);
                            getMainActivity().doLaisimAnimation(v);
                            btnUpdateLyrics.setEnabled(false);
                            updateLyrics(mSongId);
                            toolBox.close();
                            break;
                        default:
                            break;
                    }
                    return re;
                }
            });
            TextView tvBg = (TextView) toolBox.findViewById(R.id.tv_lyrics_transparent_background);
            tvBg.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            SlimProgressBar progressBg = (SlimProgressBar) toolBox.findViewById(R.id.progress_lyrics_transparent_background);
            progressBg.setBackgroundWidth(6);
            progressBg.setProgressWidth(4);
            progressBg.setMax(100);
            // The slider uses 0 to 100, so an alpha of 0.6 shows as 60 and a click at 35 sets the
            // alpha to 0.35.
            progressBg.setProgress((int) (mAlpha * 100));
            progressBg.setOnSlimClicked(new SlimProgressBar.SlimProgressClicked() {
                @Override
                public void onClick(int newProgress) {
                    mAlpha = (float) newProgress / 100;
                    setAlpha(mLayoutBg, mAlpha);
                }
            });
            final TextView btnEditLyrics = (TextView) toolBox.findViewById(R.id.btn_lyrics_edit);
            setBgColor(btnEditLyrics);
            setBgColor(toolBox.findViewById(R.id.layout_lyrics_transparent_background));
            btnEditLyrics.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
            // Unlike the update button, this listener consumes every event, including moves and
            // cancels.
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
                            editLyrics(mSongId);
                            toolBox.close();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            final TextView btnRemoveLyrics = (TextView) toolBox.findViewById(R.id.btn_lyrics_remove);
            setBgColor(btnRemoveLyrics);
            // When the song has no stored lyrics, both the remove button and the transparency row
            // are hidden, so only update and edit remain.
            if (isSongHasLyrics(mSongId) == false) {
                btnRemoveLyrics.setVisibility(View.GONE);
                toolBox.findViewById(R.id.layout_lyrics_transparent_background).setVisibility(View.GONE);
            } else {
                btnRemoveLyrics.setTextColor(ThemeManager.getSelectedTheme().getNormalTextColor());
                btnRemoveLyrics.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                setAlpha(v, 0.5f);
                                break;
                            case MotionEvent.ACTION_UP:
                                setAlpha(v, 1);

                                getMainActivity().doLaisimAnimation(v);
                                btnRemoveLyrics.setEnabled(false);
                                removeLyrics(mSongId);
                                toolBox.close();
                                break;
                            default:
                                break;
                        }
                        return true;

                    }
                });
            }
            // A press to the right of the first third of the scroll view has its x halved and kept
            // in the field; with width 900, x 450 becomes 225.
            if (mToolBoxPosition.x > mScrollView.getWidth() / 3) {
                mToolBoxPosition.x /= 2;
            }
            // Top padding equal to the touch y makes the tool box content start at the height
            // where the long press happened.
            toolBox.getContent().setPadding(0, mToolBoxPosition.y, 0, 0);
        }
    }

    /**
     * Sends the stored song id and the text currently shown; the result comes back to
     * onActivityResult under the editor request code.
     */
    public void editLyrics(int songId) {
        Intent i = new Intent(getActivity(), EditLyricsActivity.class);
        i.putExtra("song_id_intent", mSongId);
        i.putExtra("song_lyrics_intent", mTvLyrics.getText());
        // The request codes for fetch and edit must match the checks in onActivityResult.
        startActivityForResult(i, Common.REQUEST_CODE_FOR_LYRICS_EDITOR);
    }

    /**
     * Opens the list dialog with the current title; with no title nothing is started and no fetch
     * follows.
     */
    public void updateLyrics(int songId) {
        String title = ((MainActivity) getActivity()).getCurrentSongTitle();
        if (title != null) {
            Intent i = new Intent(getActivity(), LyricsGettingDialog.class);
            i.putExtra("song_title_intent", title);
            startActivityForResult(i, Common.REQUEST_CODE_FOR_LIST_DIALOG);
        }
    }

    /**
     * Both message box listeners do nothing but consume the event while the activity reports that
     * the box cannot be clicked; otherwise down dims the button and up acts, clears the click flag
     * and dismisses the box.
     */
    public void removeLyrics(int songId) {
        String delMess = getString(R.string.mpsl_message_remove_lyrics);
        View.OnTouchListener okEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (getMainActivity().isCanClickMessageBox()) {
                    result = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            result = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            // Deletes through the activity using mSongId, then fades the
                            // placeholder text in through setLyrics.
                            getMainActivity().deleteSongLyrics(mSongId);
                            setLyrics(getString(R.string.mpsl_lyrics_empty));
                            getMainActivity().setCanClickMessageBox(false);
                            cancelMessageBox();
                            break;
                    }
                }
                return result;
            }
        };
        View.OnTouchListener cancelEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (getMainActivity().isCanClickMessageBox()) {
                    result = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setAlpha(v, 0.5f);
                            result = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            setAlpha(v, 1);
                            getMainActivity().setCanClickMessageBox(false);
                            cancelMessageBox();
                            break;
                    }
                }
                return result;
            }
        };
        showMessageBox(delMess, okEvent, cancelEvent);
    }

    private void cancelMessageBox() {
        getMainActivity().dismissMessageBox();
    }

    private void showMessageBox(String content, View.OnTouchListener okEvent, View.OnTouchListener cancelEvent) {
        getMainActivity().showMessageBox(content, okEvent, cancelEvent);
    }

    /**
     * A fetch result must carry the page URL under "lyricsresultintent"; the activity's
     * need-update flag is cleared before the download and set again in onPostExecute only when the
     * fetch succeeds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == Common.REQUEST_CODE_FOR_LIST_DIALOG) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // Make sure the request was successful
                if (resultCode == Common.RESULT_CODE_FOR_LYRICS_FRAGMENT) {
                    String url = data.getStringExtra("lyricsresultintent");
                    ((MainActivity) getActivity()).setNeedUpdateLyrics(false);
                    new LyricsGetter().execute(url);
                }
            }
        }
        if (requestCode == Common.REQUEST_CODE_FOR_LYRICS_EDITOR) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // This code from EditLyricsActivity asks the activity to reload the lyrics.
                if (resultCode == Common.RESULT_CODE_FOR_LYRICS_FRAGMENT_FROM_LYRICS_EDITOR) {
                    getMainActivity().requestUpdateLyrics();
                }
            }
        }
    }

    /**
     * Fades the text out over 500 ms, swaps it when the fade ends, then fades it back in over 500
     * ms, so the new text appears about half a second after the call.
     */
    public void setLyrics(final String lyrics) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mTvLyrics, "alpha", 1f, 0f);
        fadeOut.setDuration(500);
        fadeOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimEnded = true;
                // A null argument shows the empty-lyrics string instead of nothing.
                if (lyrics == null) {
                    mTvLyrics.setText(getString(R.string.mpsl_lyrics_empty));
                } else
                    mTvLyrics.setText(lyrics);
                Log.d("anim", String.valueOf(lyrics));
                // Detaches this listener from the finished fade-out animator before the fade-in
                // starts.
                animation.removeAllListeners();
                Animator fadeIn = ObjectAnimator.ofFloat(mTvLyrics, "alpha", 0f, 1f);
                fadeIn.setDuration(500);
                fadeIn.start();
                // The YouTube label slides in once per created view, and only while attached,
                // because loading the animation needs a context.
                if (mShouldAnimTvYoutube && getActivity() != null) {
                    mShouldAnimTvYoutube = false;
                    Animation yAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_right_to_left_fade_in_fast);
                    yAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The label is made visible only if a song title still exists when the
                            // slide ends.
                            if (getMainActivity() != null) {
                                if (getMainActivity().getCurrentSongTitle() != null)
                                    mTvYoutube.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mTvYoutube.startAnimation(yAnim);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        fadeOut.start();
    }

    /**
     * Takes the text between the last slash and the last ".html", so ".../lyric/abc123.html" gives
     * "abc123"; the URL must end its last segment with ".html" or substring gets a bad range and
     * throws.
     */
    private String getURLId(String src) {
        return src.substring(src.lastIndexOf("/") + 1, src.lastIndexOf(".html"));
    }

    /**
     * Normalises one child token of the lyrics paragraph: a token whose trimmed text is "br"
     * becomes a newline, "span" becomes nothing, anything else is kept trimmed; null gives an
     * empty string, so "  Hello " becomes "Hello".
     */
    private String editLine(String line) {
        String result = "";
        if (line == null) {
            return result;
        }
        String trimmed = line.trim();
        if (trimmed.equals("br")) {
            result = "\n";
        } else if (trimmed.equals("span")) {
            result = "";
        } else {
            result = trimmed;
        }
        return result;
    }

    /**
     * Must be created while the fragment is attached, because the field initializers call
     * getActivity() on construction; the download runs in doInBackground and the results are
     * applied on the main thread.
     */
    class LyricsGetter extends AsyncTask<String, Void, String> {
        // Taken when the task is made: the lyrics go to the song they were fetched for, and are
        // saved even if the fragment leaves its activity during the download.
        private final int mLyricsSongId = mSongId;
        /**
         * The application context is kept so onPostExecute can still reach the database after the
         * fragment leaves its activity.
         */
        private final Context mAppContext = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Placeholder text shown while the download runs; it is set directly, without the fade
            // used by setLyrics.
            mTvLyrics.setText(getString(R.string.mpsl_message_getting_lyrics));
        }

        @Override
        protected String doInBackground(String... params) {
            String src = params[0];
            try {
                URL url = new URL(src);
                HtmlCleaner html = new HtmlCleaner();
                CleanerProperties props = html.getProperties();
                props.setAllowHtmlInsideAttributes(true);
                props.setAllowMultiWordAttributes(true);
                props.setRecognizeUnicodeChars(true);
                props.setOmitComments(true);
                // HtmlCleaner downloads the page and repairs it into a tree; the properties keep
                // attribute markup, turn character entities into Unicode and drop comments.
                TagNode node = html.clean(url);
                // The container id is built from the page name, so for ".../xyz.html" the
                // expression is //div[@id='_lyricContainerxyz']//p.
                String xPathExpression = "//div[@id='_lyricContainer" + getURLId(src) + "']//p";
                Object[] matches = node.evaluateXPath(xPathExpression);
                if (matches != null && matches.length > 0) {
                    // Only the first matching paragraph is used; its children are joined through
                    // editLine, so text tokens separated by br tokens come out as separate lines.
                    TagNode lyricTag = (TagNode) matches[0];
                    List<BaseTokenImpl> content = (List<BaseTokenImpl>) lyricTag.getAllChildren();
                    StringBuilder result = new StringBuilder();
                    for (int i = 0; i < content.size(); i++) {
                        String line = content.get(i).toString();
                        line = editLine(line);
                        result.append(line);
                    }
                    return result.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XPatherException e) {
                e.printStackTrace();
            }
            // Null signals failure: no matching paragraph, a bad URL, a network error or a bad
            // XPath all end here.
            return null;
        }

        /**
         * Runs on the main thread with the background result; null shows an error message, text is
         * faded in and saved through the activity.
         */
        @Override
        protected void onPostExecute(String result) {
            // Once the fragment has left its activity nothing is shown; fetched lyrics are saved.
            if (getActivity() == null) {
                // When detached, only successful results are written straight to the database;
                // failures are dropped silently.
                if (result != null) {
                    DataBaseAccess.getInstance(mAppContext).updateLyrics(mLyricsSongId, result);
                }
                return;
            }
            if (result == null) {
                mTvLyrics.setText(getString(R.string.mpsl_message_error_getting_lyrics));
            } else {
                // The result is saved for the song of the long press that started the fetch.
                setLyrics(result);
                ((MainActivity) getActivity()).updateSongLyrics(mLyricsSongId, result);
                ((MainActivity) getActivity()).setNeedUpdateLyrics(true);
            }
        }

    }
}
