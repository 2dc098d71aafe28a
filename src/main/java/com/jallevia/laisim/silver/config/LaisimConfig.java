/*
 * Holds playback and audio-effect settings as mutable static fields that any class can read or
 * change without an instance; because they are static, serializing an instance stores none of
 * them.
 */
package com.jallevia.laisim.silver.config;

import com.jallevia.laisim.silver.service.PlayerService;

import java.io.Serializable;

public class LaisimConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	public static PlayerService.RepeatMode repeatMode = PlayerService.RepeatMode.NONE;
	public static boolean isShuffle = false;
	public static int playingSongIndex;
	public static int playingSongId;
	public static int currentDuration;
	public static boolean isEqEnable = false;
	public static boolean isBassEnable = false;
}
