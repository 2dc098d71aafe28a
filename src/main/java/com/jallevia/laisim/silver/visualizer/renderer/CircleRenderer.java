package com.jallevia.laisim.silver.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallevia.laisim.silver.visualizer.AudioData;
import com.jallevia.laisim.silver.visualizer.FFTData;

/**
 * Draws the waveform around a circle in the centre of the view: silence is a circle whose radius
 * is a third of the view's smaller side; louder samples move in and out by up to half that radius.
 */
public class CircleRenderer extends Renderer {
	private Paint mPaint;
	private boolean mCycleColor;

	/**
	 * @param paint The Paint to draw the lines with
	 * @param cycleColor Pass true if you want the color to cycle
	 */
	public CircleRenderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	@Override
	public void onRender(Canvas canvas, AudioData data, Rect rect) {
		if (mCycleColor) {
			cycleColor(mPaint);
		}

		int n = data.bytes.length;
		float radius = Math.min(rect.width(), rect.height()) / 3f;
		// Segment i joins sample i to sample i+1; the last one joins back to sample 0, closing
		// the ring, so all 4*n entries of mPoints are used.
		for (int i = 0; i < n; i++) {
			point(data.bytes, i, radius, rect, i * 4);
			point(data.bytes, (i + 1) % n, radius, rect, i * 4 + 2);
		}
		canvas.drawLines(mPoints, 0, n * 4, mPaint);
	}

	@Override
	public void onRender(Canvas canvas, FFTData data, Rect rect) {
	}

	/**
	 * Writes the x, y of sample i at mPoints[at], mPoints[at + 1]. Adding 128 re-centres the
	 * unsigned 8-bit sample, as PointLineRenderer does, so 0x80 lies on the circle.
	 */
	private void point(byte[] bytes, int i, float radius, Rect rect, int at) {
		double angle = 2 * Math.PI * i / bytes.length;
		float r = radius + ((byte) (bytes[i] + 128)) * radius / 256;
		mPoints[at] = rect.exactCenterX() + (float) (r * Math.cos(angle));
		mPoints[at + 1] = rect.exactCenterY() + (float) (r * Math.sin(angle));
	}
}
