/*
 * Shows the details of one song whose id arrives in the launching Intent. Title, path, album,
 * artist, bit rate, duration and genre come from the database record. File size comes from the
 * file on disk. Composer, year, track, compilation flag, MIME type and whether album art is
 * embedded are read from the file itself through MediaMetadataRetriever. Every value is prefixed
 * with a space before being shown.
 */
package com.jallevia.laisim.silver.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;

import java.io.File;

public class SongDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The -1 default marks a missing extra; with no id, or no matching record, the layout is
        // shown without any values filled in.
        int songId = getIntent().getIntExtra("main.details.songid", -1);
        if (songId != -1) {
            DataBaseAccess dataBaseAccess = DataBaseAccess.getInstance(getApplicationContext());
            Song song = dataBaseAccess.getSong(songId);
            if (song != null) {
                ((TextView) findViewById(R.id.tv_main_view_detail_title)).setText(" " + song.getTitle());
                ((TextView) findViewById(R.id.tv_main_view_detail_address)).setText(" " + song.getAddress());
                ((TextView) findViewById(R.id.tv_main_view_detail_album)).setText(" " + song.getAlbum());
                ((TextView) findViewById(R.id.tv_main_view_detail_artist)).setText(" " + song.getArtist());
                ((TextView) findViewById(R.id.tv_main_view_detail_bit_rate)).setText(" " + song.getBitRateString());
                ((TextView) findViewById(R.id.tv_main_view_detail_duration)).setText(" " + song.getDurationString());
                ((TextView) findViewById(R.id.tv_main_view_detail_genre)).setText(" " + song.getGenre());
                // file.length() returns 0 for a path that does not exist, so a moved or deleted
                // file shows as 0 KB; integer division truncates, so 1500 bytes shows as 1 KB.
                File file = new File(song.getAddress());
                if (file != null) {
                    ((TextView) findViewById(R.id.tv_main_view_detail_length)).setText(" " + (file.length() / 1024) + " KB");
                }
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    // Reads the tags straight from the file at the stored path rather than from
                    // the database; a path the retriever cannot open throws and is handled by the
                    // catch below.
                    mediaMetadataRetriever.setDataSource(song.getAddress());
                    // Composer
                    String composer = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                    // Missing tags come back as null and are replaced by the shared unknown text;
                    // the same fallback is used for year, track, compilation and MIME type.
                    if (composer == null) {
                        composer = getString(R.string.common_text_unknown);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_composer)).setText(" " + composer);
                    // Year
                    String date = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    if (date == null) {
                        date = getString(R.string.common_text_unknown);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_year)).setText(" " + date);
                    // Track
                    String track = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                    if (track == null) {
                        track = getString(R.string.common_text_unknown);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_track)).setText(" " + track);
                    // Compilation
                    String compilation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
                    if (compilation == null) {
                        compilation = getString(R.string.common_text_unknown);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_compilation)).setText(" " + compilation);
                    // File type
                    String fileType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    if (fileType == null) {
                        fileType = getString(R.string.common_text_unknown);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_format)).setText(" " + fileType);
                    // Album art
                    byte[] albumart = mediaMetadataRetriever.getEmbeddedPicture();
                    // Only the presence of an embedded picture is reported; the bytes themselves
                    // are not shown.
                    if (albumart == null) {
                        fileType = getString(R.string.view_detail_text_album_art_no);
                    } else {
                        fileType = getString(R.string.view_detail_text_album_art_yes);
                    }
                    ((TextView) findViewById(R.id.tv_main_view_detail_album_art)).setText(" " + fileType);
                } catch (Exception ex) {
                    // Any failure ends onCreate early, so fields not yet set keep whatever the
                    // layout defines; the finally block still runs and releases the retriever.
                    return;
                } finally {
                    if (mediaMetadataRetriever != null) {
                        try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) {}
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing transition uses the fast fade animations instead of the
        // default.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
}
