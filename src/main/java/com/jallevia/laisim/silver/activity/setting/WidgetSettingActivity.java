/*
 * Lets the user set the background colour and the title and "others" text colour, bold and italic
 * for three widget sizes (tiny, small, medium), previewed live in three fragments paged by a
 * ViewPager. The selected page index is held in mMode, and every handler branches on it to pick
 * which group of fields and which fragment to update. The fields are loaded once from three
 * private SharedPreferences files in onCreate and changed only in memory while editing. Only the
 * Save button writes them back, and it writes only the file of the mode on screen. Edits made to
 * other pages stay unsaved.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseFragmentActivity;
import com.jallevia.laisim.silver.adapter.MainPagerAdapter;
import com.jallevia.laisim.silver.utils.Common;
import com.jallevia.laisim.silver.utils.ToastMessage;
import com.jallevia.laisim.silver.utils.Utils;
import com.jallevia.laisim.silver.view.DotStatusBar;
import com.jallevia.laisim.silver.view.MediumWidgetFragment;
import com.jallevia.laisim.silver.view.SmallWidgetFragment;
import com.jallevia.laisim.silver.view.TinyWidgetFragment;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Holds one in-memory copy of every setting for all three sizes, so the user can switch pages
 * without losing edits until the activity finishes.
 */
public class WidgetSettingActivity extends BaseFragmentActivity {
	private DotStatusBar mDotStatusBar;
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList;
	private TextView mTvTitle;
	private View mViewBackgroundColor, mViewTitleColor, mViewOthersColor;
	private TextView mTvSave, mTvBack;
	private CheckBox mChkBoxTitleBold, mChkBoxTitleItalic, mChkBoxOthersBold,
			mChkBoxOthersItalic;
	/**
	 * Current page index: 0 is tiny, 1 is small, 2 is medium. It starts at 0 to match the
	 * ViewPager's first page before any page-change callback arrives.
	 */
	private int mMode = 0;
	/**
	 * Tiny keeps only a background colour. Small adds a title colour and title style. Medium,
	 * below, adds a second "others" text group.
	 */
	private int mTinyBgColor, mSmallBgColor, mSmallTitleColor;
	private boolean mSmallTitleBold, mSmallTitleItalic;
	private int mMediumBgColor, mMediumTitleColor, mMediumOthersColor;
	private boolean mMediumTitleBold, mMediumTitleItalic, mMediumOthersBold,
			mMediumOthersItalic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. Views must be found before the pager and listeners use them.
		// restoreSetting must fill the fields before doWhenModeChanged copies them onto the
		// controls and previews for the initial mode 0.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_widget);

