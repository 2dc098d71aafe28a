/*
 * Saves the playback settings held in static LaisimConfig fields to the private preferences file
 * "cfn" on an AsyncTask worker thread. It reads every value when doInBackground runs, not when the
 * task is created.
 */
package com.jallevia.laisim.silver.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.service.PlayerService;

public class ConfigSaverTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;

	public ConfigSaverTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences sp = mContext.getSharedPreferences("cfn",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("cfeq", LaisimConfig.isEqEnable);
		editor.putBoolean("cfb", LaisimConfig.isBassEnable);
		editor.putBoolean("sfs", LaisimConfig.isShuffle);
		// Repeat mode is stored as an int: NONE gives 0, REPEAT_ONE gives 1 and any other mode
		// gives 2.
		editor.putInt(
				"cfrp",
				LaisimConfig.repeatMode != PlayerService.RepeatMode.NONE ? (LaisimConfig.repeatMode == PlayerService.RepeatMode.REPEAT_ONE ? 1
						: 2)
						: 0);
		editor.putInt("cfpsid", LaisimConfig.playingSongId);
		editor.putInt("cfpsi", LaisimConfig.playingSongIndex);
		editor.putInt("cfcd", LaisimConfig.currentDuration);
		// commit writes synchronously, which is acceptable because this runs off the calling
		// thread.
		editor.commit();
		return null;
	}

}
