/*
 * Runs the home screen from the launcher to live data over the simulated charger's link, then
 * checks page flipping, the data grid, the menus, the feedback mail and the Bluetooth button.
 * open() starts the launcher activity and builds home from the Intent it fires. link() makes the
 * charger advertise and picks it from the device dialog, and connected() does both. The helpers
 * all act on the home field, so open() or an equivalent must run before swipe, text or icon.
 */
package com.brarevio.neptune15.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.brarevio.neptune15.app.log.LogLocalListDisplay;
import com.brarevio.neptune15.datafield.SPTDataGridView;
import com.brarevio.neptune15.firmware.FirmwareDeviceInfoDisplay;

import java.util.ArrayList;
import java.util.List;

import app.dialog.IdRes;
import app.dialog.InputChoiceDialog;
import app.dialog.NumberWheel;
import app.display.DataCell;
import app.register.AppSettings;
import host.Charger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ChargerRig {

	HomeDisplay home;

	/** Opens the manifest's launcher, which opens the home screen once the services exist. */
	HomeDisplay open() {
		// open() sets up app and charger itself rather than through connect, so the link stays
		// down until link() runs.
		app = (AppClass) RuntimeEnvironment.getApplication();
		charger = new Charger(app, "Neptune-15", "00:11:22:33:44:55");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartDisplay.class.getName(), launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartDisplay.class, launch).setup().get();
		// The start screen launches nothing at once; only after the 300 ms idle does it fire the
		// home Intent.
		assertNull(shadowOf(start).getNextStartedActivity());
		idle(300);
		home = Robolectric.buildActivity(HomeDisplay.class, shadowOf(start).getNextStartedActivity()).setup().get();
		return home;
	}

	/** The charger comes in range; the user picks it from the device list; live data follows. */
	void link() {
		charger.advertise();
		idle(100);
		((ViewGroup) app.deviceDialog.findViewById(IdRes.itemContainer)).getChildAt(0).performClick();
		// The 1500 ms idle covers the connect and the first live frame.
		idle(1500);
	}

	HomeDisplay connected() {
		open();
		link();
		return home;
	}

	void swipe(float fromX, float toX) {
		// Down, move and up arrive 20 ms apart at y 200. As the flip test shows, moving from 300
		// to 100 turns to the next page and moving from 100 to 300 turns back.
		long t = SystemClock.uptimeMillis();
		home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		idle(1500);
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Picks entry i of the image grid menu on screen. */
	void pick(int i) {
		// Entries are found by the integer tag i inside the dialog's container.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogContainer).findViewWithTag(i).performClick();
	}

	/** Turns the wheels of the digit dialog on screen to the digits given (none: leaves them as
	 * seeded), then closes it. */
	void enter(int... digits) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup row = dialog.findViewById(R.id.dialogContainer);
		// Wheels are collected in their order in the row, which is the order of the digits given.
		List<NumberWheel> wheels = new ArrayList<NumberWheel>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof NumberWheel)
				wheels.add((NumberWheel) row.getChildAt(i));
		// Either no digits or one per wheel is accepted, so a short list fails here rather than
		// silently leaving some wheels as seeded.
		assertTrue(digits.length == 0 || digits.length == wheels.size());
		for (int i = 0; i < digits.length; i++)
			wheels.get(i).setValue(digits[i]);
		// The close button commits the wheels' value.
		dialog.findViewById(R.id.dialogCloseButton).performClick();
	}

	int icon(int id) {
		// Returns the resource id the button's drawable was created from, so icons can be compared
		// as R.drawable ids.
		return shadowOf(((ImageButton) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeOpensFromTheLauncherAndShowsLiveValues() {
		open();
		app.config.midCryViewType = 1; // the dashboard's ball shows the pack voltage
		link();
		// State 6 is what the BLE manager reaches once link() completes.
		assertEquals(6, app.bleManager.state);
		assertEquals(R.drawable.bt_on, icon(R.id.btnBluetooth));
		assertEquals("DASHBOARD", text(R.id.textPageTitle));
		assertEquals(12, home.dashboardPage.cellVoltageBar.cellCount);
		for (int i = 0; i < 12; i++)
			assertEquals(charger.cells[i], home.dashboardPage.cellVoltageBar.targetValues.get(i), 0.005f);
		// With view type 1, the ball shows the pack voltage of 47.46.
		assertEquals(47.46f, home.dashboardPage.cryBall.value, 0.005f);
	}

	@Test
	public void theThreePagesFlip() {
		connected();
		// Three forward swipes run dashboard, data view, cell detail and then wrap back to the
		// dashboard; a back swipe from the dashboard wraps round to cell detail.
		swipe(300, 100);
		assertEquals("DATA VIEW", text(R.id.textPageTitle));
		DataCell first = app.config.cellGrid.cells.get(0);
		assertEquals("VOLTAGE", first.title);
		assertEquals("47.46", first.valueView.getText().toString());
		swipe(300, 100);
		assertEquals("CELL DETAIL", text(R.id.textPageTitle));
		assertEquals("1", text(R.id.textGridCellTitle));
		assertEquals("3.90", text(R.id.textGridCellVoltageValue));
		swipe(300, 100);
		assertEquals("DASHBOARD", text(R.id.textPageTitle));
		swipe(100, 300);
		assertEquals("CELL DETAIL", text(R.id.textPageTitle));
		// The home button jumps straight to child 0, the dashboard.
		home.findViewById(R.id.imtBtnHome).performClick();
		assertEquals(0, home.pageFlipper.getDisplayedChild());
		assertEquals("DASHBOARD", text(R.id.textPageTitle));
		// a tap on the third cell's bar opens its detail
		View bar = home.dashboardPage.cellVoltageBar;
		long t = SystemClock.uptimeMillis();
		// An x of width × 2.5 / 12 is the middle of the third of twelve equal slices, so the tap
		// picks cell 3.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 2.5f / 12, 30, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() * 2.5f / 12, 30, 0));
		assertEquals("CELL DETAIL", text(R.id.textPageTitle));
		assertEquals("3", text(R.id.textGridCellTitle));
		assertEquals("3.92", text(R.id.textGridCellVoltageValue));
	}

	@Test
	public void unitsChangedElsewhereShowOnReturn() {
		start();
		ActivityController<HomeDisplay> shown = Robolectric.buildActivity(HomeDisplay.class).setup();
		home = shown.get();
		swipe(300, 100);
		DataCell first = app.config.cellGrid.cells.get(0);
		first.setIndex(20); // speed
		app.dataHolder.speed = 20f;
		app.config.unitSpeed = false;
		// pause and resume make the page re-read the units, so 20 km/h shows as 12.4 once
		// unitSpeed is false (20 × 0.621 ≈ 12.4).
		shown.pause().resume();
		assertEquals("12.4", first.value);
	}

	@Test
	public void gridCellFieldIsPickedFromTheListAndRowsAndColumnsFromItsMenu() {
		connected();
		swipe(300, 100);
		SPTDataGridView grid = home.dataViewPage.gridView;
		DataCell second = app.config.cellGrid.cells.get(1);
		grid.findViewWithTag(second).performLongClick();
		// Item 36, picked below, is 34 + 2, the third cell of the pack, so the cell's title
		// becomes "CELL 3".
		Dialog list = ShadowDialog.getLatestDialog();
		// 34 fields, then one a cell of the 12-cell pack
		assertEquals(46, ((ViewGroup) list.findViewById(IdRes.itemContainer)).getChildCount());
		((ViewGroup) list.findViewById(IdRes.itemContainer)).getChildAt(36).performClick();
		idle(1500);
		assertEquals("CELL 3", second.title);
		assertEquals("3.92", second.valueView.getText().toString());

		home.onClickPageBtnOption(null);
		// Menu entry 0 sets the rows to 3 and entry 1 sets the columns to 1, each through a
		// one-wheel digit dialog.
		pick(0);
		enter(3);
		home.onClickPageBtnOption(null);
		pick(1);
		enter(1);
		// The idle lets the grid rebuild with the new shape.
		idle(600);
		// 3 rows, 2 dividers
		assertEquals(5, grid.getChildCount());
		// With one column, the first row holds a single cell.
		assertEquals(1, ((ViewGroup) grid.getChildAt(0)).getChildCount());
		// A fresh AppSettings reads the stored settings, so these assertions show the grid was
		// saved and not just kept in memory.
		AppSettings saved = new AppSettings(app);
		assertEquals(3, saved.cellGrid.rows);
		assertEquals(1, saved.cellGrid.columns);
		assertEquals(36, saved.cellGrid.cells.get(1).index);
	}

	@Test
	public void aLimitEditedInItsDialogIsSaved() {
		connected();
		home.onClickPageBtnOption(null); // the dashboard's menu
		pick(0); // top bar
		pick(2); // high alert mark, seeded with 50.00
		enter(5, 2, 5, 0);
		// Turning the four wheels to 5, 2, 5 and 0 gives 52.50, and the value is written to
		// app.config and to storage alike.
		assertEquals(52.5f, app.config.homeTopBarHigh, 0f);
		assertEquals(52.5f, new AppSettings(app).homeTopBarHigh, 0f);
	}

	@Test
	public void theMainMenuOpensEachOfItsEightEntries() {
		open();
		// Menu entries 0 to 6 each start one of these pages, in this order.
		Class<?>[] pages = {SettingSystemDisplay.class, SettingDeviceDisplay.class, SettingProtectionDisplay.class,
				CHGBALDisplay.class, LogLocalListDisplay.class, MemoryDisplay.class, FirmwareDeviceInfoDisplay.class};
		for (int i = 0; i < pages.length; i++) {
			home.findViewById(R.id.imgBtnOption).performClick();
			pick(i);
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.imgBtnOption).performClick();
		// Entry 7 opens an input dialog instead of starting a page.
		pick(7);
		assertTrue(ShadowDialog.getLatestDialog() instanceof InputChoiceDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackSendsAMailAndNothingForAnEmptyMessage() {
		open();
		home.optionPage.showFeedbackDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialogEdit)).setText("Cell 3 reads low");
		((ViewGroup) dialog.findViewById(R.id.dialogButtonContainer)).getChildAt(0).performClick();
		// The first button sends: the mail Intent is wrapped in a chooser, with the typed text as
		// the body.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Cell 3 reads low", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Customer feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertFalse(dialog.isShowing());

		home.optionPage.showFeedbackDialog();
		dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.dialogButtonContainer)).getChildAt(0).performClick();
		// With an empty message nothing is started, yet the dialog still closes.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anInputDialogShowsItsCaption() {
		InputChoiceDialog dialog = new InputChoiceDialog(RuntimeEnvironment.getApplication(), 0, null);
		dialog.caption = "DEVICE NAME";
		// refresh() copies the caption into its view; a null listener is enough for that.
		dialog.refresh();
		assertEquals("DEVICE NAME", ((TextView) dialog.findViewById(R.id.inputDialogCaption)).getText().toString());
	}

	@Test
	public void theBluetoothButtonConnectsWhenIdle() {
		connected();
		// Once the charger leaves, the state falls to 2, and its return alone does not reconnect.
		// A click on the Bluetooth button does reconnect, bringing the state back to 6.
		charger.goAway();
		idle(2000);
		assertEquals(2, app.bleManager.state);
		charger.advertise();
		idle(2000);
		assertEquals(2, app.bleManager.state);
		home.findViewById(R.id.btnBluetooth).performClick();
		idle(1500);
		assertEquals(6, app.bleManager.state);
		assertEquals(R.drawable.bt_on, icon(R.id.btnBluetooth));
	}

	@Test
	public void everyGridFieldFormatsTheLiveFrame() {
		open();
		// Current is set before the link so that the first frame carries 12.5.
		charger.current = 12.5f;
		link();
		// One separate cell formats every field index from 0 to 48 from the same dataHolder.
		// Indexes from 34 on are cells, with cell 1 at 34 and cell 12 at 45.
		DataCell cell = new DataCell(app, 0, 0);
		String[] shown = new String[49];
		for (int i = 0; i < 49; i++) {
			cell.setIndex(i);
			cell.updateValue(app.dataHolder);
			shown[i] = cell.value;
		}
		assertEquals("47.46", shown[0]); // pack
		assertEquals("12.50", shown[4]); // current
		assertEquals("12.50", shown[5]); // its peak
		assertEquals("0.0", shown[13]); // watt max., a short in the frame
		assertEquals("25", shown[25]); // temperature
		assertEquals("30", shown[28]); // on-board temperature peak
		assertEquals("4.01", shown[29]); // highest cell
		assertEquals("3.90", shown[30]); // lowest cell
		assertEquals("0.11", shown[31]); // their spread
		assertEquals("3.90", shown[34]); // cell 1
		assertEquals("4.01", shown[45]); // cell 12
		assertEquals("0.00", shown[46]); // no cell 13
	}
}
