package com.jallevia.laisim.silver.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallevia.laisim.silver.visualizer.AudioData;
import com.jallevia.laisim.silver.visualizer.FFTData;

/**
 * Draws the FFT as bars radiating out from a circle in the centre of the view, one bar per
 * divisions bytes of FFT data.
 */
public class CircleBarRenderer extends Renderer {
	/**
	 * The largest magnitude of a byte pair in decibels: 10 * log10(2 * 128 * 128).
	 */
	private static final float MAX_DB = 45.2f;

	private Paint mPaint;
	private int mDivisions;
	private boolean mCycleColor;

	/**
	 * @param paint The Paint to draw the bars with
	 * @param divisions Bytes of FFT data per bar
	 * @param cycleColor Pass true if you want the color to cycle
	 */
	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		mPaint = paint;
		mDivisions = divisions;
		mCycleColor = cycleColor;
	}

	@Override
	public void onRender(Canvas canvas, AudioData data, Rect rect) {
	}

	@Override
	public void onRender(Canvas canvas, FFTData data, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}

		int bars = data.bytes.length / mDivisions;
		float radius = Math.min(rect.width(), rect.height()) / 4f;
		for (int i = 0; i < bars; i++) {
			// Bytes k and k+1 are the real and imaginary parts of one FFT bin
			// (Visualizer.getFft puts the DC and Nyquist reals in bytes 0 and 1).
			byte re = data.bytes[mDivisions * i];
			byte im = data.bytes[mDivisions * i + 1];
			float db = (float) (10 * Math.log10(re * re + im * im));
			// A bin of 0 gives -Infinity; it gets no bar. The loudest bar reaches the view's edge.
			float length = Math.max(0, db) * radius / MAX_DB;

			double angle = 2 * Math.PI * i / bars;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			mFFTPoints[i * 4] = rect.exactCenterX() + radius * cos;
			mFFTPoints[i * 4 + 1] = rect.exactCenterY() + radius * sin;
			mFFTPoints[i * 4 + 2] = rect.exactCenterX() + (radius + length) * cos;
			mFFTPoints[i * 4 + 3] = rect.exactCenterY() + (radius + length) * sin;
		}
		canvas.drawLines(mFFTPoints, 0, bars * 4, mPaint);
	}
}
