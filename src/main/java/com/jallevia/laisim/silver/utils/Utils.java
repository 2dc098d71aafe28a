package com.jallevia.laisim.silver.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

public class Utils {
	// One of the Common.ANDROID_OS_* values for the running SDK; PlayerService sets it again on start.
	public static int androidOs = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? Common.ANDROID_OS_JELLY_BEAN_PLUS
			: Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? Common.ANDROID_OS_GINGERBREAD_TO_ICS : Common.ANDROID_OS_GINGERBREAD;

	// Largest side of the copies handed to the blur and to RemoteViews.
	private static final int SMALL_BITMAP_SIZE = 200;

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/** Milliseconds as "mm:ss"; minutes go past 59 for long albums. */
	public static String convertTimeToString(int millis) {
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A down-scaled copy, aspect kept; the source is left as it is. */
	public static Bitmap createSmallBitmap(Bitmap src) {
		if (src == null || src.isRecycled()) return null;
		float scale = Math.min(1f, (float) SMALL_BITMAP_SIZE / Math.max(src.getWidth(), src.getHeight()));
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}

	/** The centre square of the bitmap. */
	public static Bitmap createCroppedBitmap(Bitmap src) {
		if (src == null || src.isRecycled()) return null;
		int side = Math.min(src.getWidth(), src.getHeight());
		return Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
	}

	/** A new bitmap, each pixel the mean of its (2 radius + 1) square, run as a horizontal then a vertical pass. */
	public static Bitmap boxBlur(Bitmap src, int radius) {
		if (src == null || src.isRecycled()) return null;
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		blurPass(pixels, temp, w, h, radius, 1, w);
		blurPass(temp, pixels, h, w, radius, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	// Blurs each of `lines` lines of `length` pixels; step is the distance between neighbours, lineStep between lines.
	private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int c = in[base + k * step];
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}

	/** The readable storage roots: the primary external storage, then each removable one named by the system. */
	public static String[] getAllStoragePath() {
		List<String> paths = new ArrayList<String>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.canRead()) paths.add(primary.getAbsolutePath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				File f = new File(path);
				if (f.isDirectory() && f.canRead() && !paths.contains(f.getAbsolutePath())) paths.add(f.getAbsolutePath());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
