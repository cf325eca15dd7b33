/*
 * Checks that settings written through app.config survive initServices, which reloads the
 * configuration from storage, and that the reloaded values reach the services built from it: the
 * pinned address in bleManager and the distance units in dataHolder.
 */
package app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarevio.neptune15.app.AppClass;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void settingsPersistAcrossARestart() {
		AppClass app = (AppClass) RuntimeEnvironment.getApplication();
		// Running the main looper for 300 ms lets the delayed service start-up build config.
		// Before that, app.config is still null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(4.2f, app.config.homeCellHigh, 0f);
		app.config.btAddress = "00:11:22:33:44:55";
		app.config.btName = "Pack A";
		app.config.homeCellHigh = 4.1f;
		app.config.unitSpeed = false;
		app.config.chgBeeper = true;
		app.config.cellGrid.rows = 3;
		app.config.cellGrid.cells.get(2).setIndex(17);
		// The grid edits are copied into dataFieldConfig before save. The rows and cell-index
		// checks after the reload depend on that copy.
		app.config.dataFieldConfig = app.config.cellGrid.getConfig();
		app.config.save();

		app.initServices();
		assertEquals("00:11:22:33:44:55", app.config.btAddress);
		assertEquals("Pack A", app.config.btName);
		assertEquals(4.1f, app.config.homeCellHigh, 0f);
		assertFalse(app.config.unitSpeed);
		assertEquals(true, app.config.chgBeeper);
		assertEquals(3, app.config.cellGrid.rows);
		assertEquals(17, app.config.cellGrid.cells.get(2).index);
		// the pinned device and the units reach the services built from them
		assertEquals("00:11:22:33:44:55", app.bleManager.address);
		assertFalse(app.dataHolder.config.distanceMetric);
	}
}
