/*
 * Holds an x position and an acceleration that starts at 1000 unless reassigned.
 */
package com.jallevia.laisim.silver.entity;

public class WPPoint {
	
	public float x;
	public float acceleration = 1000f;
	
	public WPPoint (float x) {
		this.x = x;
	}
}
