package com.jallevia.laisim.silver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import standin.WebStandIn;

/**
 * The start command, not a test: `mvn -q test -Dtest=Start -Dmusic=FOLDER [-Dpicture=FILE] [-Dweb=FOLDER]`.
 * Copies the audio files of FOLDER into the emulated external storage, starts the program as the
 * launcher does (LauncherRun), prints what the main screen shows and writes a picture of it. With
 * -Dweb it first starts the web stand-in (stubs/standin) on that folder and points the program at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File music = new File(System.getProperty("music", "music"));
		File[] files = music.listFiles();
		if (files == null) throw new IllegalArgumentException("no folder " + music.getAbsolutePath() + ": give -Dmusic=FOLDER");
		LauncherRun.musicFolder().mkdirs();
		for (File f : files) {
			if (!f.isFile()) continue;
			File copy = new File(LauncherRun.musicFolder(), f.getName());
			Files.copy(f.toPath(), copy.toPath());
			LauncherRun.addToDevice(copy);
		}
		WebStandIn web = System.getProperty("web") == null ? null : LauncherRun.web(new File(System.getProperty("web")));
		if (web != null) System.out.println("Web stand-in: " + web.address());
		LauncherRun run = new LauncherRun().start();
		System.out.println("Songs: " + run.service.getSongList().size());
		System.out.println("Title: " + text(run, R.id.tv_main_song_title));
		System.out.println("Artist: " + text(run, R.id.tv_main_artist));
		System.out.println("Song index: " + text(run, R.id.tv_main_total_song));

		View root = run.main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File out = new File(System.getProperty("picture", "target/main-screen.png")).getAbsoluteFile();
		try (FileOutputStream os = new FileOutputStream(out)) { picture.compress(Bitmap.CompressFormat.PNG, 100, os); }
		System.out.println("Picture of the main screen: " + out);
		run.stop();
		if (web != null) web.stop();
	}

	private static CharSequence text(LauncherRun run, int id) {
		return ((TextView) run.main.findViewById(id)).getText();
	}
}
