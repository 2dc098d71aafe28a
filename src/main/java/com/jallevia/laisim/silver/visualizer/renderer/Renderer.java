package com.jallevia.laisim.silver.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jallevia.laisim.silver.visualizer.AudioData;
import com.jallevia.laisim.silver.visualizer.FFTData;

/**
 * Base of the visualizer renderers. VisualizerView calls render with every captured frame;
 * render makes the point buffer big enough for the frame, then calls onRender.
 */
abstract public class Renderer {
	/**
	 * Line points for the waveform, 4 floats (x0, y0, x1, y1) per byte of AudioData.
	 */
	protected float[] mPoints;
	/**
	 * Line points for the FFT, 4 floats per byte of FFTData.
	 */
	protected float[] mFFTPoints;
	private float colorCounter = 0;

	/**
	 * Draws the waveform. mPoints holds at least 4 * data.bytes.length floats.
	 */
	abstract public void onRender(Canvas canvas, AudioData data, Rect rect);

	/**
	 * Draws the FFT. mFFTPoints holds at least 4 * data.bytes.length floats.
	 */
	abstract public void onRender(Canvas canvas, FFTData data, Rect rect);

	final public void render(Canvas canvas, AudioData data, Rect rect) {
		if (mPoints == null || mPoints.length < data.bytes.length * 4) {
			mPoints = new float[data.bytes.length * 4];
		}
		onRender(canvas, data, rect);
	}

	final public void render(Canvas canvas, FFTData data, Rect rect) {
		if (mFFTPoints == null || mFFTPoints.length < data.bytes.length * 4) {
			mFFTPoints = new float[data.bytes.length * 4];
		}
		onRender(canvas, data, rect);
	}

	/**
	 * Moves paint one step along a sine colour cycle, for renderers made with cycleColor true.
	 * Each channel stays within 0..255; one cycle takes about 209 frames.
	 */
	protected void cycleColor(Paint paint) {
		int r = (int) (127.5 * (1 + Math.sin(colorCounter)));
		int g = (int) (127.5 * (1 + Math.sin(colorCounter + 2)));
		int b = (int) (127.5 * (1 + Math.sin(colorCounter + 4)));

		paint.setColor(Color.argb(220, r, g, b));

		colorCounter += .03;
	}
}
