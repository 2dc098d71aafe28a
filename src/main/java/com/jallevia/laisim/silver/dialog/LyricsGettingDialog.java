/*
 * A search dialog that finds songs matching a title and lets the user pick one. onCreate reads the
 * title from the launching intent and starts LyricsFinder. LyricsFinder runs encodeUrl and
 * convertVn to turn the title into a query, downloads and parses the search page, and fills
 * mSongList with up to ten SongItem rows. Its onPostExecute hands mSongList to MyAdapter, which
 * reads the list directly. Tapping a row returns that row's url to the caller and closes the
 * dialog.
 */
package com.jallevia.laisim.silver.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.view.WPProgressBar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class LyricsGettingDialog extends Activity {
    private ListView mListView;
    private List<SongItem> mSongList;
    /**
     * Accented a forms, including â and ă. convertVn maps this group to 'a', and the following
     * groups to 'e', 'o', 'i', 'u', 'y' and 'd', so a Vietnamese title becomes plain ASCII.
     */
    private char[] firstGroup = {'ấ', 'ầ', 'ẩ', 'ẫ', 'ậ',
            'Ấ', 'Ầ', 'Ẩ', 'Ẫ', 'Ậ',
            'ắ', 'ằ', 'ẳ', 'ẵ', 'ặ',
            'Ắ', 'Ằ', 'Ẳ', 'Ẵ', 'Ặ',
            'á', 'à', 'ả', 'ã', 'ạ', 'â', 'ă',
            'Á', 'À', 'Ả', 'Ã', 'Ạ', 'Â', 'Ă'};

    private char[] secondGroup = {'ế', 'ề', 'ể', 'ễ', 'ệ',
            'Ế', 'Ề', 'Ể', 'Ễ', 'Ệ',
            'é', 'è', 'ẻ', 'ẽ', 'ẹ', 'ê',
            'É', 'È', 'Ẻ', 'Ẽ', 'Ẹ', 'Ê'};

    private char[] thirdGroup = {'ố', 'ồ', 'ổ', 'ỗ', 'ộ',
            'Ố', 'Ồ', 'Ổ', 'Ỗ', 'Ộ',
            'ớ', 'ờ', 'ở', 'ỡ', 'ợ',
            'Ớ', 'Ờ', 'Ở', 'Ỡ', 'Ợ',
            'ó', 'ò', 'ỏ', 'õ', 'ọ', 'ô', 'ơ',
            'Ó', 'Ò', 'Ỏ', 'Õ', 'Ọ', 'Ô', 'Ơ'};

    private char[] fourthGroup = {'í', 'ì', 'ỉ', 'ĩ', 'ị',
            'Í', 'Ì', 'Ỉ', 'Ĩ', 'Ị'
    };

    private char[] fivethGroup = {'ứ', 'ừ', 'ử', 'ữ', 'ự',
            'Ứ', 'Ừ', 'Ử', 'Ữ', 'Ự',
            'ú', 'ù', 'ủ', 'ũ', 'ụ', 'ư',
            'Ú', 'Ù', 'Ủ', 'Ũ', 'Ụ', 'Ư'};

    private char[] sixthGroup = {'ý', 'ỳ', 'ỷ', 'ỹ', 'ỵ',
            'Ý', 'Ỳ', 'Ỷ', 'Ỹ', 'Ỵ'};

    private char[] seventhGroup = {'đ', 'Đ'};

    /**
     * convertVn maps these punctuation marks to the '{' marker, and encodeUrl then drops them from
     * the query.
     */
    private char[] eightGroup = {'\'', '\"', '~', '!', '#', '$', '%', '^', ':', ';', '<', '>', '?', '-'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeManager.getSelectedTheme().getDialogBackgroundColor()));
        setContentView(R.layout.dialog_lyrics_getting);

        mListView = (ListView) findViewById(R.id.dialog_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent();
                // The chosen row's url goes back under "lyricsresultintent". mSongList is already
                // filled here, because rows only exist after onPostExecute set the adapter.
                intent.putExtra("lyricsresultintent", mSongList.get(pos).url);
                setResult(Common.RESULT_CODE_FOR_LYRICS_FRAGMENT, intent);
                LyricsGettingDialog.this.finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_list_dialog)).setTextColor(ThemeManager.getSelectedTheme().getDialogTextColor());

        // If the caller sent no "song_title_intent" extra, this is null and encodeUrl fails on it.
        String songTitle = getIntent().getStringExtra("song_title_intent");

        // The search runs off the main thread. Results show up in onPostExecute.
        LyricsFinder lyricsFinder = new LyricsFinder();
        lyricsFinder.execute(songTitle);
    }

    /**
     * Builds the query string one character at a time. A space becomes '+', and ASCII letters and
     * digits are kept. Any other character goes through convertVn: it is dropped if the result is
     * '{' and written as the result otherwise. Example: "Tình yêu!" gives T, ì→i, n, h, +, y, ê→e,
     * u, and '!' is dropped, so "Tinh+yeu". A '&' or '.' turns into '_', so no raw delimiter
     * reaches the URL.
     */
    private String encodeUrl(String src) {
        char[] chars = src.toCharArray();
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < chars.length; i++) {
            char val = chars[i];
            if (val == ' ') val = '+';

            if ((val >= '0' && val <= '9') ||
                    (val >= 'A' && val <= 'Z') ||
                    (val >= 'a' && val <= 'z') || val == '+') {
                result.append(val);
            } else {
                if (convertVn(val) != '{') {
                    result.append(convertVn(val));
                }
            }
        }
        return result.toString();
    }

    /**
     * Checks the groups in order and returns the base letter of the first group that holds c. It
     * returns '{' for the listed punctuation and '_' for any other character.
     */
    private char convertVn(char c) {
        int i;
        for (i = 0; i < firstGroup.length; i++) {
            if (firstGroup[i] == c) {
                return 'a';
            }
        }
        for (i = 0; i < secondGroup.length; i++) {
            if (secondGroup[i] == c) {
                return 'e';
            }
        }
        for (i = 0; i < thirdGroup.length; i++) {
            if (thirdGroup[i] == c) {
                return 'o';
            }
        }
        for (i = 0; i < fourthGroup.length; i++) {
            if (fourthGroup[i] == c) {
                return 'i';
            }
        }
        for (i = 0; i < fivethGroup.length; i++) {
            if (fivethGroup[i] == c) {
                return 'u';
            }
        }
        for (i = 0; i < sixthGroup.length; i++) {
            if (sixthGroup[i] == c) {
                return 'y';
            }
        }
        for (i = 0; i < seventhGroup.length; i++) {
            if (seventhGroup[i] == c) {
                return 'd';
            }
        }
        for (i = 0; i < eightGroup.length; i++) {
            if (eightGroup[i] == c) {
                return '{';
            }
        }
        return '_';
    }

    /**
     * Only &amp; and &#039; are unescaped; any other entity is left as it is.
     */
    private String decoderHtml(String src) {
        // "&amp;" is replaced first, so "&amp;#039;" becomes "&#039;" and then "'".
        if (src.contains("&amp;")) {
            src = src.replace("&amp;", "&");
        }
        if (src.contains("&#039;")) {
            src = src.replace("&#039;", "'");
        }
        return src;
    }

    private SongItem getSongItem(TagNode aNode) {
        // A null anchor gives a null entry. The callers only pass an anchor that was found, so
        // this does not happen on their path.
        if (aNode == null) return null;

        SongItem song = new SongItem();
        setSongTitleAndArtist(song, aNode.getAttributeByName("title"));
        // The href is taken as a path on the search host ("lyu" in "wsa") and prefixed with it.
        song.url = getSharedPreferences("wsa", MODE_PRIVATE).getString("lyu", "http://mp3.zing.vn") + aNode.getAttributeByName("href");
        return song;
    }

    /**
     * Splits on " - " and takes the first two parts, so "Song - Artist - Live" gives title "Song"
     * and artist "Artist". With no separator, both fields stay null, and the row shows empty text.
     */
    private void setSongTitleAndArtist(SongItem song, String src) {
        String[] parts = src.split(" - ");
        if (parts != null && parts.length >= 2) {
            song.songTitle = decoderHtml(parts[0]);
            song.artist = decoderHtml(parts[1]);
        }
    }

    class LyricsFinder extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((WPProgressBar) findViewById(R.id.progressbar_list_dialog)).setVisibility(View.VISIBLE);
        }

        //returning -1: connection timeout
        //returning 0:    OK
        @Override
        protected Integer doInBackground(String... params) {
            String songTitle = encodeUrl(params[0]);
            // A new list is made for each run, and MyAdapter reads this exact list, so rows always
            // come from the latest search.
            mSongList = new ArrayList<SongItem>();
            try {
                // The host comes from preference "lyu" in "wsa", with a default when unset. The
                // encoded title goes into the q parameter.
                URL url = new URL(getSharedPreferences("wsa", MODE_PRIVATE).getString("lyu", "http://mp3.zing.vn") + "/tim-kiem/bai-hat.html?q=" + songTitle + "&filter=4");
                HtmlCleaner html = new HtmlCleaner();

                CleanerProperties props = html.getProperties();
                // These settings tolerate markup inside attributes and multi-word attributes, turn
                // character entities into Unicode, and remove comments before XPath runs.
                props.setAllowHtmlInsideAttributes(true);
                props.setAllowMultiWordAttributes(true);
                props.setRecognizeUnicodeChars(true);
                props.setOmitComments(true);

                // This fetches the page over the network and parses it into a tree. A network
                // failure shows up as the IOException below.
                TagNode node = html.clean(url);
                // Picks the heading of the top search result.
                String xPathExpression = "//div[@class='first-search-song']//h3";

                Object[] results = node.evaluateXPath(xPathExpression);
                // With no top result, null is returned, and onPostExecute shows the "no song
                // found" toast.
                if (results.length > 0) {
                    // Only direct child <a> elements of the h3 are searched, not deeper
                    // descendants; a heading without one gives no row.
                    TagNode[] firstNode = ((TagNode) results[0]).getElementsByName("a", false);

                    if (firstNode.length > 0) {
                        mSongList.add(getSongItem(firstNode[0]));
                    }

                    // Headings of the other result items, read after the top one.
                    String xPathExpression1 = "//div[@class='content-item ie-fix']//h3";
                    results = node.evaluateXPath(xPathExpression1);
                    // At most nine extra rows, so with the top result the list holds no more than
                    // ten.
                    int max = results.length >= 9 ? 9 : results.length;
                    for (int i = 0; i < max; i++) {
                        TagNode[] songNode = ((TagNode) results[i]).getElementsByName("a", false);
                        if (songNode.length > 0) {
                            mSongList.add(getSongItem(songNode[0]));
                        }
                    }
                } else {
                    return null;
                }
            } catch (MalformedURLException e) {
                // Execution falls through to return 0, and the list keeps whatever rows were added
                // before the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // -1 makes onPostExecute show the connection-timeout toast.
                return -1;
            } catch (XPatherException e) {
                // Also falls through to return 0, keeping the rows gathered so far.
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The adapter is set for every outcome, so a failed search shows an empty or partial
            // list next to its toast.
            mListView.setAdapter(new MyAdapter(getApplicationContext()));
            ((WPProgressBar) findViewById(R.id.progressbar_list_dialog)).setVisibility(View.INVISIBLE);

            if (result == null) {
                new ToastMessage(getApplicationContext()).showLongMessage(getString(R.string.toast_no_song_lyrics_found));
            } else if (result.equals(-1)) {
                new ToastMessage(getApplicationContext()).showLongMessage(getString(R.string.toast_connection_timeout));
            }
        }
    }

    /**
     * Built with no items of its own. getCount and getView read mSongList, so the list must be
     * filled before this adapter is set.
     */
    private class MyAdapter extends ArrayAdapter<SongItem> {
        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            return mSongList.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.pager_main_song_list_item, viewGroup, false);
            }
            // A recycled row is filled too, so it shows this position's result.
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_pager_main_song_list_item_title);
            tvTitle.setTextColor(ThemeManager.getSelectedTheme().getMPLNormalTitleColor());
            tvTitle.setText(mSongList.get(position).songTitle);
            // A bare float size is taken in scaled pixels.
            tvTitle.setTextSize(20);

            TextView tvArtist = (TextView) view.findViewById(R.id.tv_pager_main_song_list_item_artist);
            tvArtist.setTextColor(ThemeManager.getSelectedTheme().getMPLNormalArtistColor());
            tvArtist.setText(mSongList.get(position).artist);
            return view;
        }
    }

    /**
     * Plain holder for one search row. songTitle and artist stay null when the link title has no "
     * - ".
     */
    private class SongItem {
        public String songTitle;
        public String artist;
        public String url;

        public SongItem() {
        }
    }
}
