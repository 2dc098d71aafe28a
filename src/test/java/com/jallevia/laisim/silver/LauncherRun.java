package com.jallevia.laisim.silver;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.jallevia.laisim.silver.activity.MainActivity;
import com.jallevia.laisim.silver.activity.WelcomeActivity;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.service.PlayerService;

import standin.WebStandIn;

/**
 * Runs the program as the launcher starts it, with Robolectric as the device: WelcomeActivity, then
 * the service and the activity it starts. Robolectric's media player and metadata retriever stand
 * in for the device's decoders: each song file is given a duration (its length at 128 kbps).
 */
public class LauncherRun {
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<PlayerService> serviceController;
	public PlayerService service;
	public MainActivity main;

	public static File musicFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Music");
	}

	/** Makes a song file of the given size in the music folder and lets the device stand-ins play it. */
	public static File makeSong(String name, int kb) throws Exception {
		File f = new File(musicFolder(), name);
		f.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(kb * 1024L); }
		addToDevice(f);
		return f;
	}

	public static void addToDevice(File f) {
		int duration = (int) (f.length() * 8 / 128);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
	}

	/** Stores a blank picture of the given width as a song's album art, where a download leaves it. */
	public File storeAlbumArt(int songId, int width) throws IOException {
		File png = new File(Environment.getExternalStorageDirectory(), "Laisim/AlbumArt/" + songId);
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DataBaseAccess.getInstance(app).addAlbumArt(songId + "", png.getPath());
		return png;
	}

	/** Starts the program from the launcher and runs it until the main screen is up with its service bound. */
	public LauncherRun start() {
		shadowOf(app).clearStartedServices();
		shadowOf(app).clearNextStartedActivities();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		waitFor(welcome::isFinishing);
		startService(shadowOf(app).getNextStartedService());
		main = open(MainActivity.class);
		return this;
	}

	/** Makes the songs, each name followed by its size in KB, then starts the program as start() does. */
	public LauncherRun startWith(Object... namesAndKb) throws Exception {
		for (int i = 0; i < namesAndKb.length; i += 2) makeSong((String) namesAndKb[i], (Integer) namesAndKb[i + 1]);
		return start();
	}

	/** Opens the main screen's toolbox with the Menu key and taps one of its entries. */
	public void fromToolbox(int entry) {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Gestures.tap(main.findViewById(entry));
	}

	/** Delivers a start of the service, creating it first, and lets activities bind to it. */
	public PlayerService startService(Intent intent) {
		if (service == null) {
			serviceController = Robolectric.buildService(PlayerService.class, intent).create();
			service = serviceController.get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(intent));
		}
		service.onStartCommand(intent, 0, 1);
		idle();
		return service;
	}

	/** Opens the activity that the program started last, which must be of the given class. */
	public <T extends Activity> T open(Class<T> type) {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Stops the service and closes the database, as the program does when it ends; then waits for
	 * the background tasks still queued (the settings saver the service starts as it stops), since
	 * Robolectric drops their pending preference writes when the test ends and a task left waiting
	 * on one would hold up every later task.
	 */
	public void stop() {
		if (serviceController != null) serviceController.destroy();
		DataBaseAccess.closeDatabase();
		finishBackgroundTasks();
	}

	/** Waits until the background tasks queued so far have run: they run one at a time, in order. */
	public static void finishBackgroundTasks() {
		try {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... none) { return null; }
			}.execute().get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("background tasks still running", e);
		}
	}

	/** Starts the web stand-in on the folder and points the program's web addresses (prefs "wsa") at it. */
	public static WebStandIn web(File folder) throws IOException {
		WebStandIn web = new WebStandIn(folder, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("wsa", Context.MODE_PRIVATE).edit()
				.putString("lyu", web.address()).putString("aau", web.address() + WebStandIn.IMAGE_SEARCH)
				.putString("nfu", web.address() + WebStandIn.FEATURE).commit();
		return web;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background tasks work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
