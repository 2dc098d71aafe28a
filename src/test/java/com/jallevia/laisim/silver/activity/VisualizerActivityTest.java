/*
 * Tests open the visualizer from the main toolbox with two songs loaded, under a shadow that
 * captures visualizer data, and inspect the VisualizerView's private renderer list and Visualizer
 * through reflection. captureAndDraw feeds the device shadow a sine tone, triggers a capture and
 * draws the view into a bitmap of its size, after which each renderer's point arrays can be read.
 * choose drives the chooser by item clicks and OK. pendingPicks counts queued runs of the screen's
 * random-switch runnable on the main looper, which lets the tests check that one pick is queued
 * while random mode runs and none once it stops.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.visualizer.ShadowCapturingVisualizer;
import com.jallevia.laisim.silver.visualizer.VisualizerView;
import com.jallevia.laisim.silver.visualizer.renderer.CircleBarRenderer;
import com.jallevia.laisim.silver.visualizer.renderer.CircleRenderer;
import com.jallevia.laisim.silver.visualizer.renderer.PointLineRenderer;
import com.jallevia.laisim.silver.visualizer.renderer.Renderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCapturingVisualizer.class)
public class VisualizerActivityTest {
	private LauncherRun run = new LauncherRun();
	private VisualizerActivity screen;
	private VisualizerView view;

	@After
	public void stop() {
		run.stop();
	}

	/** Starts the program with two songs and opens the visualizer from the main toolbox. */
	private void open() throws Exception {
		run.startWith("Alpha Song.mp3", 1200, "Beta Tune.mp3", 1500);
		run.fromToolbox(R.id.tv_tool_box_visualizer);
		screen = run.open(VisualizerActivity.class);
		view = (VisualizerView) screen.findViewById(R.id.visualizerView);
	}

	private List<Renderer> renderers() {
		// Copied so the loops below do not iterate the view's own list while picks change it.
		return new ArrayList<>(ReflectionHelpers.<List<Renderer>>getField(view, "mRenderers"));
	}

	/** Lets the device capture a frame of a tone and draws the screen. */
	private void captureAndDraw() {
		Visualizer visualizer = ReflectionHelpers.getField(view, "mVisualizer");
		ShadowVisualizer device = Shadow.extract(visualizer);
		device.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override public int getWaveForm(byte[] wave) {
				// A sine of amplitude 100 around 128 spans 28 to 228 with a period of about 50
				// samples; the byte cast wraps values above 127 to negatives, keeping their
				// unsigned bit pattern.
				for (int i = 0; i < wave.length; i++) wave[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
				return Visualizer.SUCCESS;
			}
		});
		// Drawing right after the capture is what lets each renderer's point fields be read for
		// this frame.
		device.triggerDataCapture();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The renderer's line points for the last frame it drew (4 floats per captured byte). */
	private static float[] points(Renderer r, String field) {
		return ReflectionHelpers.getField(r, field);
	}

	/** Opens the chooser, taps the given entries and OK. */
	private void choose(int... entries) {
		tap(screen.findViewById(R.id.tv_shortcut_visualizer));
		ListView list = (ListView) screen.findViewById(R.id.list_visualizer_dialog);
		// Each click toggles one entry, in the order given; in these tests 0 is Random, 1 Point
		// Line, 2 Circle and 3 Circle Bar.
		for (int entry : entries) shadowOf(list).performItemClick(entry);
		tap(screen.findViewById(R.id.tv_visualizer_dialog_ok));
		advance(1000);
	}

	private int pendingPicks() {
		Runnable pick = ReflectionHelpers.getField(screen, "mUpdateVis");
		int n = 0;
		// Walks the queue's private linked list from its head, so only messages still waiting are
		// counted, not ones already run.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next"))
			if (m.getCallback() == pick) n++;
		return n;
	}

	@Test
	public void openedFromTheToolboxItDrawsThePlayingSongAsAPointLine() throws Exception {
		open();
		assertTrue(((TextView) screen.findViewById(R.id.tv_title_visualizer)).getText().toString().startsWith("Alpha Song-"));
		Visualizer visualizer = ReflectionHelpers.getField(view, "mVisualizer");
		assertTrue(visualizer.getEnabled());
		// A capture size of 1024 fixes the point arrays below at four floats, the two ends of one
		// line segment, per captured byte.
		assertEquals(1024, visualizer.getCaptureSize());

		List<Renderer> renderers = renderers();
		assertEquals(1, renderers.size());
		assertTrue(renderers.get(0) instanceof PointLineRenderer);
		captureAndDraw();
		float[] line = points(renderers.get(0), "mPoints");
		assertEquals(4 * 1024, line.length);
		// the line follows the tone: its first segments rise from the middle
		assertTrue(line[3] != line[1] && line[7] != line[3]);
	}

	@Test
	public void theChooserCombinesTheCircleAndCircleBarEachDrawingFromTheCapture() throws Exception {
		open();
		// Point Line off, Circle and Circle Bar on
		choose(1, 2, 3);
		assertEquals(View.GONE, screen.findViewById(R.id.layout_visualizer_chooser).getVisibility());
		List<Renderer> renderers = renderers();
		assertEquals(2, renderers.size());
		assertTrue(renderers.get(0) instanceof CircleRenderer);
		assertTrue(renderers.get(1) instanceof CircleBarRenderer);

		captureAndDraw();
		assertEquals(4 * 1024, points(renderers.get(0), "mPoints").length);
		// The circle bar keeps its points in mFFTPoints, yet the same length is expected.
		assertEquals(4 * 1024, points(renderers.get(1), "mFFTPoints").length);
	}

	@Test
	public void randomModeSwitchesRenderersWithOnePickQueuedAtATime() throws Exception {
		open();
		// Point Line off, then Random selects every entry
		choose(1, 0);
		Set<Class<?>> shown = new HashSet<>();
		// Twenty rounds of 15000 each; every round must find exactly one pick queued, and the set
		// records which renderer classes appeared.
		for (int i = 0; i < 20; i++) {
			for (Renderer r : renderers()) shown.add(r.getClass());
			assertEquals(1, pendingPicks());
			advance(15000);
		}
		// More than one class seen shows the picks really switch renderers.
		assertTrue(shown.size() > 1);

		// back to a fixed choice: the picks stop
		choose(0, 2);
		assertEquals(0, pendingPicks());
	}

	@Test
	public void emptyingTheChoiceWhileRandomRunsAndLeavingTheScreenStopThePicks() throws Exception {
		open();
		choose(1, 0);
		// Random again clears every entry; the next pick falls due before OK
		tap(screen.findViewById(R.id.tv_shortcut_visualizer));
		shadowOf((ListView) screen.findViewById(R.id.list_visualizer_dialog)).performItemClick(0);
		// The pick falls due while the chooser is still open; after OK with nothing chosen, no
		// pick stays queued and no renderer remains.
		advance(15000);
		tap(screen.findViewById(R.id.tv_visualizer_dialog_ok));
		assertEquals(0, pendingPicks());
		assertEquals(0, renderers().size());

		// Random alone restarts the picks, and destroying the screen must remove the queued one.
		choose(0);
		assertEquals(1, pendingPicks());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		assertEquals(0, pendingPicks());
	}

	@Test
	public void aTapShowsTheControlBarWhichStepsAndPausesThePlayer() throws Exception {
		open();
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (150, 150) make a tap that shows the control bar.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 150, 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_visualizer_control).getVisibility());

		screen.findViewById(R.id.btn_next_visualizer).performClick();
		// Time is advanced after each player command so the service's song change or pause has
		// happened before it is checked.
		advance(3000);
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());
		// The title shows the song name followed by "-".
		assertTrue(((TextView) screen.findViewById(R.id.tv_title_visualizer)).getText().toString().startsWith("Beta Tune-"));
		assertTrue(run.service.isPlaying());

		screen.findViewById(R.id.btn_play_pause_visualizer).performClick();
		advance(3000);
		assertFalse(run.service.isPlaying());
		screen.findViewById(R.id.btn_play_pause_visualizer).performClick();
		advance(3000);
		assertTrue(run.service.isPlaying());

		screen.findViewById(R.id.btn_prev_visualizer).performClick();
		advance(3000);
		assertEquals("Alpha Song", run.service.getCurrentSong().getTitle());
	}
}
