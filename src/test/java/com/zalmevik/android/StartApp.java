/*
 * Runs the app from launch through every screen it moves to on its own, printing each screen's
 * class name and visible texts, then draws the last screen's window into a PNG file under target.
 */
package com.zalmevik.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend replacement, launches the app from the
 * manifest's launcher, follows each screen it reaches, prints it and saves a picture of the last one.
 * Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		AppDriver.server();
		AppDriver driver = new AppDriver();
		Activity screen = driver.launch();
		Activity last = screen;
		// Each pass waits up to the 3000 limit for driver.next to return a screen. The one-element
		// array carries that value out of the lambda, and a null ends the loop.
		while (screen != null) {
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.visibleTexts(screen));
			last = screen;
			Activity[] next = new Activity[1];
			driver.waitUntil(() -> (next[0] = driver.next()) != null, 3000);
			screen = next[0];
		}
		View root = last.getWindow().getDecorView();
		// Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
		// height, as for a window that was never laid out.
		Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
