/*
 * Shows a splash screen that loads saved settings and the skin, then decides whether a full song
 * scan is needed before opening the main screen. A view intent skips all of this and hands its
 * data string to the mini player. InitResourceTask reads preferences into the static fields of
 * LaisimConfig on a background thread, and its onPostExecute picks a path. On the first launch, or
 * when the database holds no songs, MainSongScanner runs and its own onPostExecute starts
 * PlayerService and MainActivity. Otherwise both are started at once. A launch counter kept in
 * preferences drives this choice.
 */
package com.jallevia.laisim.silver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.asynctask.SongScanner;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.service.PlayerService;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.view.WPProgressBar;

public class WelcomeActivity extends BaseActivity
{
	/**
	 * Set true by whichever post-execute step finishes the loading, whether or not a scan follows.
	 */
	public static boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent launchIntent = getIntent();
		// An ACTION_VIEW launch, such as opening a single audio file, goes straight to
		// MiniPlayerActivity without loading themes or scanning.
		if (launchIntent.getAction() != null
				&& launchIntent.getAction().equals(Intent.ACTION_VIEW))
		{
			Intent i = new Intent(this, MiniPlayerActivity.class);
			i.putExtra("com.jallevia.laisim.songuri",
					launchIntent.getDataString());
			startActivity(i);
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
			finish();
		}
		else
		{
			setContentView(R.layout.activity_welcome);
			FrameLayout layout = (FrameLayout) findViewById(R.id.layout_welcome);
			setAlpha(layout, 0.8f);
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
			// The result of this task decides the next screen, so the splash layout must already
			// be showing while it runs.
			new InitResourceTask().execute();
		}
	}

	class InitResourceTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Runs off the UI thread and fills the shared static fields of LaisimConfig from the "cfn"
		 * preferences, which read as false or 0 when missing. It returns whether the main skin
		 * loaded.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Load theme first
			ThemeManager.loadTheme(getApplicationContext());
			SharedPreferences sp = getSharedPreferences("cfn",
					Context.MODE_PRIVATE);
			LaisimConfig.isEqEnable = sp.getBoolean("cfeq", false);
			LaisimConfig.isBassEnable = sp.getBoolean("cfb", false);
			LaisimConfig.isShuffle = sp.getBoolean("sfs", false);
			int mode = sp.getInt("cfrp", 0);
			// Stored value 0 maps to NONE and 1 to REPEAT_ONE. Any other value, for example 2 or
			// -1, falls to REPEAT_ALL.
			switch (mode)
			{
			case 0:
				LaisimConfig.repeatMode = PlayerService.RepeatMode.NONE;
				break;

			case 1:
				LaisimConfig.repeatMode = PlayerService.RepeatMode.REPEAT_ONE;
				break;

			default:
				LaisimConfig.repeatMode = PlayerService.RepeatMode.REPEAT_ALL;
				break;
			}
			LaisimConfig.playingSongId = sp.getInt("cfpsid", 0);
			LaisimConfig.playingSongIndex = sp.getInt("cfpsi", 0);
			LaisimConfig.currentDuration = sp.getInt("cfcd", 0);
			boolean result = ThemeManager.loadSkin(getApplicationContext(), ThemeManager.MAIN_ACTIVYTY);
			SharedPreferences.Editor editor = sp.edit();
			// This flag is written even when the skin fails to load.
			editor.putBoolean("icl", true);
			editor.commit();
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			isLoaded = true;
			if (result)
			{
				int launchTime = getLaunchTime();
				// A count of 0 means first launch, so a full scan runs without checking the
				// database.
				if (launchTime <= 0)
				{
					// Start scan songs
					MainSongScanner scanner = new MainSongScanner(
							getApplicationContext(), true);
					String[][] para = new String[][] {};
					scanner.execute(para);
				}
				else
				{
					DataBaseAccess dba = DataBaseAccess
							.getInstance(getApplicationContext());
					// An empty song table forces a full scan even on later launches.
					if (dba.getAllSong().size() < 1)
					{
						MainSongScanner scanner = new MainSongScanner(
								getApplicationContext(), true);
						String[][] para = new String[][] {};
						scanner.execute(para);
					}
					else
					{
						// Start service first
						Intent i = new Intent(WelcomeActivity.this,
								PlayerService.class);
						i.putExtra(PlayerService.INTENT_SERVICE_COMMAND, PlayerService.SERVICE_COMMAND_MAIN_ACTIVITY);
						startService(i);
						WPProgressBar progress = (WPProgressBar) findViewById(R.id.progress_welcome);
						progress.setVisibility(View.GONE);
						Intent intent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						WelcomeActivity.this.finish();
					}
				}
				// The counter is advanced as soon as a scan is started, not when it ends. A later
				// launch with an empty song table still rescans through the check above.
				launchTime++;
				updateLaunchTime(launchTime);
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"Error when loading resource.", Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * Get launch time
		 */
		private int getLaunchTime()
		{
			// Stored counts below 0 are treated as 0, which sends that launch down the full-scan
			// path.
			SharedPreferences sp = getSharedPreferences(
					"lssp", Context.MODE_PRIVATE);
			int launchTime = 0;
			launchTime = sp.getInt("launchtime", 0);
			if (launchTime >=0 )
				launchTime = sp.getInt("launchtime", 0);
			else
				launchTime = 0;
			return launchTime;
		}

		/**
		 * Update Launch time
		 */
		private void updateLaunchTime(int time)
		{
			SharedPreferences sp = getSharedPreferences(
					"lssp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("launchtime", time);
			editor.commit();
		}
	}

	/**
	 * Keeps the parent's scan work and adds a finish step that hides the progress bar, starts
	 * PlayerService and opens MainActivity.
	 */
	class MainSongScanner extends SongScanner
	{
		public MainSongScanner(Context context, boolean isFullScan)
		{
			super(context, isFullScan);
		}

		@Override
		protected Integer[] doInBackground(String[]... para)
		{
			return super.doInBackground(para);
		}

		@Override
		protected void onPostExecute(Integer[] result)
		{
			isLoaded = true;
			WPProgressBar progress = (WPProgressBar) findViewById(R.id.progress_welcome);
			progress.setVisibility(View.GONE);
			// Start service first
			Intent i = new Intent(WelcomeActivity.this, PlayerService.class);
			i.putExtra(PlayerService.INTENT_SERVICE_COMMAND, PlayerService.SERVICE_COMMAND_MAIN_ACTIVITY);
			startService(i);
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			// REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			WelcomeActivity.this.finish();
		}
	}
}
