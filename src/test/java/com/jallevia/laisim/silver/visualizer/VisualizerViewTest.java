/*
 * Checks VisualizerView against Robolectric's Visualizer, with ShadowCapturingVisualizer giving a
 * capture size range so that link can succeed. One test links a MediaPlayer, fires one data
 * capture through the shadow, draws the view, and reads which renderers got frames and of what
 * length; it then detaches the view and checks the Visualizer was released. The other checks that
 * link refuses a null player.
 */
package com.jallevia.laisim.silver.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.view.ViewGroup;

import com.jallevia.laisim.silver.visualizer.renderer.Renderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCapturingVisualizer.class)
public class VisualizerViewTest {

	/** Keeps the lengths of the last frames it was given. */
	static class Frames extends Renderer {
		/**
		 * Lengths of the last waveform and FFT arrays received; both stay 0 until a frame arrives.
		 */
		int wave, fft;
		@Override public void onRender(Canvas canvas, AudioData data, Rect rect) { wave = data.bytes.length; }
		@Override public void onRender(Canvas canvas, FFTData data, Rect rect) { fft = data.bytes.length; }
	}

	@Test
	public void capturedFramesReachTheRenderersAndThePlayerKeepsItsCompletionListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VisualizerView view = new VisualizerView(activity);
		activity.setContentView(view);
		MediaPlayer player = new MediaPlayer();
		MediaPlayer.OnCompletionListener service = mp -> { };
		player.setOnCompletionListener(service);

		assertTrue(view.link(player));
		// link must leave the completion listener the player already had in place.
		assertSame(service, shadowOf(player).getOnCompletionListener());

		Frames replaced = new Frames(), unique = new Frames();
		view.addRenderer(replaced);
		view.addUniqueRenderer(unique);
		// mVisualizer is read by reflection to reach the shadow that can trigger a capture.
		Visualizer visualizer = ReflectionHelpers.getField(view, "mVisualizer");
		((ShadowVisualizer) Shadow.extract(visualizer)).triggerDataCapture();
		// The layout gives the view its 300 by 200 bounds before drawing, which is when the
		// renderers receive frames.
		view.layout(0, 0, 300, 200);
		view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		// both frames come at the top of the capture size range, to the unique renderer only
		assertEquals(1024, unique.wave);
		assertEquals(1024, unique.fft);
		// A sum of 0 shows the renderer added with addRenderer received neither frame.
		assertEquals(0, replaced.wave + replaced.fft);

		// detaching the view releases the Visualizer
		((ViewGroup) view.getParent()).removeView(view);
		// A released Visualizer throws IllegalStateException from getEnabled.
		assertThrows(IllegalStateException.class, visualizer::getEnabled);
	}

	@Test
	public void linkFailsWithoutAPlayer() {
		assertFalse(new VisualizerView(RuntimeEnvironment.getApplication()).link(null));
	}
}
