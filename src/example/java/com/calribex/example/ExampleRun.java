/*
 * Runs the example under Robolectric with native graphics. It builds ExampleGame with the server
 * and key taken from system properties, then repeatedly waits for the next started activity,
 * builds it, prints its visible texts and saves a PNG of its window. The main looper only advances
 * when run idles it, so every wait goes through run. After quick play is tapped on the first
 * screen, screens are opened until a PayActivity appears; then Back is sent and the looper gets
 * one more second.
 */
package com.calribex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.calribex.PayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Android's part for the example: launches ExampleGame and each activity that startActivity asks
 * for, prints what each screen shows and writes its screenshot to target/. The player taps quick
 * play on the login screen; the pay screen is left with Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

	/**
	 * Numbers the screenshots in the order the screens opened, e.g. screen-1-…, screen-2-….
	 */
	private int screens = 0;

	@Test
	public void run() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleGame.class)
				.putExtra("server", System.getProperty("example.server", "http://127.0.0.1:18080"))
				.putExtra("appKey", System.getProperty("example.key", "demo-key"));
		Robolectric.buildActivity(ExampleGame.class, start).setup();
		Activity screen = openNext();
		System.out.println("player taps quick play");
		screen.findViewById(R.id.onekey).performClick();
		// Screens between login and pay are opened, printed and captured as well, because openNext
		// runs for each one.
		while (!(screen instanceof PayActivity)) {
			screen = openNext();
		}
		System.out.println("player presses Back");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(Duration.ofSeconds(1));
	}

	/** Waits for the next startActivity, then opens that screen, prints it and screenshots it. */
	private Activity openNext() throws Exception {
		Intent next;
		// Each empty round idles 100 ms of looper time; after 301 empty rounds (about 30 s) it
		// fails with an AssertionError.
		for (int i = 0; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
			if (i > 300) {
				throw new AssertionError("no screen was started");
			}
			run(Duration.ofMillis(100));
		}
		// The class is loaded by the name in the intent; asSubclass throws ClassCastException if
		// it is not an Activity.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		// One second of looper time lets posted work, such as HTTP answers, run before the screen
		// is printed.
		run(Duration.ofSeconds(1));
		View root = screen.getWindow().getDecorView();
		System.out.println("screen " + cls.getSimpleName() + " shows:");
		print(root);
		// Sized to the laid-out decor view; createBitmap throws if the width or height is 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		File file = new File("target", "screen-" + (++screens) + "-" + cls.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + file);
		return screen;
	}

	private static void print(View view) {
		// Returning here also skips every child, so a hidden container hides its whole subtree
		// from the printout.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void run(Duration time) throws InterruptedException {
		// Each 50 ms step of looper time is paired with a real 20 ms sleep, so background threads
		// such as the HTTP executor can finish and post back. For example, one second gives 20
		// steps.
		for (long t = 0; t < time.toMillis(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
