package com.jallevia.laisim.silver.visualizer;

/**
 * Storage class for FFT data.
 */
public class FFTData {
	/**
	 * Where the FFT data will be stored.
	 */
	public byte[] bytes;
	
	/**
	 * Constructor
	 * @param bytes Your data from your custom manipulations
	 */
	public FFTData(byte[] bytes){
		// Keeps the given array reference, so later changes to that array show here.
		this.bytes = bytes;
	}
}
