/*
 * Opens the settings, info, memory and control screens against the simulated charger and checks
 * each round trip: values loaded, values entered, the frames a save writes, and what a fresh page
 * reads back. The pages' listeners are called directly with a request code and a text in place of
 * the digit and option dialogs. After a save the cached values in app.dataHolder are zeroed before
 * the page is built again. The read-back therefore shows what the charger holds, not what the
 * cache held.
 */
package com.brarevio.neptune15.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTCryChartView;
import com.jalmevio.lib.element.SPTImgButton;
import com.jalmevio.lib.element.SPTSwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dialog.ChoiceDialog;
import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import app.util.ValueFormat;
import host.Charger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends ChargerRig {

	/** Connects from the charge page, then opens the page and lets its read come back. */
	<T extends Activity> T open(Class<T> page) {
		// Connecting through the charge page brings the link up first, so the page under test can
		// send its read as soon as it is built.
		connect(CHGBALDisplay.class);
		return show(page);
	}

	<T extends Activity> T show(Class<T> page) {
		// setup() runs create, start and resume; the 300 ms idle then lets the page's read and its
		// reply finish before the caller asserts.
		T shown = Robolectric.buildActivity(page).setup().get();
		idle(300);
		return shown;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void chargerSettingsLoadSaveAndReadBack() {
		SettingCHGDisplay page = open(SettingCHGDisplay.class);
		assertEquals("10", text(page, R.id.btnCHGBALDeltaValue));
		// Unlike the balance settings page, this page sends the delta as entered: "025" becomes 25
		// and reads back as "25".
		page.dialogListener.onResult(61697, "025", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertEquals(25, charger.balanceDelta);
		// The same dialog index is checked after each save in these tests.
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
		app.dataHolder.balanceDelta = 0;
		assertEquals("25", text(show(SettingCHGDisplay.class), R.id.btnCHGBALDeltaValue));
	}

	@Test
	public void chargerTimerAndVoltageResetAreSaved() {
		SettingCHGDisplay page = open(SettingCHGDisplay.class);
		page.dialogListener.onResult(61696, "02'30", null);
		page.dialogListener.onResult(61698, "2.5", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		// Comparing with the parser's own result keeps the check independent of how hours and
		// minutes are packed.
		assertEquals(ValueFormat.parseHoursMinutes("02'30"), charger.chargeTimer);
		assertEquals("2.5", text(page, R.id.btnCHGBALVolResetValue));
	}

	@Test
	public void chargerBeepSwitchIsSaved() {
		SettingCHGDisplay page = open(SettingCHGDisplay.class);
		page.findViewById(R.id.switchCHGBeepValue).performClick();
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertTrue(app.config.chgBeeper);
		assertTrue(((SPTSwitchButton) page.findViewById(R.id.switchCHGBeepValue)).checked);
	}

	@Test
	public void chargerVoltageResetOpensUnderACommaLocale() {
		// The default locale is global to the JVM, so it is put back in finally even when an
		// assertion fails.
		Locale given = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			start();
			show(SettingCHGDisplay.class).findViewById(R.id.btnCHGBALVolResetValue).performClick();
			// Under Locale.GERMANY a default decimal format would use a comma, yet the dialog's
			// seed must keep the period.
			assertEquals("0.0", ((DigitEntryDialog) ShadowDialog.getLatestDialog()).config.values);
		} finally {
			Locale.setDefault(given);
		}
	}

	@Test
	public void deviceSettingsLoadSaveAndReadBack() {
		SettingDeviceDisplay page = open(SettingDeviceDisplay.class);
		assertEquals("12", text(page, R.id.textBATCellNumberValue));
		assertEquals("5", text(page, R.id.btnCellOVMarginValue));
		assertEquals("100", text(page, R.id.btnSteadyCurrentValue));
		assertEquals("2000", text(page, R.id.textSetTirelengthValue));
		// Option 3 from list 61443 ends as 13 cells on the charger, one more than the 12 loaded.
		page.optionDialogListener.onItemSelected(61443, 3, null);
		page.digitDialogListener.onResult(61444, "07", null);
		page.digitDialogListener.onResult(61449, "150", null);
		// Option 8 of the tire list is the entry that the charger stores as 2096 and that reads
		// back as "700 x 23C".
		page.optionDialogListener.onItemSelected(61440, 8, null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertEquals(13, charger.cellCount);
		assertEquals(7, charger.ovMargin);
		assertEquals(150, charger.steadyCurrent);
		assertEquals(2096, charger.tireLength);
		// the serial date the handshake brought is left alone
		assertEquals(charger.serial, app.dataHolder.timeH);
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
		// Zeroing sensorSetting forces the next page to take the tire and sensor values from the
		// charger's reply.
		app.dataHolder.sensorSetting = 0;
		SettingDeviceDisplay again = show(SettingDeviceDisplay.class);
		assertEquals("7", text(again, R.id.btnCellOVMarginValue));
		assertEquals("700 x 23C", text(again, R.id.textTireLengthValue));
	}

	@Test
	public void deviceInfoLoadsSavesAndConfirms() {
		SettingDeviceInfoDisplay page = open(SettingDeviceInfoDisplay.class);
		assertEquals("1234", text(page, R.id.btnBLECodeValue));
		page.valueInputCallback.onResult(61443, "07", null);
		// Each dotted field becomes one byte, so "01.02.03" gives 0x010203.
		page.valueInputCallback.onResult(61440, "01.02.03", null);
		// The year is split into two two-digit bytes, so "2024.05.17" packs 20, 24, 5 and 17,
		// which is 337118481.
		page.valueInputCallback.onResult(61442, "2024.05.17", null);
		// The save handler is called directly, with null as its View argument.
		page.onClickBtnSave(null);
		idle(300);
		assertEquals(7, charger.modelCode);
		assertEquals(0x010203, charger.deviceVersion);
		assertEquals(((20 * 256 + 24) * 256 + 5) * 256 + 17, charger.factoryDate);
		// the reply to a save is confirmed
		assertTrue(page.pageHelper.dialog.isShowing());
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
		app.dataHolder.modelCode = 0;
		assertEquals("7", text(show(SettingDeviceInfoDisplay.class), R.id.btnModelCodeValue));
	}

	@Test
	public void protectionSwitchesBetweenRoadAndOffRoadLimits() {
		SettingProtectionDisplay page = open(SettingProtectionDisplay.class);
		assertEquals("45", text(page, R.id.textSpeedLimitValue));
		assertEquals("1900", text(page, R.id.textWattRLimitValue));
		// The road switch changes the shown limits from the set holding 45 and 1900 to the set
		// holding 25 and 1300.
		page.findViewById(R.id.switchBtnRoadType).performClick();
		assertEquals("25", text(page, R.id.textSpeedLimitValue));
		assertEquals("1300", text(page, R.id.textWattRLimitValue));
		// Request 0xF000 enters the speed limit, and the value goes into whichever set the switch
		// now shows.
		page.numericInputListener.onResult(0xF000, "30", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertTrue(charger.options[1]);
		// road[6] takes the new 30, while offRoad[6] keeps its 45.
		assertEquals(30, charger.road[6]);
		assertEquals(45, charger.offRoad[6]);
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
		app.dataHolder.roadSpeedLimit = 0;
		SettingProtectionDisplay again = show(SettingProtectionDisplay.class);
		assertTrue(((SPTSwitchButton) again.findViewById(R.id.switchBtnRoadType)).checked);
		assertEquals("30", text(again, R.id.textSpeedLimitValue));
	}

	@Test
	public void bleLockRowOpensOnlyWithTheDevicePassCode() {
		open(SettingProtectionDisplay.class);
		// The lock flag is set on the charger only after the first page has read, so only pages
		// built afterwards see it.
		charger.options[4] = true;
		show(SettingProtectionDisplay.class);
		// built again after the device reported its BLE lock
		SettingProtectionDisplay page = show(SettingProtectionDisplay.class);
		View row = page.findViewById(R.id.layoutBLELock);
		// While the lock is reported, Save stays disabled and the lock row stays hidden.
		assertFalse(page.findViewById(R.id.imgBtnSave).isEnabled());
		// A wrong code leaves both the row and Save unchanged.
		page.numericInputListener.onResult(0xF009, "1111", null);
		assertEquals(View.GONE, row.getVisibility());
		assertFalse(page.findViewById(R.id.imgBtnSave).isEnabled());
		page.numericInputListener.onResult(0xF009, String.valueOf(charger.passCode), null);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertTrue(page.findViewById(R.id.imgBtnSave).isEnabled());
	}

	@Test
	public void pairingRenamesTheDeviceAndRefusesALongName() {
		SettingSystemDevicePairDisplay page = open(SettingSystemDevicePairDisplay.class);
		assertEquals("Neptune-15", text(page, R.id.btnDeviceName));
		// The first child of the dialog's button row confirms the typed name.
		page.findViewById(R.id.btnDeviceName).performClick();
		ChoiceDialog input = (ChoiceDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialogEdit)).setText("Boat");
		((ViewGroup) input.findViewById(R.id.dialogButtonContainer)).getChildAt(0).performClick();
		idle(300);
		assertEquals("Boat", charger.name);
		assertEquals("Boat", app.config.btName);
		assertEquals("Boat", text(page, R.id.btnDeviceName));

		page.findViewById(R.id.btnDeviceName).performClick();
		input = (ChoiceDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialogEdit)).setText("A name of sixteen");
		((ViewGroup) input.findViewById(R.id.dialogButtonContainer)).getChildAt(0).performClick();
		idle(300);
		// The 17-character name is refused while the 4-character one passed. The charger keeps
		// "Boat", the page's message dialog shows the input error, and the input dialog stays
		// open.
		assertEquals("Boat", charger.name);
		assertEquals(page.getString(R.string.device_name_input_error), page.dialogManager.dialog.message);
		assertTrue(input.isShowing());
	}

	@Test
	public void pairingForgetsTheDevice() {
		SettingSystemDevicePairDisplay page = open(SettingSystemDevicePairDisplay.class);
		// Pressed while linked, the pair button forgets the device: name and address are cleared
		// in both the config and the BLE manager, and the button label turns to SCAN.
		page.findViewById(R.id.imgBtnDevicePair).performClick();
		idle(100);
		assertEquals("", app.config.btName);
		assertEquals("", app.config.btAddress);
		assertEquals("", app.bleManager.address);
		assertEquals(2, app.bleManager.state);
		assertEquals("SCAN", ((SPTImgButton) page.findViewById(R.id.imgBtnDevicePair)).text);
		// Pressed again, it moves the BLE manager on to state 3.
		page.findViewById(R.id.imgBtnDevicePair).performClick();
		assertEquals(3, app.bleManager.state);
	}

	@Test
	public void ledLevelsLoadSaveAndReadBack() {
		SettingVoltageIndicatorDisplay page = open(SettingVoltageIndicatorDisplay.class);
		assertEquals("4.10", text(page, R.id.textVoltageIndicator2));
		// Request 61440 sets the top level; "04.40" is stored as 4.40.
		page.valueListener.onResult(61440, "04.40", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertEquals(4.40f, charger.ledTop, 0.001f);
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
		app.dataHolder.topLedVoltage = 0;
		assertEquals("4.40", text(show(SettingVoltageIndicatorDisplay.class), R.id.textVoltageIndicator2));
	}

	@Test
	public void ledLevelsRefuseTopNotAboveMid() {
		SettingVoltageIndicatorDisplay page = open(SettingVoltageIndicatorDisplay.class);
		// Only writes made after this mark are scanned below, so the frames from loading the page
		// do not count.
		int writes = charger.writes.size();
		// A top of 3.80 is not above the mid level. Saving is therefore refused with an error
		// dialog, and the charger keeps 4.10.
		page.valueListener.onResult(61440, "03.80", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		assertEquals(63746, page.dialogManager.dialog.selectedIndex);
		assertEquals(page.getString(R.string.voltage_indicator_save_error_info), page.dialogManager.dialog.message);
		assertEquals(4.10f, charger.ledTop, 0.001f);
		for (byte[] w : charger.writes.subList(writes, charger.writes.size()))
			assertFalse((w[2] & 0xff) == 0x19);
	}

	@Test
	public void tiControlShowsTheRegistersAndSendsTheReset() {
		connect(CHGBALDisplay.class);
		// Registers 1 to 13 each get a distinct value, so their places in the dump can be told
		// apart.
		for (int i = 0; i < 13; i++)
			charger.registers[i] = i + 1;
		charger.readings = new int[] {100, 200, 300, 400, 500, 600, 700, 8};
		charger.mosfet = 0x41;
		TICtrlDisplay page = show(TICtrlDisplay.class);
		idle(1100);
		// The dump interleaves hex registers with decimal readings in a fixed order, each followed
		// by " | ". The mosfet byte 0x41 sits third, and the last reading, 8, prints in decimal.
		assertEquals("0x01 | 0x02 | 0x41 | 100 | 200 | 300 | 400 | 500 | 0x03 | 0x04 | 0x05 | 0x06 | 0x07"
				+ " | 0x08 | 0x09 | 0x0a | 0x0b | 600 | 700 | 0x0c | 0x0d | 8 | ", text(page, R.id.textTIMsg));
		// With mosfet 0x41, the charger MOSFET reads on and the discharge MOSFET reads off.
		assertEquals("CHARGER MOSFET is ON", text(page, R.id.textCHGMosfetONOFF));
		assertEquals("DISCHARGE MOSFET is OFF", text(page, R.id.textDSGMosfetONOFF));
		page.findViewById(R.id.btnResetData).performClick();
		idle(1100);
		// The reset reaches the charger once, and the button then stays disabled.
		assertEquals(1, charger.resetRequest);
		assertFalse(page.findViewById(R.id.btnResetData).isEnabled());
		page.finish();
		// Finishing the page leaves the protocol's pending id at 32.
		assertEquals(32, app.protocol.pendingId);
	}

	@Test
	public void roadOnSendsTheRoadFlag() {
		SupportProtectionDisplay page = open(SupportProtectionDisplay.class);
		page.findViewById(R.id.btnRoadOnSet).performClick();
		idle(300);
		// The Road On button by itself sets options[1] on the charger.
		assertTrue(charger.options[1]);
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);
	}

	@Test
	public void systemSettingsSwitchTheUnits() {
		start();
		SettingSystemDisplay page = show(SettingSystemDisplay.class);
		page.findViewById(R.id.switchBtnUnitForDistance).performClick();
		page.findViewById(R.id.switchBtnUnitForTemperature).performClick();
		// The assertions follow finish, so both switches must be in app.config by the time the
		// page closes.
		page.finish();
		assertFalse(app.config.unitSpeed);
		assertFalse(app.config.unitTemperature);
		// the home screen then shows its speed in the new unit
		HomeDisplay home = show(HomeDisplay.class);
		assertFalse(app.dataHolder.config.distanceMetric);
		assertEquals(home.getString(R.string.unit_speed_mileh), home.dashboardPage.cryBall.label);
	}

	@Test
	public void speedLimitEntryIsBoundByTheSpeedUnit() {
		start();
		app.config.unitSpeed = false;
		app.config.unitTemperature = true;
		SettingProtectionDisplay page = show(SettingProtectionDisplay.class);
		// The limit dialog caps at 69 with one speed unit and at 99 with the other. Temperature is
		// flipped the opposite way each time, so only the speed unit can account for the change.
		page.findViewById(R.id.textSpeedLimitValue).performClick();
		assertEquals("69", ((DigitEntryDialog) ShadowDialog.getLatestDialog()).config.maxValues);
		app.config.unitSpeed = true;
		app.config.unitTemperature = false;
		page = show(SettingProtectionDisplay.class);
		page.findViewById(R.id.textSpeedLimitValue).performClick();
		assertEquals("99", ((DigitEntryDialog) ShadowDialog.getLatestDialog()).config.maxValues);
	}

	@Test
	public void packToppingIsSentWhereTheReplyCarriesIt() {
		connect(CHGBALDisplay.class);
		// Topping starts off on the charger, so one click of the switch turns it on.
		charger.topping = false;
		SettingCHGBALDisplay page = show(SettingCHGBALDisplay.class);
		page.findViewById(R.id.switchBtnPackTopping).performClick();
		page.valueListener.onResult(61696, "02'30", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		// After the save, the topping flag and the target cell voltage in dataHolder match the
		// charger, so both were taken from the reply.
		assertTrue(charger.topping);
		assertTrue(app.dataHolder.packTopping);
		assertEquals(charger.targetCellVoltage, app.dataHolder.targetCellVoltage, 0.001f);
	}

	@Test
	public void memoryShowsRecordTimeAndErasesWithProgress() {
		connect(CHGBALDisplay.class);
		for (int n = 0; n < 3; n++) {
			// Three logs, each holding one sample, fill the record memory that the page then
			// charts.
			Charger.Log log = new Charger.Log(n + 1, 1700000000L, n * 100, 10);
			log.samples.add(new Charger.Sample(1f, 3.9f));
			charger.logs.add(log);
		}
		MemoryDisplay page = show(MemoryDisplay.class);
		idle(1100);
		SPTCryChartView chart = page.findViewById(R.id.selfMemoryChartView);
		// The chart runs to 100000 with 220 used, and the free time is the rest: 100000 - 220 =
		// 99780.
		assertEquals(100000f, chart.max, 0);
		assertEquals(220f, chart.value, 0);
		assertEquals(99780, app.dataHolder.freeRecordTime);

		page.findViewById(R.id.imgBtnDeviceLogErase).performClick();
		// The same dialog first asks for confirmation, which its first button gives, and then
		// shows the erase progress.
		ChoiceDialog2 dialog = page.dialogManager.dialog;
		((ViewGroup) dialog.findViewById(R.id.dialogButtonContainer)).getChildAt(0).performClick();
		assertEquals(63744, dialog.selectedIndex);
		// the progress dialog gives up after a minute
		assertEquals(60000, dialog.timeoutMillis);
		List<String> progress = new ArrayList<String>();
		// Tasks run one at a time so every progress message is seen. The first line of each
		// distinct message starting with "[" is kept, and the 2000-task cap ends the loop if the
		// dialog never closes.
		for (int i = 0; i < 2000 && dialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			String shown = dialog.message.split("\n")[0];
			if (shown.startsWith("[") && !progress.contains(shown))
				progress.add(shown);
		}
		// Three logs erased one by one give steps of one third: 33.33, 66.67 and 100.00 percent.
		assertEquals("[[ 33.33 % ], [ 66.67 % ], [ 100.00 % ]]", progress.toString());
		assertTrue(charger.logs.isEmpty());
		idle(1100);
		// After the erase and the next read, the chart's used value is 0.
		assertEquals(0f, chart.value, 0);
	}

	@Test
	public void aTimedDialogLaidOutAgainTimesOutOnce() {
		final List<Integer> timeouts = new ArrayList<Integer>();
		ChoiceDialog2 dialog = new ChoiceDialog2(RuntimeEnvironment.getApplication(), 63744, new ChoiceDialog2.ChoiceListener() {
			@Override
			public void onChoice(int index, int requestCode, ChoiceDialog2 dialog) {
			}

			@Override
			public void onTimeout(int requestCode, ChoiceDialog2 dialog) {
				timeouts.add(requestCode);
			}
		});
		dialog.timeoutEnabled = true;
		dialog.timeoutMillis = 1000;
		// Laying out twice must not arm two timers: after 1500 ms, past the 1000 ms timeout,
		// exactly one callback has arrived.
		dialog.applyLayout();
		dialog.applyLayout();
		idle(1500);
		assertEquals(1, timeouts.size());
	}
}
