package com.jallevia.laisim.silver.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.jallevia.laisim.silver.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the audio of a MediaPlayer with android.media.audiofx.Visualizer and lets every added
 * Renderer draw each waveform and FFT frame. Frames are drawn into an off-screen bitmap that fades
 * a little every frame, so older frames leave trails.
 */
public class VisualizerView extends View {
	private byte[] mBytes;
	private byte[] mFFTBytes;
	private Rect mRect = new Rect();
	private Visualizer mVisualizer;

	private List<Renderer> mRenderers = new ArrayList<Renderer>();

	private Paint mFadePaint = new Paint();
	private Bitmap mCanvasBitmap;
	private Canvas mCanvas;

	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// MULTIPLY by white at alpha 238 scales colour and alpha of the old frames by 238/255.
		mFadePaint.setColor(Color.argb(238, 255, 255, 255));
		mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	/**
	 * Starts capturing the audio session of player. Only the Visualizer is attached: the player's
	 * listeners stay with PlayerService, which advances tracks on completion.
	 * @return false when the session cannot be captured (no player, no RECORD_AUDIO permission,
	 * no audio effects on the device)
	 */
	public boolean link(MediaPlayer player) {
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
		try {
			mVisualizer = new Visualizer(player.getAudioSessionId());
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
					mBytes = bytes;
					invalidate();
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
					mFFTBytes = bytes;
					invalidate();
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, true);
			return mVisualizer.setEnabled(true) == Visualizer.SUCCESS;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void addRenderer(Renderer renderer) {
		if (renderer != null) {
			mRenderers.add(renderer);
		}
	}

	/**
	 * Makes renderer the only one drawn.
	 */
	public void addUniqueRenderer(Renderer renderer) {
		clearRenderers();
		addRenderer(renderer);
	}

	public void clearRenderers() {
		mRenderers.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		mRect.set(0, 0, getWidth(), getHeight());
		if (mCanvasBitmap == null || mCanvasBitmap.getWidth() != getWidth()
				|| mCanvasBitmap.getHeight() != getHeight()) {
			mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mCanvasBitmap);
		}

		// Fade the old frames first, so the new frame is drawn at full strength on top.
		mCanvas.drawPaint(mFadePaint);
		if (mBytes != null) {
			AudioData audioData = new AudioData(mBytes);
			for (Renderer r : mRenderers) {
				r.render(mCanvas, audioData, mRect);
			}
		}
		if (mFFTBytes != null) {
			FFTData fftData = new FFTData(mFFTBytes);
			for (Renderer r : mRenderers) {
				r.render(mCanvas, fftData, mRect);
			}
		}

		canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
	}
}
