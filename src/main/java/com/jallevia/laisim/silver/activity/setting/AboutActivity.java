/*
 * Shows the about screen: a version line, plus the name, author and author info of the theme and
 * skin that ThemeManager has selected. It also wires three rows as touch buttons. Each row lights
 * up on press and goes back to black on release or cancel. A release opens the credits, the
 * changelog, or a store search for the publisher's apps.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;
import com.jallevia.laisim.silver.dialog.ChangelogDialog;
import com.jallevia.laisim.silver.theme.ThemeManager;

public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		
		// Update UI
		TextView version = (TextView)findViewById(R.id.tv_setting_about_version);
		String versionName = "1.1.3.0";
		// The version text is fixed in code rather than read from the package, so it must be
		// edited by hand on each release.
		version.setText(getString(R.string.setting_about_version) + " " + versionName + " (S)");
		TextView theme_name = (TextView)findViewById(R.id.tv_setting_about_theme_name);
		theme_name.setText(getString(R.string.setting_about_theme_name) + " " + ThemeManager.getSelectedTheme().getThemeName());
		TextView theme_author = (TextView)findViewById(R.id.tv_setting_about_theme_author);
		theme_author.setText(getString(R.string.setting_about_theme_author) + " " + ThemeManager.getSelectedTheme().getAuthorName());
		TextView theme_info = (TextView)findViewById(R.id.tv_setting_about_theme_info);
		theme_info.setText(getString(R.string.setting_about_theme_info) + " " + ThemeManager.getSelectedTheme().getAuthorInfo());
		TextView skin_name = (TextView)findViewById(R.id.tv_setting_about_skin_name);
		skin_name.setText(getString(R.string.setting_about_skin_name) + " " + ThemeManager.getSelectedSkin().getSkinName());
		TextView skin_author = (TextView)findViewById(R.id.tv_setting_about_skin_author);
		skin_author.setText(getString(R.string.setting_about_skin_author) + " " + ThemeManager.getSelectedSkin().getAuthorName());
		TextView skin_info = (TextView)findViewById(R.id.tv_setting_about_skin_info);
		skin_info.setText(getString(R.string.setting_about_skin_info) + " " + ThemeManager.getSelectedSkin().getAuthorInfo());
		
		// Setup Listener
		LinearLayout layoutCredit = (LinearLayout)findViewById(R.id.layout_setting_about_credit);
		// Returning true on ACTION_DOWN is what lets this row receive the later ACTION_UP. The
		// action therefore fires on release, not on press.
		layoutCredit.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// This ARGB value is a translucent white, shown while a finger is down.
					v.setBackgroundColor(0x50FFFFFF);
					break;
					
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					Intent i = new Intent(AboutActivity.this, CreditActivity.class);
					startActivity(i);
					break;
					
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					break;

				default:
					// Other actions, such as ACTION_MOVE, are not consumed and leave the highlight
					// as it is.
					return false;
				}
				return true;
			}
		});
		
		LinearLayout changeLog = (LinearLayout)findViewById(R.id.layout_setting_about_change_log);
		changeLog.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(0x50FFFFFF);
					break;
					
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);
					// ChangelogDialog is started as an activity through an intent, not shown as a
					// dialog object.
					Intent i = new Intent(AboutActivity.this, ChangelogDialog.class);
					startActivity(i);
					break;
					
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					break;

				default:
					return false;
				}
				return true;
			}
		});
		
		LinearLayout product = (LinearLayout)findViewById(R.id.layout_setting_about_jallevia_product);
		product.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(0x50FFFFFF);
					break;
					
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.BLACK);

					// Start Google Play
					try
					{
						// A market: URI needs an installed store app. If none handles it,
						// ActivityNotFoundException is caught and the same search opens as a web
						// URL.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Examplesoft")));
					}
					catch (ActivityNotFoundException e)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/search?q=Examplesoft")));
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.BLACK);
					break;

				default:
					return false;
				}
				return true;
			}
		});
	}
}
