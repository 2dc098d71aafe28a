package com.jallevia.laisim.silver.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18's own WallpaperManager shadow cannot load on SDK 35 (its methods name
 * android.app.wallpaper.WallpaperDescription, a class SDK 35 lacks), so WallpaperManager fails to
 * initialise; this shadow replaces it and keeps the bitmap a device would take as the wallpaper.
 * Use with {@code @Config(shadows = ShadowKeepingWallpaperManager.class)}.
 */
@Implements(WallpaperManager.class)
public class ShadowKeepingWallpaperManager {
	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = bitmap;
		return 1;
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
	}
}
