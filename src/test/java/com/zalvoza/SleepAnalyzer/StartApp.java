/*
 * Walks the app's first three screens in one Robolectric test: open() builds each activity from an
 * intent, lets the main looper run, draws its window into a bitmap and saves it as a PNG, and
 * start() feeds open() the intent each screen starts next, so the screens must run in this order.
 */
package com.zalvoza.SleepAnalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, its splash run out,
 * the screen it opens and the main screen behind that, each written as a PNG under target/screens.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalvoza.SleepAnalyzer");
		Activity splash = open(intent, "1-splash");
		Thread.sleep(2000); // the splash lasts 1.5 s
		// Runs what the splash has queued on the main looper by now, so that its start of the next
		// screen can be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// If the splash started nothing, this intent is null and open() fails on getComponent().
		Activity walkThrough = open(shadowOf(splash).getNextStartedActivity(), "2-walkthrough");
		walkThrough.findViewById(R.id.goInButton).performClick();
		open(shadowOf(walkThrough).getNextStartedActivity(), "3-main");
	}

	private static Activity open(Intent intent, String name) throws Exception {
		// Loads the class named by the intent's component, so the intent must name one explicitly.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// The decor view has a size only once setup, visible and the idle above have laid it out;
		// createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on the first call; later calls find it there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + screen.getSimpleName() + " written to " + file);
		return activity;
	}
}
