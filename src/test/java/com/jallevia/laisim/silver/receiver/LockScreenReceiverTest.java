/*
 * Checks when a screen-off broadcast makes the receiver start the lock screen activity, by calling
 * onReceive directly and reading the next activity start from the application's shadow. The
 * outcome depends on two flags in the loscs preferences: loscssl, which the test sets to mark
 * playing, and loscull, whose absence counts as on.
 */
package com.jallevia.laisim.silver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jallevia.laisim.silver.activity.LockScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

	@Test
	public void screenOffShowsTheLockScreenOnlyWhilePlayingWithTheAppLockOn() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences sp = app.getSharedPreferences("loscs", 0);
		LockScreenReceiver receiver = new LockScreenReceiver();
		Intent off = new Intent(Intent.ACTION_SCREEN_OFF);

		// nothing playing
		receiver.onReceive(app, off);
		assertNull(shadowOf(app).getNextStartedActivity());
		// playing, but the app's lock screen is turned off
		sp.edit().putBoolean("loscssl", true).putBoolean("loscull", false).commit();
		receiver.onReceive(app, off);
		assertNull(shadowOf(app).getNextStartedActivity());

		// playing, app lock screen on by default; screen on starts nothing
		sp.edit().remove("loscull").commit();
		// A screen-on broadcast starts nothing even when both conditions hold.
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app).getNextStartedActivity());
		receiver.onReceive(app, off);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; the mask
		// checks that bit alone.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
