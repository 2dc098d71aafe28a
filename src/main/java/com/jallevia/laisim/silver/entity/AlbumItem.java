/*
 * Mutable holder for one album's display text and art; text fields start empty.
 */
package com.jallevia.laisim.silver.entity;

import android.graphics.Bitmap;

public class AlbumItem {
	
	public String name = "";
	public String artist = "";
	public String genre = "";
	/**
	 * Same placeholder Song uses for an unknown duration.
	 */
	public String length = "--:--";
	public String albumArtPath = "";
	public Bitmap bitmapArt;
}
