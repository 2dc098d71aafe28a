package com.jallevia.laisim.silver.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallevia.laisim.silver.visualizer.AudioData;
import com.jallevia.laisim.silver.visualizer.FFTData;

import java.util.Random;

/**
 * A Renderer that:
 * <ul>
 * 	<li>Draws randomly picked points of the waveform each frame</li> 
 *	<li>Draws a random circle when the audio is loud</li>
 *	<li>Renders a fade in when the waveform spans most of the height</li>
 * </ul>
 */
public class PointLineRenderer extends Renderer {
	private Paint mPaint;
	private float[] rPoint = new float[128];
	private boolean mCycleColor;
	
	private Paint mFadeInPaint;

	/**
	 * Constructor, pass in the color for the points
	 * @param paint The fun Paint to draw with!
	 * @param cycleColor Pass true if you want the color to cycle
	 */
	public PointLineRenderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		
		mFadeInPaint = new Paint();
		mFadeInPaint.setColor(Color.argb(60, 255, 255, 255));
		
		mCycleColor = cycleColor;
	}

	@Override
	public void onRender(Canvas canvas, AudioData data, Rect rect) {
		// Set a new color for the paint to draw with
		if (mCycleColor) {
			cycleColor(mPaint);
		}

		// Builds line segments from the audio samples
		int n = 0;
		// Segment i joins sample i to sample i+1, so mPoints needs at least 4*(bytes.length-1)
		// entries. Adding 128 and casting re-centres unsigned 8-bit samples, so 0x80 lands on the
		// middle line. With height 300, an offset of 64 gives y = 150 + 64*100/128 = 200.
		for (int i = 0; i < data.bytes.length - 1; i++) {
			mPoints[i * 4] = rect.width() * i / (data.bytes.length - 1);
			mPoints[i * 4 + 1] = rect.height() / 2 + ((byte) (data.bytes[i] + 128)) * (rect.height() / 3) / 128;
			mPoints[i * 4 + 2] = rect.width() * (i + 1) / (data.bytes.length - 1);
			mPoints[i * 4 + 3] = rect.height() / 2 + ((byte) (data.bytes[i + 1] + 128)) * (rect.height() / 3) / 128;
		}
		// Picks random segments to draw as points
		for (int i = 0; i < rPoint.length - 1; i += 4) {
			n = new Random().nextInt(data.bytes.length - 1);
			rPoint[i] = mPoints[n * 4];
			rPoint[i + 1] = mPoints[n * 4 + 1];
			rPoint[i + 2] = mPoints[n * 4 + 2];
			rPoint[i + 3] = mPoints[n * 4 + 3];
		}

		// Draws a random circle when the audio is loud
		float u = 0;
		// Sums the magnitudes of the re-centred samples, so 0x80 (silence) counts 0. The circle is
		// drawn only when their mean exceeds 0.9*128.
		for (int i = 0; i < data.bytes.length - 1; i++) {
			u += Math.abs((byte) (data.bytes[i] + 128));
		}
		if ((u / (data.bytes.length * 128)) > 0.9f) {
			canvas.drawCircle(new Random().nextInt(rect.width()), new Random().nextInt(rect.height()),
					0.1f * new Random().nextInt(800), mPaint);
		}

		float max = 0;
		float min = 1000;
		// Odd indices hold y values, and the scan covers the whole mPoints array. With height 300,
		// the spread must exceed 240.
		for (int i = 1; i < mPoints.length - 1; i += 2) {
			if (max < mPoints[i]) {
				max = mPoints[i];
			}
			if (min > mPoints[i]) {
				min = mPoints[i];
			}
		}

		if (max - min > rect.height() * 4 / 5) {
			// Drawn before the points so the points stay on top of the veil.
			canvas.drawPaint(mFadeInPaint);
		}

		// Draws the picked points to the screen
		canvas.drawPoints(rPoint, mPaint);
	}

	@Override
	public void onRender(Canvas canvas, FFTData data, Rect rect) {
	}
}
