/*
 * Base activity for the app's screens. onCreate drops the window title bar; because subclasses
 * call setContentView only after super.onCreate, the feature is requested before any content is
 * set, which Android requires. The helpers are independent of each other: one inserts or updates
 * an audio media-store entry for a file path, others set backgrounds, alpha and theme colours on
 * views, and one detaches drawables from a view tree. Theme and skin lookups go to ThemeManager,
 * so the selection is read at call time rather than held by the activity.
 */
package com.jallevia.laisim.silver.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jallevia.laisim.silver.theme.Skin;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Writes the values to the media entry of the file at path and returns the entry's URI. An
     * existing entry is updated, not deleted (deleting it can delete the file itself); a new one is
     * inserted only when the file has none, so no second entry is added for the file.
     */
    protected Uri updateOrInsertMediaEntry(String path, ContentValues values) {
        // Picks the audio table, internal or external storage, that matches the location of the
        // path.
        Uri uriMedia = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri uriOld = null;
        Cursor cursor = getContentResolver().query(uriMedia,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            // Only the first matching row is used if the path has several entries.
            if (cursor.moveToFirst()) {
                uriOld = ContentUris.withAppendedId(uriMedia, cursor.getLong(0));
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        if (uriOld == null) {
            return getContentResolver().insert(uriMedia, values);
        }
        getContentResolver().update(uriOld, values, null, null);
        return uriOld;
    }

    protected void setDrawableForView(View v, Drawable d) {
        // Null drawables and bitmap drawables whose bitmap was recycled are skipped, since drawing
        // a recycled bitmap throws; the view then keeps its current background.
        if (d != null
                && (!(d instanceof BitmapDrawable) || !((BitmapDrawable) d)
                        .getBitmap().isRecycled()))
            v.setBackground(d);
    }

    protected void setAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to the view, so the
            // drawable no longer keeps the view alive.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are unbound first, depth first, and only then removed from their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // some view groups do not support removing children
            }
        }
    }

    protected void setBackgroundColorForView(View v) {
        int argb = 0;
        if (getSelectedTheme() != null) {
            // ORing in 0xff000000 forces full opacity, e.g. 0x00336699 becomes 0xff336699. With no
            // selected theme the view's background is left unchanged.
            argb = getSelectedTheme().getDialogBackgroundColor() | 0xff000000;
            v.setBackgroundColor(argb);
        }
    }

    protected Theme getSelectedTheme() {
        return ThemeManager.getSelectedTheme();
    }
    
    protected Skin getSelectedSkin() {
        return ThemeManager.getSelectedSkin();
    }

}
