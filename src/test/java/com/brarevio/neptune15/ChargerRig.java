/*
 * Base class for tests that drive the app against a Charger through the main looper. idle advances
 * looper time, and each test calls start or connect first, which set app and charger.
 */
package com.brarevio.neptune15;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.brarevio.neptune15.app.AppClass;

import java.time.Duration;

import app.dialog.IdRes;
import host.Charger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its manifest with the charger stand-in in range. */
public abstract class ChargerRig {

	protected AppClass app;
	protected Charger charger;

	protected void idle(long ms) {
		// Advances the main looper's clock, running every message that falls due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The services start 300 ms after the app is built; the charger is switched on first. */
	protected void start() {
		app = (AppClass) RuntimeEnvironment.getApplication();
		charger = new Charger(app, "Neptune-15", "00:11:22:33:44:55");
		idle(300);
	}

	/** Opens a page (the device list's parent), lets the scan find the charger, picks it and
	 * waits for the 0x10 handshake. */
	protected <T extends Activity> T connect(Class<T> page) {
		start();
		T shown = Robolectric.buildActivity(page).setup().get();
		charger.advertise();
		// The 100 ms lets the scan result reach the device dialog, whose first row is then the
		// charger.
		idle(100);
		((ViewGroup) app.deviceDialog.findViewById(IdRes.itemContainer)).getChildAt(0).performClick();
		// The 500 ms covers connecting and the handshake reply.
		idle(500);
		return shown;
	}
}
