package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.brarevio.neptune15.display.HomeDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import app.dialog.IdRes;
import app.display.DataCell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (not a test of the suite): runs the app in Robolectric from the
 * manifest's launcher with the charger stand-in in range. On a first run no device is pinned, so
 * it picks the charger in the device list as a user would, lets live data arrive, prints what the
 * home screen shows and saves PNGs of it under target/. Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	static void idle(long ms) {
		// Moves Robolectric's paused main-looper clock on by ms and runs whatever falls due in
		// that span, so no wall time passes, unlike on a device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets time pass as on a device, whose display draws a frame every 50 ms (the gauges move a
	 * step a frame). */
	static void run(Activity page, long ms) {
		View root = page.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 50) {
			idle(50);
			root.draw(frame);
		}
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	static void save(Activity page, String name) throws Exception {
		View root = page.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/" + name);
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("SCREEN " + out.getPath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
	}

	static void print(HomeDisplay home) {
		TextView title = home.findViewById(R.id.textPageTitle);
		ImageButton bt = home.findViewById(R.id.btnBluetooth);
		int icon = shadowOf(bt.getDrawable()).getCreatedFromResId();
		System.out.println("PAGE " + title.getText() + ", Bluetooth icon "
				+ home.getResources().getResourceEntryName(icon) + (icon == R.drawable.bt_on ? " (connected)" : " (not connected)"));
	}

	@Test
	public void launch() throws Exception {
		AppClass app = (AppClass) RuntimeEnvironment.getApplication();
		Charger charger = new Charger(app, "Neptune-15", "00:11:22:33:44:55");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = start(launch);
		idle(300);
		HomeDisplay home = (HomeDisplay) start(shadowOf(launcher).getNextStartedActivity());
		System.out.println("START " + launcher.getClass().getName() + " -> " + home.getClass().getName());
		charger.advertise();
		idle(100);
		ViewGroup rows = app.deviceDialog.findViewById(IdRes.itemContainer);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			System.out.println("DEVICE LIST " + i + ": " + name.getText());
			if (name.getText().toString().equals(charger.name))
				rows.getChildAt(i).performClick();
		}
		run(home, 3000);
		print(home);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < home.dashboardPage.cellVoltageBar.cellCount; i++)
			cells.append(String.format(Locale.ENGLISH, " %.2f", home.dashboardPage.cellVoltageBar.targetValues.get(i)));
		System.out.println("CELL BAR (V):" + cells);
		save(home, "home.png");

		// a swipe to the left shows the data view page
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		run(home, 2000);
		print(home);
		for (int i = 0; i < app.config.cellGrid.rows * app.config.cellGrid.columns; i++) {
			DataCell cell = app.config.cellGrid.cells.get(i);
			System.out.println("GRID " + cell.title + " " + cell.valueView.getText() + " " + cell.unit);
		}
		save(home, "home-data.png");
	}
}
