package com.jallevia.laisim.silver;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.media.MediaMetadataRetriever;

/**
 * Robolectric's MediaMetadataRetriever has no embedded pictures; this one gives a file the picture
 * its tags would hold. Use with {@code @Config(shadows = ShadowPictureRetriever.class)}.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowPictureRetriever extends ShadowMediaMetadataRetriever {
	private static final Map<String, byte[]> pictures = new HashMap<>();
	private String path;

	public static void addPicture(String path, byte[] picture) {
		pictures.put(path, picture);
	}

	@Implementation
	protected void setDataSource(String path) {
		super.setDataSource(path);
		this.path = path;
	}

	@Implementation
	protected byte[] getEmbeddedPicture() {
		return pictures.get(path);
	}
}
