/*
 * Renders made-up waveform and FFT frames into a 300 by 200 bitmap and checks the point arrays the
 * renderers compute, mPoints and mFFTPoints, with distance measuring how far a point lies from the
 * centre (150, 100). There is one test each for the circle of a waveform, the circular FFT bars,
 * and the loud-frame circle of the point-line renderer.
 */
package com.jallevia.laisim.silver.visualizer.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallevia.laisim.silver.visualizer.AudioData;
import com.jallevia.laisim.silver.visualizer.FFTData;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
	Rect rect = new Rect(0, 0, 300, 200);

	/**
	 * p holds x,y pairs, and at is the index of an x, so p[at + 1] is its y.
	 */
	static float distance(float[] p, int at, float x, float y) {
		return (float) Math.hypot(p[at] - x, p[at + 1] - y);
	}

	@Test
	public void circleRendererRingsTheCentreWithTheWaveformInBuffersSizedToEachFrame() {
		CircleRenderer circle = new CircleRenderer(new Paint(), true);
		circle.render(canvas, new AudioData(new byte[64]), rect);
		// Four floats per sample: each sample gives one segment with a start and an end point.
		assertEquals(4 * 64, circle.mPoints.length);

		// 0x80 is silence; 0xFF the loudest sample; a longer frame gets a longer buffer
		byte[] wave = new byte[128];
		Arrays.fill(wave, (byte) 0x80);
		wave[0] = (byte) 0xFF;
		circle.render(canvas, new AudioData(wave), rect);
		float[] p = circle.mPoints;
		assertEquals(4 * 128, p.length);
		// The ring's base radius is a third of the 200 px height, about 66.7 px.
		float radius = 200 / 3f;
		// The 0xFF sample at index 0 pushes the first point out to 1.5 times the radius, about 100
		// px from the centre.
		assertEquals(radius * 1.5f, distance(p, 0, 150, 100), 0.5f);
		// Every point pair after the first, up to the closing one, lies on the base radius because
		// those samples are silent.
		for (int at = 2; at < p.length - 2; at += 2) {
			assertEquals(radius, distance(p, at, 150, 100), 0.01f);
		}
		// the last segment closes the ring at the first sample
		assertEquals(p[0], p[p.length - 2], 0.01f);
		assertEquals(p[1], p[p.length - 1], 0.01f);
	}

	@Test
	public void circleBarRendererDrawsOneBarPerDivisionsLongerForLouderBins() {
		// A 128-byte frame with 32 divisions gives the 4 bars read below; the frame sets byte 32
		// to 10, byte 64 to 100, and bytes 96 and 97 to 127, rising toward the fourth bar.
		CircleBarRenderer bars = new CircleBarRenderer(new Paint(), 32, false);
		byte[] fft = new byte[128];
		fft[32] = 10;
		fft[64] = 100;
		fft[96] = 127;
		fft[97] = 127;
		bars.render(canvas, new FFTData(fft), rect);

		// The bars start on a circle a quarter of the height from the centre, 50 px.
		float radius = 200 / 4f;
		float[] length = new float[4];
		for (int bar = 0; bar < 4; bar++) {
			// Each bar takes four floats: an inner point on the circle, then an outer point whose
			// distance past the radius is the bar's length.
			assertEquals(radius, distance(bars.mFFTPoints, bar * 4, 150, 100), 0.01f);
			length[bar] = distance(bars.mFFTPoints, bar * 4 + 2, 150, 100) - radius;
		}
		assertEquals(0, length[0], 0.01f);
		assertTrue(0 < length[1] && length[1] < length[2]);
		// the loudest bin reaches the edge of the view
		assertEquals(radius, length[3], 0.5f);
		// nothing beyond the 4 bars is written
		assertEquals(0, bars.mFFTPoints[16], 0);
	}

	@Test
	public void pointLineRendererDrawsItsLoudCircleForALoudFrameOnly() {
		int[] circles = { 0 };
		// Counts drawCircle calls instead of drawing them.
		Canvas counting = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
			@Override public void drawCircle(float x, float y, float radius, Paint paint) { circles[0]++; }
		};
		PointLineRenderer points = new PointLineRenderer(new Paint(), false);
		byte[] wave = new byte[128];
		Arrays.fill(wave, (byte) 0x80);
		points.render(counting, new AudioData(wave), rect);
		// An all-0x80 frame is silent, so no circle is drawn.
		assertEquals(0, circles[0]);
		// Alternating 0x00 and 0xFF swings the samples across their full range, and this frame
		// must draw exactly one circle.
		for (int i = 0; i < wave.length; i++) wave[i] = (byte) (i % 2 == 0 ? 0x00 : 0xFF);
		points.render(counting, new AudioData(wave), rect);
		assertEquals(1, circles[0]);
	}
}
