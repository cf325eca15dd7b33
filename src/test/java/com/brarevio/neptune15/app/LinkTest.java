/*
 * Drives the Bluetooth link end to end against the Charger: start-up and scanning, choosing the
 * charger, the handshake that fills dataHolder, live polling, frame parsing, resends of unanswered
 * packets, alert notifications and a refused registration. Most tests go through connect, then
 * change what the charger reports or feed bytes straight into app.protocol. They read the results
 * off dataHolder, bleManager and the posted notifications.
 */
package com.brarevio.neptune15.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.display.CHGBALDisplay;

import java.util.ArrayList;
import java.util.List;

import app.ble.Packet;
import app.dialog.IdRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkTest extends ChargerRig {

	@Test
	public void startUpBuildsTheServicesAndScans() {
		// config stays null until the main looper runs the delayed start, which start does.
		assertNull(((AppClass) RuntimeEnvironment.getApplication()).config);
		start();
		assertNotNull(app.config.dosisTypeface);
		assertNotNull(app.storagePaths.firmwareDirPath);
		assertNotNull(app.dataHolder.filter);
		assertNotNull(app.bleStatus);
		assertNotNull(app.clock);
		assertNotNull(app.notifier);
		assertNotNull(app.notificationHelper);
		assertNotNull(app.bleLink);
		assertTrue(app.tickThread.isAlive());
		// nothing is pinned on a first run, so activation scans
		assertEquals(3, app.bleManager.state);
	}

	@Test
	public void scanListsTheChargerAndChoosingItConnects() {
		start();
		Robolectric.buildActivity(CHGBALDisplay.class).setup();
		charger.advertise();
		idle(100);
		// The 100 ms idle is enough for the advert to land in the device store and open the device
		// dialog.
		assertEquals(charger.device, app.bleManager.deviceStore.devices.get(0));
		assertTrue(app.deviceDialog.isShowing());
		ViewGroup row = (ViewGroup) ((ViewGroup) app.deviceDialog.findViewById(IdRes.itemContainer)).getChildAt(0);
		assertEquals("Neptune-15", ((TextView) row.getChildAt(0)).getText().toString());
		row.performClick();
		idle(500);
		assertNotNull(charger.gatt);
		assertEquals(charger.address, app.bleManager.address);
		// Byte 2 of each write holds the packet code, as the filters on w[2] elsewhere also
		// assume. The first packet written is 0x10.
		assertEquals(0x10, charger.writes.get(0)[2]);
	}

	@Test
	public void handshakeSetsState6AndFillsTheDeviceState() {
		connect(CHGBALDisplay.class);
		assertEquals(6, app.bleManager.state);
		assertEquals(12, app.dataHolder.cellCount);
		assertEquals(2.5f, app.dataHolder.cellVoltOffset, 0.001f);
		assertEquals(charger.serial, app.dataHolder.cryptoCore.serialDate.value);
		assertEquals(charger.firmware, app.dataHolder.cryptoCore.packedClock.value);
		assertEquals(600, app.dataHolder.chargeTimer);
		assertEquals("Neptune-15", app.dataHolder.name);
		// the device is pinned for the next start
		assertEquals(charger.address, app.getSharedPreferences("brarevio_neptune_config", 0).getString("strBTAddress", ""));
	}

	@Test
	public void livePollingUpdatesCellAndPackValues() {
		connect(CHGBALDisplay.class);
		charger.cells[0] = 4.05f;
		charger.cells[11] = 3.55f;
		charger.balancing = 1 << 11;
		// The 1100 ms lets a poll reply carrying the new values arrive.
		idle(1100);
		float pack = 0;
		for (int i = 0; i < 12; i++)
			pack += charger.cells[i];
		// Cells travel in 0.01 V steps, so 0.006 tolerates rounding to the nearest step. Channel
		// 12 lies beyond the 12-cell pack and stays 0.
		assertEquals(4.05f, app.dataHolder.cellValues[0], 0.006f);
		assertEquals(3.55f, app.dataHolder.cellValues[11], 0.006f);
		assertEquals(0f, app.dataHolder.cellValues[12], 0f);
		assertEquals(pack, app.dataHolder.voltage, 0.011f);
		// cellDelta is the highest cell minus the lowest, 4.05 - 3.55 = 0.50.
		assertEquals(0.5f, app.dataHolder.cellDelta, 0.011f);
		assertEquals(1 << 11, app.dataHolder.cellFlags);
	}

	@Test
	public void cellExtremesLeaveOutTheChannelsThePackDoesNotUse() {
		connect(CHGBALDisplay.class);
		// The frame with code 0x20 is filled by hand and passed to link.writeFrame, bypassing the
		// charger, so the test controls every channel byte.
		byte[] f = new Packet(0x20, 118).data;
		for (int c : new int[] {0, 1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 14})
			f[3 + c] = (byte) 140; // 3.90 V over the 2.50 V base
		f[3 + 3] = (byte) 200; // channel 3, unused by a 12-cell pack
		app.protocol.link.writeFrame(f);
		// With channel 3 ignored, every used cell reads 2.50 + 1.40 = 3.90 V, so the maximum is
		// 3.90 and the spread is 0.
		assertEquals(3.90f, app.dataHolder.cellMax, 0.001f);
		assertEquals(0f, app.dataHolder.cellDelta, 0.001f);
	}

	@Test
	public void aStrayHeaderByteDoesNotHoldBackTheFrameAfterIt() {
		connect(CHGBALDisplay.class);
		byte[] reply = new Packet(0x18, 7).data;
		reply[4] = 90; // 900 s
		// These four bytes carry the stray header byte. The parser must discard them and still
		// parse the reply appended next.
		app.protocol.appendBytes(new byte[] {0x55, 3, 1, 2});
		app.protocol.appendBytes(reply);
		assertEquals(900, app.dataHolder.chargeTimer);
	}

	@Test
	public void anUnansweredPacketIsResentThenDropped() {
		connect(CHGBALDisplay.class);
		final List<Integer> events = new ArrayList<Integer>();
		// The UI handler is replaced to record arg1 of every message whose what is 25856 and whose
		// arg2 is 0x18, the events about that packet.
		app.uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 25856 && msg.arg2 == 0x18)
					events.add(msg.arg1);
			}
		};
		charger.answer = false;
		app.protocol.addPacket(0x18);
		// 6000 ms of silence from the charger leaves time for every resend and the final give-up.
		idle(6000);
		int sent = 0;
		for (byte[] w : charger.writes)
			if (w[2] == 0x18)
				sent++;
		// The four writes are the first send plus three resends. Each resend reports arg1 81, and
		// the last event is 82.
		assertEquals(4, sent);
		assertEquals(3, events.stream().filter(e -> e == 81).count());
		assertEquals(Integer.valueOf(82), events.get(events.size() - 1));
	}

	@Test
	public void anAlertFramePostsANotificationInState6() {
		connect(CHGBALDisplay.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		charger.alert = 2;
		idle(1100);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Alert Message", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Over Current detected !", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// alertCode is back at 0 after posting. The later frame carries no alert, and the count
		// stays at one.
		assertEquals(0, app.dataHolder.alertCode);
		// a later frame without an alert posts nothing more
		idle(1100);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void registrationIsRefusedAndSaysSo() {
		CHGBALDisplay page = connect(CHGBALDisplay.class);
		app.foregroundActivity = page;
		app.protocol.addPacket(0x11);
		idle(500);
		assertTrue(app.notifier.dialog.isShowing());
		// The dialog first shows index 144. Pressing its first button and waiting 1500 ms moves it
		// to 147 with the failure text, and the device stays unregistered.
		assertEquals(144, app.notifier.dialog.selectedIndex);
		((ViewGroup) app.notifier.dialog.findViewById(IdRes.buttonContainer)).getChildAt(0).performClick();
		idle(1500);
		assertEquals(147, app.notifier.dialog.selectedIndex);
		assertEquals("Registration failed.", app.notifier.dialog.message);
		assertFalse(app.dataHolder.registered);
	}
}