		initViews();
		initPager();
		setupListeners();
		restoreSetting();
		doWhenModeChanged();
	}

	/**
	 * init views
	 */
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager_setting_widget);
		mTvTitle = (TextView) findViewById(R.id.tv_title_setting_widget);
		mTvSave = (TextView) findViewById(R.id.tv_save_setting_widget);
		mTvBack = (TextView) findViewById(R.id.tv_back_setting_widget);
		mViewBackgroundColor = findViewById(R.id.view_bg_color_setting_widget);
		mViewTitleColor = findViewById(R.id.view_title_color_setting_widget);
		mViewOthersColor = findViewById(R.id.view_others_color_setting_widget);
		mChkBoxTitleBold = (CheckBox) findViewById(R.id.chk_box_title_bold_setting_activity);
		mChkBoxTitleItalic = (CheckBox) findViewById(R.id.chk_box_title_italic_setting_activity);
		mChkBoxOthersBold = (CheckBox) findViewById(R.id.chk_box_others_bold_setting_activity);
		mChkBoxOthersItalic = (CheckBox) findViewById(R.id.chk_box_others_italic_setting_activity);

		mDotStatusBar = (DotStatusBar) findViewById(R.id.dot_status_setting_widget);
		// Three dots, one for each fragment page, advanced in onPageSelected.
		mDotStatusBar.setMaxPoint(3);
	}

	/**
	 * init pager
	 */
	private void initPager() {
		Log.e("MainAc", "initpager get called");
		// Creates and fills the list only when it is empty, so a repeat call does not add a second
		// set of pages.
		if (mFragmentList == null) {
			mFragmentList = new ArrayList<Fragment>();
		}
		if (mFragmentList.size() <= 0) {
			// The list order is the mode number. Index 0, 1 and 2 are later cast to Tiny, Small
			// and Medium fragments, so reordering these adds breaks those casts.
			mFragmentList.add(new TinyWidgetFragment());
			mFragmentList.add(new SmallWidgetFragment());
			mFragmentList.add(new MediumWidgetFragment());
		}
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(pagerAdapter);

		mTvTitle.setText("Tiny");
		// Tiny has no text options, so both text groups start disabled.
		setTextFunctionEnabled(false, false);
	}

	/**
	 * setup listeners
	 */
	private void setupListeners() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// The page index becomes the mode directly, then the controls and preview are
				// reloaded from that mode's fields.
				mMode = pos;
				doWhenModeChanged();
				mDotStatusBar.setSelectedPoint(pos);
			}
		});

		mTvBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each button-like view dims to half alpha on press and returns true so it keeps
				// receiving the stream. It restores full alpha on release or cancel, and only a
				// release runs the action.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					// Closing without saving drops every in-memory edit, because fields are
					// persisted only by saveSetting.
					finish();
					return true;
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});
		mTvSave.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					saveSetting();
					return true;
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});

		mViewBackgroundColor.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					// The cast relies on the swatch's background having been set with
					// setBackgroundColor in doWhenModeChanged, which yields a ColorDrawable.
					ColorDrawable background = (ColorDrawable) mViewBackgroundColor
							.getBackground();
					// On versions not above the one named by Common.ANDROID_OS_GINGERBREAD,
					// getColor is not called and the picker opens at -1, which as an ARGB int is
					// opaque white (0xFFFFFFFF).
					int oldColor = -1;
					if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD) {
						oldColor = background.getColor();
					}
					ColorPickerDialog colorDialog = new ColorPickerDialog(
							WidgetSettingActivity.this, oldColor);
					colorDialog.setAlphaSliderVisible(true);
					colorDialog
							.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
								@Override
								public void onColorChanged(int color) {
									mViewBackgroundColor
											.setBackgroundColor(color);
									// Stores the chosen colour into the current mode's background
									// field and repaints that mode's preview. The swatch above is
									// repainted separately, because updateBackgroundColor does not
									// touch it.
									updateBackgroundColor(color);
								}
							});

					colorDialog.show();
					return true;
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});

		mViewTitleColor.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					// Same picker flow as the background swatch, but the result goes to the title
					// text colour. The title swatch is only enabled in the small and medium modes.
					ColorDrawable background = (ColorDrawable) mViewTitleColor
							.getBackground();
					int oldColor = -1;
					if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD) {
						oldColor = background.getColor();
					}
					ColorPickerDialog colorDialog = new ColorPickerDialog(
							WidgetSettingActivity.this, oldColor);
					colorDialog.setAlphaSliderVisible(true);
					colorDialog
							.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
								@Override
								public void onColorChanged(int color) {
									mViewTitleColor.setBackgroundColor(color);
									// isTitle true selects the title group. In small mode the flag
									// is ignored, since small has only a title.
									doWhenTextColorChanged(color, true);
								}
							});
					colorDialog.show();
					return true;
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});

		mViewOthersColor.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(v, 0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					setAlpha(v, 1f);
					// Same picker flow for the "others" text colour. It is enabled only in medium
					// mode, so the isTitle false path is reached in mode 2.
					ColorDrawable background = (ColorDrawable) mViewOthersColor
							.getBackground();
					int oldColor = -1;
					if (Utils.androidOs > Common.ANDROID_OS_GINGERBREAD) {
						oldColor = background.getColor();
					}
					ColorPickerDialog colorDialog = new ColorPickerDialog(
							WidgetSettingActivity.this, oldColor);
					colorDialog.setAlphaSliderVisible(true);
					colorDialog
							.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
								@Override
								public void onColorChanged(int color) {
									mViewOthersColor
											.setBackgroundColor(color);
									doWhenTextColorChanged(color, false);
								}
							});
					colorDialog.show();
					return true;
				case MotionEvent.ACTION_CANCEL:
					setAlpha(v, 1f);
					return true;
				}
				return false;
			}
		});

		mChkBoxTitleBold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click listener fires after the check box has toggled, so isChecked already
				// gives the new value.
				doWhenCheckBoxBoldChanged(mChkBoxTitleBold.isChecked(), true);
			}
		});
		mChkBoxOthersBold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenCheckBoxBoldChanged(mChkBoxOthersBold.isChecked(), false);
			}
		});
		mChkBoxTitleItalic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenCheckBoxItalicChanged(mChkBoxTitleItalic.isChecked(),
						true);
			}
		});
		mChkBoxOthersItalic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenCheckBoxItalicChanged(mChkBoxOthersItalic.isChecked(),
						false);
			}
		});
	}

	/**
	 * restore setting for every mode of widget
	 */
	private void restoreSetting() {
		// These keys and file names must match those in saveSetting exactly. A default is used
		// whenever a key has never been saved.
		mTinyBgColor = getSharedPreferences("wstiny", MODE_PRIVATE)
				.getInt("wstinybgc", 0xFFFFFF);

		SharedPreferences preferencesSmall = getSharedPreferences(
				"wssmall", MODE_PRIVATE);

		mSmallBgColor = preferencesSmall.getInt(
				"wssmallbgc", 0xFFFFFF);
		mSmallTitleColor = preferencesSmall.getInt(
				"wssmalltc", Color.BLACK);
		mSmallTitleBold = preferencesSmall.getBoolean(
				"wssmalltb", false);
		mSmallTitleItalic = preferencesSmall.getBoolean(
				"wssmallti", false);

		SharedPreferences preferencesMedium = getSharedPreferences(
				"wsmedium", MODE_PRIVATE);
		mMediumBgColor = preferencesMedium.getInt(
				"wsmediumbgc", 0xFFFFFF);
		mMediumTitleColor = preferencesMedium.getInt(
				"wsmediumtc", Color.BLACK);
		mMediumTitleBold = preferencesMedium.getBoolean(
				"wsmediumtb", false);
		mMediumTitleItalic = preferencesMedium.getBoolean(
				"wsmediumti", false);

		mMediumOthersColor = preferencesMedium.getInt(
				"wsmediumoc", Color.BLACK);
		mMediumOthersBold = preferencesMedium.getBoolean(
				"wsmediumob", false);
		mMediumOthersItalic = preferencesMedium.getBoolean(
				"wsmediumoi", false);
	}

	/**
	 * do when mode is changed
	 */
	private void doWhenModeChanged() {
		// Copies the stored fields of the selected mode onto the swatches, check boxes and its
		// preview fragment. Text controls a mode does not have are shown transparent, unchecked
		// and disabled.
		switch (mMode) {
		case 0: // tiny mode
			mTvTitle.setText("Tiny");

			setTextFunctionEnabled(false, false);
			mViewBackgroundColor.setBackgroundColor(mTinyBgColor);
			// Tiny has no text, so the text swatches are cleared to transparent rather than left
			// showing the previous page's colours.
			mViewTitleColor.setBackgroundColor(Color.TRANSPARENT);
			mViewOthersColor.setBackgroundColor(Color.TRANSPARENT);

			updateBackgroundColor(mTinyBgColor);
			break;
		case 1: // small mode
			mTvTitle.setText("Small");

			setTextFunctionEnabled(true, false);
			mViewBackgroundColor.setBackgroundColor(mSmallBgColor);
			mViewTitleColor.setBackgroundColor(mSmallTitleColor);
			mViewOthersColor.setBackgroundColor(Color.TRANSPARENT);

			mChkBoxTitleBold.setChecked(mSmallTitleBold);
			mChkBoxTitleItalic.setChecked(mSmallTitleItalic);
			// The others boxes are unchecked so they do not show medium's state while disabled on
			// the small page.
			mChkBoxOthersBold.setChecked(false);
			mChkBoxOthersItalic.setChecked(false);

			updateBackgroundColor(mSmallBgColor);
			// Pushes the stored values to the preview too, so the preview matches the controls
			// even before the user changes anything.
			updateTextViewTitle(mSmallTitleBold, mSmallTitleItalic,
					mSmallTitleColor);
			break;
		case 2: // medium mode
			mTvTitle.setText("Medium");

			setTextFunctionEnabled(true, true);
			mViewBackgroundColor.setBackgroundColor(mMediumBgColor);
			mViewTitleColor.setBackgroundColor(mMediumTitleColor);
			mViewOthersColor.setBackgroundColor(mMediumOthersColor);

			mChkBoxTitleBold.setChecked(mMediumTitleBold);
			mChkBoxTitleItalic.setChecked(mMediumTitleItalic);
			mChkBoxOthersBold.setChecked(mMediumOthersBold);
			mChkBoxOthersItalic.setChecked(mMediumOthersItalic);

			updateBackgroundColor(mMediumBgColor);
			updateTextViewTitle(mMediumTitleBold, mMediumTitleItalic,
					mMediumTitleColor);
			updateTextViewOthers(mMediumOthersBold, mMediumOthersItalic,
					mMediumOthersColor);
			break;
		}
	}

	/**
	 * set enable or disable ui of text
	 * 
	 * @param titleEnabled
	 *            enables the title controls
	 * @param othersEnabled
	 *            enables the others controls
	 */
	private void setTextFunctionEnabled(boolean titleEnabled, boolean othersEnabled) {

		// Tiny calls this with (false, false), small with (true, false) and medium with (true,
		// true). Disabling also stops the touch and click listeners on these views from being
		// reached through normal input.
		mChkBoxOthersBold.setEnabled(othersEnabled);
		mChkBoxOthersItalic.setEnabled(othersEnabled);
		mViewOthersColor.setEnabled(othersEnabled);

		mChkBoxTitleBold.setEnabled(titleEnabled);
		mChkBoxTitleItalic.setEnabled(titleEnabled);
		mViewTitleColor.setEnabled(titleEnabled);
	}

	/**
	 * update background color when background color changed
	 * 
	 * @param color
	 */
	private void updateBackgroundColor(int color) {
		// Writes the colour into the field of the current mode and sends it to the matching
		// fragment. It is called both by the picker and by doWhenModeChanged, where it rewrites
		// the field with its own value.
		switch (mMode) {
		case 0:
			mTinyBgColor = color;
			((TinyWidgetFragment) mFragmentList.get(0))
					.updateBackground(mTinyBgColor);
			break;
		case 1:
			mSmallBgColor = color;
			((SmallWidgetFragment) mFragmentList.get(1))
					.updateBackground(mSmallBgColor);
			break;
		case 2:
			mMediumBgColor = color;
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateBackground(mMediumBgColor);
			break;
		}
	}

	/**
	 * do when check box bold changed
	 * 
	 * @param value
	 * @param isChkTitle
	 *            true means chkbox title, false means chkbox others
	 */
	private void doWhenCheckBoxBoldChanged(boolean value, boolean isChkTitle) {
		// isItalic is the italic state paired with the new bold value. It is read from the check
		// box, which doWhenModeChanged keeps in step with the stored field.
		boolean isItalic = false;
		// Mode 0 has no text options, so it falls through with no change. In small mode isChkTitle
		// is not checked, because only the title boxes are enabled there.
		switch (mMode) {
		case 1: // small mode
			mSmallTitleBold = value;
			Log.e("small bold", "" + value);
			((SmallWidgetFragment) mFragmentList.get(1))
					.updateTextViewBoldItalic(value,
							mChkBoxTitleItalic.isChecked());
			break;
		case 2: // medium mode
			if (isChkTitle) {
				mMediumTitleBold = value;
				// In medium mode, for example, ticking others bold while others italic is checked
				// sends (true, true, false) to the fragment.
				isItalic = mChkBoxTitleItalic.isChecked();
			} else {
				mMediumOthersBold = value;
				isItalic = mChkBoxOthersItalic.isChecked();
			}
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateTextViewBoldItalic(value, isItalic, isChkTitle);
			break;
		}
	}

	/**
	 * do when check box italic changed
	 * 
	 * @param value
	 * @param isChkTitle
	 *            true means chkbox title, false means chkbox others
	 */
	private void doWhenCheckBoxItalicChanged(boolean value, boolean isChkTitle) {
		// isBold is the bold state paired with the new italic value, read from the matching
		// check box.
		boolean isBold = false;
		// Mirror of doWhenCheckBoxBoldChanged. Here the new value is the italic one, and the bold
		// state comes from the matching check box.
		switch (mMode) {
		case 1: // small mode
			mSmallTitleItalic = value;
			Log.e("small italic", "" + value);
			((SmallWidgetFragment) mFragmentList.get(1))
					.updateTextViewBoldItalic(mChkBoxTitleBold.isChecked(),
							value);
			break;
		case 2: // medium mode
			if (isChkTitle) {
				mMediumTitleItalic = value;
				isBold = mChkBoxTitleBold.isChecked();
			} else {
				mMediumOthersItalic = value;
				isBold = mChkBoxOthersBold.isChecked();
			}
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateTextViewBoldItalic(isBold, value, isChkTitle);
			break;
		}
	}

	/**
	 * do when title or others text color changed
	 * 
	 * @param value
	 *            [color]
	 * @param isTitle
	 *            true means chkbox title, false means chkbox others
	 * 
	 */
	private void doWhenTextColorChanged(int value, boolean isTitle) {
		// Mode 0 has no text colour, so nothing changes. Only medium uses isTitle to choose
		// between the title and others fields and the fragment's target.
		switch (mMode) {
		case 1: // small mode
			mSmallTitleColor = value;
			((SmallWidgetFragment) mFragmentList.get(1))
					.updateTextViewColor(value);
			break;
		case 2: // medium mode
			if (isTitle)
				mMediumTitleColor = value;
			else
				mMediumOthersColor = value;
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateTextViewColor(value, isTitle);
			break;
		}
	}

	/**
	 * update textview title
	 * 
	 * @param isBold
	 * @param isItalic
	 * @param color
	 */
	private void updateTextViewTitle(boolean isBold, boolean isItalic, int color) {
		// Sends a full title style (bold, italic, colour) to the current mode's fragment. Only
		// modes 1 and 2 have a title.
		switch (mMode) {
		case 1: // small mode
			((SmallWidgetFragment) mFragmentList.get(1)).updateTextView(isBold,
					isItalic, color);
			break;
		case 2: // medium mode
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateTextViewTitle(isBold, isItalic, color);
			break;
		}
	}

	/**
	 * update textview others
	 * 
	 * @param isBold
	 * @param isItalic
	 * @param color
	 */
	private void updateTextViewOthers(boolean isBold, boolean isItalic,
			int color) {
		// Only the medium widget has an "others" text group, so every other mode is a no-op.
		switch (mMode) {
		case 2: // medium mode
			((MediumWidgetFragment) mFragmentList.get(2))
					.updateTextViewOthers(isBold, isItalic, color);
			break;
		}
	}

	/**
	 * save setting
	 */
	private void saveSetting() {
		// Persists only the mode on screen. A user who edits tiny, then moves to small and saves,
		// keeps the tiny edits in memory only.
		switch (mMode) {
		case 0: // tiny mode
			SharedPreferences preferencesTiny = getSharedPreferences(
					"wstiny", MODE_PRIVATE);
			SharedPreferences.Editor editorTiny = preferencesTiny.edit();
			editorTiny.putInt("wstinybgc", mTinyBgColor);
			// commit writes synchronously before the confirmation toast is shown.
			editorTiny.commit();

			new ToastMessage(getApplicationContext())
					.showShortMessage(getString(R.string.common_text_save)
							+ " tiny widget");
			break;
		case 1: // small mode
			SharedPreferences preferencesSmall = getSharedPreferences(
					"wssmall", MODE_PRIVATE);
			SharedPreferences.Editor editorSmall = preferencesSmall.edit();
			editorSmall.putInt("wssmallbgc", mSmallBgColor);
			editorSmall.putInt("wssmalltc",
					mSmallTitleColor);
			editorSmall.putBoolean("wssmalltb",
					mSmallTitleBold);
			editorSmall.putBoolean("wssmallti",
					mSmallTitleItalic);
			editorSmall.commit();

			new ToastMessage(getApplicationContext())
					.showShortMessage(getString(R.string.common_text_save)
							+ " small widget");
			break;
		case 2: // medium mode
			SharedPreferences preferencesMedium = getSharedPreferences(
					"wsmedium", MODE_PRIVATE);
			SharedPreferences.Editor editorMedium = preferencesMedium.edit();
			// All seven medium values are written, so the background, title and others groups are
			// saved together.
			editorMedium.putInt("wsmediumbgc",
					mMediumBgColor);
			editorMedium.putInt("wsmediumtc",
					mMediumTitleColor);
			editorMedium.putInt("wsmediumoc",
					mMediumOthersColor);
			editorMedium.putBoolean("wsmediumtb",
					mMediumTitleBold);
			editorMedium.putBoolean("wsmediumti",
					mMediumTitleItalic);
			editorMedium.putBoolean("wsmediumob",
					mMediumOthersBold);
			editorMedium.putBoolean("wsmediumoi",
					mMediumOthersItalic);
			editorMedium.commit();

			new ToastMessage(getApplicationContext())
					.showShortMessage(getString(R.string.common_text_save)
							+ " medium widget");
			break;
		}

	}
}
