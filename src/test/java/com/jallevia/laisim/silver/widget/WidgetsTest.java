/*
 * Exercises the tiny, small and medium home-screen widgets on Robolectric's AppWidgetManager, with
 * ShadowProviderAppWidgetManager passing provider-wide updates on to each widget and
 * ShadowTextCanvas recording the text drawn into the widget pictures so it can be read back. place
 * creates the widgets and delivers the service intents they start to LauncherRun; tap clicks a
 * widget button, delivers the next service intent and advances the clock. The tests check the
 * shown song and play-button image, the buttons driving the player, starting playback from a
 * widget while the app is stopped, and colours and styles saved in WidgetSettingActivity reaching
 * the next widget update.
 */
package com.jallevia.laisim.silver.widget;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevia.laisim.silver.Gestures;
import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.activity.setting.WidgetSettingActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowProviderAppWidgetManager.class, ShadowTextCanvas.class })
public class WidgetsTest {
	private LauncherRun run = new LauncherRun();
	private ShadowAppWidgetManager widgets;
	// Widget ids returned by createWidget, set in place.
	private int tiny, small, medium;

	@After
	public void stop() {
		run.stop();
	}

	/** Places the three widgets on the home screen; each asks the service to draw it. */
	private void place() {
		widgets = shadowOf(AppWidgetManager.getInstance(run.app));
		// Clears the services started before, so the loop below delivers only the requests the new
		// widgets send.
		shadowOf(run.app).clearStartedServices();
		tiny = widgets.createWidget(TinyWidgetProvider.class, R.layout.widget_layout_tiny);
		small = widgets.createWidget(SmallWidgetProvider.class, R.layout.widget_layout_small);
		medium = widgets.createWidget(MediumWidgetProvider.class, R.layout.widget_layout_medium);
		Intent update;
		// Drains the started-service queue; getNextStartedService returns null once it is empty.
		while ((update = shadowOf(run.app).getNextStartedService()) != null)
			run.startService(update);
	}

	private ImageView view(int widget, int id) {
		return (ImageView) widgets.getViewFor(widget).findViewById(id);
	}

	private int image(int widget, int id) {
		// The drawable resource id the image was created from, compared with R.drawable values.
		return shadowOf(view(widget, id).getDrawable()).getCreatedFromResId();
	}

	/** The last text drawn on a widget's text picture, with its colour and style (see ShadowTextCanvas). */
	private String text(int widget, int id) {
		String drawn = shadowOf(((BitmapDrawable) view(widget, id).getDrawable()).getBitmap()).getDescription();
		// Keeps what follows the last newline, so a description ending "\nAlpha Song #ff000000
		// style 0" gives "Alpha Song #ff000000 style 0".
		return drawn.substring(drawn.lastIndexOf('\n') + 1);
	}

	/** Taps a widget button; a service command is delivered as the system would. */
	private void tap(int widget, int id) {
		view(widget, id).performClick();
		// Delivers the next intent in the started-service queue, the one the click has just added.
		run.startService(shadowOf(run.app).getNextStartedService());
		// 2000 ms lets the service act and redraw the widgets.
		advance(2000);
	}

	private void assertPlayButtons(int drawable) {
		assertEquals(drawable, image(tiny, R.id.widget_tiny_btn_play_pause));
		assertEquals(drawable, image(small, R.id.widget_small_btn_play_pause));
		assertEquals(drawable, image(medium, R.id.widget_medium_btn_play_pause));
	}

	@Test
	public void placedWidgetsShowTheSongTheirButtonsDriveThePlayerAndTheyFollowIt() throws Exception {
		run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 150);
		place();
		assertPlayButtons(R.drawable.btn_notification_play);
		// The title is drawn in black, #ff000000, with typeface style 0 (normal).
		assertEquals("Alpha Song #ff000000 style 0", text(small, R.id.widget_small_img_title));
		assertEquals("Alpha Song #ff000000 style 0", text(medium, R.id.widget_medium_img_title));
		assertEquals(run.app.getString(R.string.common_text_unknown_song_info) + " #ff000000 style 0",
				text(medium, R.id.widget_medium_img_others));
		// The index reads position over list size, 1/2 for the first of two songs.
		assertEquals("1/2 #ff000000 style 0", text(medium, R.id.widget_medium_img_index));

		tap(tiny, R.id.widget_tiny_btn_play_pause);
		assertTrue(run.service.isPlaying());
		assertPlayButtons(R.drawable.btn_notification_pause);

