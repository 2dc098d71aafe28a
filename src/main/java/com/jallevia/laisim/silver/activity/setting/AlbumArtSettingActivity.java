/*
 * Edits four album-art options stored in the "aas" preferences: auto download, Wi-Fi only, high
 * quality and display. Each checkbox writes its own key with commit as soon as it is clicked. The
 * saved values are restored into the checkboxes when the screen is created. The Wi-Fi-only and
 * high-quality rows depend on auto download: when it is off, both are disabled and shown at half
 * opacity. Turning auto download on also starts an AlbumArtGettingTask right away.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.asynctask.AlbumArtGettingTask;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.Utils;

public class AlbumArtSettingActivity extends BaseActivity
{
	/**
	 * Bound in initViews and read by every listener, so initViews must run before setupListeners.
	 */
	private CheckBox mChkBoxAutoDownload = null;
	private CheckBox mChkBoxDownloadWifiOnly = null;
	private CheckBox mChkBoxDownloadHighQuality = null;
	private CheckBox mChkBoxDisplayDisplayAlbum = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_album_art);
		
		// Init views
		initViews();
		
		// Setup listeners
		setupListeners();
	}
	
	private void initViews()
	{
		mChkBoxAutoDownload = (CheckBox)findViewById(R.id.chk_box_album_art_auto_download);
		mChkBoxDownloadWifiOnly = (CheckBox)findViewById(R.id.chk_box_album_art_download_on_wifi_only);
		mChkBoxDownloadHighQuality = (CheckBox)findViewById(R.id.chk_box_album_art_download_high_quality);
		mChkBoxDisplayDisplayAlbum = (CheckBox)findViewById(R.id.chk_box_album_art_display_display);
		restoreUIFromSetting();
	}
	
	/**
	 * Restore UI from setting
	 */
	private void restoreUIFromSetting()
	{
		SharedPreferences sp = getSharedPreferences("aas", Context.MODE_PRIVATE);
		// Missing keys give false for the three download options and true for display, so album
		// art is shown by default.
		if (sp.getBoolean("dl", false)) 
			mChkBoxAutoDownload.setChecked(true);
		else
			mChkBoxAutoDownload.setChecked(false);
		if (sp.getBoolean("dlwol", false))
			mChkBoxDownloadWifiOnly.setChecked(true);
		else
			mChkBoxDownloadWifiOnly.setChecked(false);
		if (sp.getBoolean("dlhq", false))
			mChkBoxDownloadHighQuality.setChecked(true);
		else
			mChkBoxDownloadHighQuality.setChecked(false);
		if (sp.getBoolean("dpaa", true))
			mChkBoxDisplayDisplayAlbum.setChecked(true);
		else
			mChkBoxDisplayDisplayAlbum.setChecked(false);
		
		// Init Layout
		updateLayoutWhenAutoDownChanged(mChkBoxAutoDownload.isChecked());
	}
	
	@SuppressWarnings("deprecation")
	private void updateLayoutWhenAutoDownChanged(boolean isCheck)
	{
		if (isCheck)
		{
			if (mChkBoxDownloadWifiOnly.isChecked())
				setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_on_wifi_only), 1f);
			else
				setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_on_wifi_only), 0.5f);
			if (mChkBoxDownloadHighQuality.isChecked())
				setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_high_quality), 1f);
			else
				setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_high_quality), 0.5f);
			mChkBoxDownloadHighQuality.setEnabled(true);
			mChkBoxDownloadWifiOnly.setEnabled(true);
		}
		else
		{
			setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_on_wifi_only), 0.5f);
			setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_high_quality), 0.5f);
			mChkBoxDownloadHighQuality.setEnabled(false);
			mChkBoxDownloadWifiOnly.setEnabled(false);
		}
	}
	
	private void setupListeners()
	{
		mChkBoxAutoDownload.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = getSharedPreferences("aas", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The two dependent flags are saved again here alongside "dl", so all three keys
				// match the screen after a toggle.
				editor.putBoolean("dl", mChkBoxAutoDownload.isChecked());
				editor.putBoolean("dlwol", mChkBoxDownloadWifiOnly.isChecked());
				editor.putBoolean("dlhq", mChkBoxDownloadHighQuality.isChecked());
				editor.commit();
				// Update UI
				if (mChkBoxAutoDownload.isChecked())
				{
					updateLayoutWhenAutoDownChanged(true);
					mChkBoxDownloadWifiOnly.setEnabled(true);
					mChkBoxDownloadHighQuality.setEnabled(true);
					// Start downloading album art
					if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD)
						new AlbumArtGettingTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, -1);
					else
						new AlbumArtGettingTask(getApplicationContext()).execute(-1);
				}
				else
				{
					updateLayoutWhenAutoDownChanged(false);
					mChkBoxDownloadWifiOnly.setEnabled(false);
					mChkBoxDownloadHighQuality.setEnabled(false);
				}
			}
		});
		
		mChkBoxDownloadWifiOnly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = getSharedPreferences("aas", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Only the row opacity changes here. Whether the box is enabled stays under the
				// auto-download control.
				editor.putBoolean("dlwol", mChkBoxDownloadWifiOnly.isChecked());
				editor.commit();
				// Update UI
				if (mChkBoxDownloadWifiOnly.isChecked())
					setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_on_wifi_only), 1f);
				else
					setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_on_wifi_only), 0.5f);
			}
		});
		
		mChkBoxDownloadHighQuality.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = getSharedPreferences("aas", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("dlhq", mChkBoxDownloadHighQuality.isChecked());
				editor.commit();
				// Update UI
				if (mChkBoxDownloadHighQuality.isChecked())
					setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_high_quality), 1f);
				else
					setAlpha((LinearLayout)findViewById(R.id.layout_setting_album_art_download_high_quality), 0.5f);
			}
		});
		
		mChkBoxDisplayDisplayAlbum.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = getSharedPreferences("aas", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Display has no dependent rows, so clicking it only saves the key.
				editor.putBoolean("dpaa", mChkBoxDisplayDisplayAlbum.isChecked());
				editor.commit();
			}
		});
	}
}
