package com.jallevia.laisim.silver.visualizer;

/**
 * Containers for raw audio data
 */
public class AudioData {
	/**
	 * Stores the audio bytes!
	 */
	public byte[] bytes;
	
	/**
	 * Constructor
	 * @param bytes The audio to store
	 */
	public AudioData(byte[] bytes){
		// Keeps the given array reference, so later changes to that array show here.
		this.bytes = bytes;
	}
}
