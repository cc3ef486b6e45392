/*
 * Gives each test a fresh SDK. setUp nulls the singletons, resets the tap guards, starts a
 * GameServer on a free port, then inits XmwMatrix with a blank activity and that server's URL, in
 * that order. Tests then drive screens through startNext, fill and tap, collect callback results
 * through recorder, and wait on background work with waitFor.
 */
package com.calribex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.stubs.GameServer;
import com.calribex.view.XmwTipDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game-server stand-in, inits the SDK against it as a game does, and waits on the SDK. */
public final class TestSupport {

	/**
	 * GameServer is started with this same key, so the signs the SDK computes from it match unless
	 * a test changes appkey.
	 */
	public static final String APP_KEY = "test-key";
	public static GameServer server;
	public static Activity game;
	/** "code:info" of every callback that recorder() handed out got, in order. */
	public static final List<String> results = new ArrayList<String>();

	private TestSupport() {
	}

	public static void setUp() throws Exception {
		// Nulls each class's static "instance", so getInstance builds a new object and no account
		// or config carries over from an earlier test.
		for (Class<?> c : new Class<?>[] { XmwTimeData.class, XmwConfigData.class, XmwMatrix.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// the guards against repeated taps keep an earlier test's last tap, on a clock each test restarts
		for (Class<?> c : new Class<?>[] { com.calribex.util.Tools.class, com.calribex.control.Tools.class }) {
			Field f = c.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			// A time this far in the past makes any elapsed-time subtraction large. Half of
			// Long.MIN_VALUE keeps such a subtraction from overflowing.
			f.setLong(null, Long.MIN_VALUE / 2);
		}
		results.clear();
		server = GameServer.start(0, APP_KEY);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		XmwMatrix.getInstance().init(game, "app1", APP_KEY, "", server.url());
	}

	public static void tearDown() {
		server.stop();
	}

	public static XmwIDispatcherCallback recorder() {
		return new XmwIDispatcherCallback() {
			@Override
			public void onFinished(int resultCode, String resultInfo) {
				// results is static and shared by all tests, which is why setUp clears it.
				results.add(resultCode + ":" + resultInfo);
			}
		};
	}

	/** Runs the main looper, its clock moving on, until cond holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// idleFor moves the looper clock on, so messages posted with a delay also come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The pause gives HTTP threads time to finish and post back.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity any screen started (null when none). */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds and shows the activity the next started intent asks for, as Android would. */
	public static <T extends Activity> T startNext(Class<T> cls) {
		Intent intent = nextStarted();
		// Fails when no start was recorded, or when the recorded start targets another class.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types text into the screen's field, as a player does. */
	public static void fill(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A tap a second after the last one, so that no fast-click guard drops it. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the latest tip dialog says, "" when the latest dialog is no tip. */
	public static String tip() {
		// Only an XmwTipDialog counts, so any other dialog shown after a tip hides that tip.
		return ShadowDialog.getLatestDialog() instanceof XmwTipDialog
				? ((XmwTipDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString() : "";
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
