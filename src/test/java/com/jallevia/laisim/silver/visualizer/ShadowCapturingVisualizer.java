package com.jallevia.laisim.silver.visualizer;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Robolectric's Visualizer answers getCaptureSizeRange with null, so VisualizerView.link would
 * fail; this shadow gives the range a device reports. Use with
 * {@code @Config(shadows = ShadowCapturingVisualizer.class)}.
 */
@Implements(Visualizer.class)
public class ShadowCapturingVisualizer extends ShadowVisualizer {
	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}
}