		tap(small, R.id.widget_small_btn_next);
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());
		assertEquals("Beta Tune #ff000000 style 0", text(small, R.id.widget_small_img_title));
		assertEquals("2/2 #ff000000 style 0", text(medium, R.id.widget_medium_img_index));
		tap(medium, R.id.widget_medium_btn_prev);
		assertEquals("Alpha Song #ff000000 style 0", text(medium, R.id.widget_medium_img_title));

		tap(medium, R.id.widget_medium_btn_play_pause);
		assertFalse(run.service.isPlaying());
		assertPlayButtons(R.drawable.btn_notification_play);

		// the art, the small title and the medium title area open the app
		for (int[] w : new int[][] { { tiny, R.id.widget_tiny_img_album }, { small, R.id.widget_small_img_title },
				{ medium, R.id.widget_layout_title } }) {
			widgets.getViewFor(w[0]).findViewById(w[1]).performClick();
			// Each of the three clicks starts MainActivity.
			assertEquals(MainActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void thePlayButtonStartsTheSavedListWhenTheAppIsNotRunning() throws Exception {
		run.startWith("Alpha Song.mp3", 120);
		place();
		run.stop();

		// A new LauncherRun that is not started, so the tap's service intent has to bring up
		// playback on its own.
		run = new LauncherRun();
		tap(small, R.id.widget_small_btn_play_pause);
		assertTrue(run.service.isPlaying());
		assertEquals("Alpha Song", run.service.getCurrentSong().getTitle());
		assertPlayButtons(R.drawable.btn_notification_pause);
	}

	/** Opens the colour picker from a swatch, sets its alpha, red, green and blue bars and taps the new colour. */
	private void pick(Activity screen, int swatch, int... argb) {
		Gestures.tap(screen.findViewById(swatch), 5, 5);
		// Children 1 to 4 of the picker are rows whose second child is the SeekBar, set in the
		// order alpha, red, green, blue; the second child of child 0 is clicked to take the new
		// colour.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 4; i++)
			((SeekBar) ((ViewGroup) picker.getChildAt(i + 1)).getChildAt(1)).setProgress(argb[i]);
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
	}

	@Test
	public void widgetSettingsChosenInThePreviewsAreSavedAndUsedByTheNextWidgetUpdate() throws Exception {
		run.startWith("Alpha Song.mp3", 120);
		place();
		WidgetSettingActivity screen = openSetting(run, R.id.btn_setting_widget, WidgetSettingActivity.class);

		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager_setting_widget);
		int[] previews = { R.id.layout_widget_tiny_preview, R.id.layout_widget_small_preview, R.id.layout_widget_medium_preview };
		String[] titles = { "Tiny", "Small", "Medium" };
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page);
			LauncherRun.idle();
			assertEquals(titles[page], ((TextView) screen.findViewById(R.id.tv_title_setting_widget)).getText());
			assertTrue(screen.findViewById(previews[page]).isShown());
		}
		// The values 255, 0, 128, 0 give the background 0xFF008000; the next calls make the title
		// red and the other text blue.
		pick(screen, R.id.view_bg_color_setting_widget, 255, 0, 128, 0);
		pick(screen, R.id.view_title_color_setting_widget, 255, 255, 0, 0);
		pick(screen, R.id.view_others_color_setting_widget, 255, 0, 0, 255);
		View preview = screen.findViewById(R.id.layout_widget_medium_preview);
		assertEquals(0xFF008000, ((ColorDrawable) preview.getBackground()).getColor());
		assertEquals(0xFFFF0000, ((TextView) screen.findViewById(R.id.widget_medium_tv_title)).getCurrentTextColor());
		Gestures.tap(screen.findViewById(R.id.tv_save_setting_widget), 5, 5);
		// The loop ended on the medium page, so saving reports the medium widget.
		assertEquals("Save medium widget", Gestures.toast());

		// Tapping play-pause makes the service redraw the medium widget with the saved settings.
		tap(medium, R.id.widget_medium_btn_play_pause);
		assertEquals(0xFF008000, ((ColorDrawable) view(medium, R.id.img_bg_widget_medium).getBackground()).getColor());
		assertEquals("Alpha Song #ffff0000 style 0", text(medium, R.id.widget_medium_img_title));
		// The index is drawn in the other-text colour, blue.
		assertEquals("1/1 #ff0000ff style 0", text(medium, R.id.widget_medium_img_index));

		screen.findViewById(R.id.chk_box_title_bold_setting_activity).performClick();
		screen.findViewById(R.id.chk_box_others_italic_setting_activity).performClick();
		// Ticking the boxes restyles the preview at once; saving again and redrawing carries the
		// styles into the drawn text.
		assertEquals(Typeface.BOLD, ((TextView) screen.findViewById(R.id.widget_medium_tv_title)).getTypeface().getStyle());
		assertEquals(Typeface.ITALIC, ((TextView) screen.findViewById(R.id.widget_medium_tv_artist)).getTypeface().getStyle());
		Gestures.tap(screen.findViewById(R.id.tv_save_setting_widget), 5, 5);
		tap(medium, R.id.widget_medium_btn_play_pause);
		assertEquals("Alpha Song #ffff0000 style " + Typeface.BOLD, text(medium, R.id.widget_medium_img_title));
		assertEquals("1/1 #ff0000ff style " + Typeface.ITALIC, text(medium, R.id.widget_medium_img_index));
	}
}
