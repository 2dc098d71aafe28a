package com.jallevia.laisim.silver;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** A finger and a clock for the tests: touches on views, and time passing on the main looper. */
public class Gestures {
	public static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A finger's tap on a view that reacts to touches (down, then up), then the work it posted runs. */
	public static void tap(View v) {
		tap(v, 1, 1);
	}

	/** Touches a view at (x, y) as a finger would: down, then up; views with touch listeners act on these. */
	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		LauncherRun.idle();
	}

	/** Holds a finger on the view for a second, long enough for a long press, then lifts it. */
	public static void longPress(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		advance(1000);
		touch(v, MotionEvent.ACTION_UP, x, y);
		advance(500);
	}

	/** Lets the given time pass, running what falls due (fades, seeks, animations). */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets time pass, 100 ms at a go, while background tasks work, until the condition holds. */
	public static void advanceUntil(BooleanSupplier condition) {
		LauncherRun.waitFor(() -> {
			advance(100);
			return condition.getAsBoolean();
		});
	}

	/** The text of the last ToastMessage shown. */
	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
	}
}
