/*
 * Walks the log pages end to end against the Charger: the device log list loaded over the link,
 * importing chosen logs into .spt files, the local list that opens and deletes them, the detail
 * page's totals and export, and the chart. The helpers build on each other: deviceList,
 * startImport and importLogs, then localList, detail and chart. Every later page is read from
 * home's started activities because home is made app.foregroundActivity. Background threads are
 * awaited with waitFor, while looper time moves with idle.
 */
package com.brarevio.neptune15.app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.ChoiceDialog2;
import com.github.mikephil.charting.data.LineDataSet;
import app.dialog.IdRes;
import host.Charger;
import item.Item;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import records.ProfileRecord;
import records.Record;

@RunWith(RobolectricTestRunner.class)
public class LogPagesTest extends ChargerRig {

	/**
	 * The page the tests connect from. next reads every later page off its started activities,
	 * since deviceList makes it app.foregroundActivity.
	 */
	LogLocalListDisplay home;
	/**
	 * Cells per sample, used by log and handed to the charger in deviceList. A test must change it
	 * before either of them runs.
	 */
	int cellCount = 12;

	/** Log l with n samples, 10 positions a block: current 2.5 A out on even samples, 1.25 A in on
	 * odd ones; cell c of sample i at 3.50 V + (c + i) / 100. */
	Charger.Log log(Charger.Log l, int n) {
		for (int i = 0; i < n; i++) {
			float[] cells = new float[cellCount];
			for (int c = 0; c < cells.length; c++)
				cells[c] = 3.50f + (c + i) / 100f;
			l.samples.add(new Charger.Sample(i % 2 == 0 ? 2.5f : -1.25f, cells));
		}
		return l;
	}

	Charger.Log log(int number, long start, int n) {
		// The log's time is 1700000000 + number, so each log carries a distinct time the tests can
		// match, and its interval is 10.
		return log(new Charger.Log(number, 1700000000L + number, start, 10), n);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, up to 500 times, which is about 5 s of real time. File writing and
		// sample loading run on threads that idle does not drive. The final assert fails the test
		// if the condition never became true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	<T extends Activity> T next(Activity from, Class<T> page) {
		// Takes the next intent the given activity started, checks that it targets page, and
		// builds page from that very intent so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	void choose(ChoiceDialog2 dialog, int option) {
		((ViewGroup) dialog.findViewById(IdRes.buttonContainer)).getChildAt(option).performClick();
	}

	/** Connects from the local list (as the page that pages are opened from) and opens the
	 * device's log list. */
	LogDeviceListDisplay deviceList(Charger.Log... logs) {
		home = connect(LogLocalListDisplay.class);
		app.foregroundActivity = home;
		// The charger's cell count and logs are set before the import button is pressed, so the
		// listing it sends reflects them.
		charger.cellCount = cellCount;
		for (Charger.Log l : logs)
			charger.logs.add(l);
		home.findViewById(R.id.imgBtnDeviceImport).performClick();
		LogDeviceListDisplay page = next(home, LogDeviceListDisplay.class);
		// The 3000 ms lets the whole listing arrive, including the end marker that closes the
		// loading dialog.
		idle(3000);
		return page;
	}

	/** Ticks the given rows of the device list and starts their import. */
	LogDeviceExportListDisplay startImport(LogDeviceListDisplay list, int... rows) {
		ListView view = list.findViewById(R.id.listDeviceLogRecord);
		for (int row : rows)
			view.getAdapter().getView(row, null, view).findViewById(R.id.checkBoxLogSelect).performClick();
		list.findViewById(R.id.imgBtnDeviceImport).performClick();
		// The export page is read off home, which started it, not off list.
		LogDeviceExportListDisplay page = next(home, LogDeviceExportListDisplay.class);
		page.findViewById(R.id.imgBtnDeviceImport).performClick();
		return page;
	}

	/** Imports the given rows of the device list and waits for their files. */
	LogDeviceExportListDisplay importLogs(LogDeviceListDisplay list, int... rows) throws InterruptedException {
		LogDeviceExportListDisplay page = startImport(list, rows);
		idle(3000);
		for (Item item : page.recordAdapter.entries) {
			File spt = new File(app.storagePaths.dataDirPath + item.title + ".spt");
			// A file counts as finished once it exists and the path with .sptd appended no longer
			// does.
			waitFor(() -> spt.exists() && !new File(spt.getPath() + ".sptd").exists());
		}
		return page;
	}

	/** The local list as it opens, once its loader is done. */
	LogLocalListDisplay localList() throws InterruptedException {
		LogLocalListDisplay page = Robolectric.buildActivity(LogLocalListDisplay.class).setup().get();
		// fileLoader can be null, and then there is nothing to wait for. Otherwise, joining it and
		// idling 100 ms lets the list show what it loaded.
		Thread loader = page.fileLoader;
		if (loader != null)
			loader.join();
		idle(100);
		return page;
	}

	/** The detail page of local log i, its samples loaded. */
	LogInfoDetailDisplay detail(int i) throws InterruptedException {
		LogLocalListDisplay local = localList();
		ListView list = local.findViewById(R.id.listLogLocalRecord);
		list.getAdapter().getView(i, null, list).findViewById(R.id.layerItemDataView).performClick();
		LogInfoDetailDisplay page = next(home, LogInfoDetailDisplay.class);
		// Samples load off the main thread, so the page is ready only when the loaded count
		// reaches sampleCount.
		waitFor(() -> page.logRecord.samples.size() == page.logRecord.sampleCount);
		return page;
	}

	/** The chart of the detail page's log once drawn; its worker is done before the page shows,
	 * as on a device, where it runs before the first layout. */
	LogChartDisplay chart(LogInfoDetailDisplay detail) throws InterruptedException {
		detail.findViewById(R.id.imgBtnChart).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ActivityController<LogChartDisplay> controller = Robolectric.buildActivity(LogChartDisplay.class, intent).create();
		controller.get().refreshThread.join();
		controller.start().postCreate(null).resume().visible();
		idle(5000);
		return controller.get();
	}

	static String row(LogInfoDetailDisplay page, String title) {
		LinearLayout rows = page.findViewById(R.id.layerInfoDetail);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// A detail row is a LinearLayout whose first child is the title and whose second child
			// holds the value text as its own first child. Rows are matched by title prefix, and
			// null means no row matched.
			if (row instanceof LinearLayout && ((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString().startsWith(title))
				return ((TextView) ((LinearLayout) ((LinearLayout) row).getChildAt(1)).getChildAt(0)).getText().toString();
		}
		return null;
	}

	@Test
	public void theDeviceLogListShowsTheChargersLogs() {
		LogDeviceListDisplay page = deviceList(log(3, 0, 4), log(5, 1000, 2));
		List<Item> entries = page.recordController.entries;
		assertEquals(2, entries.size());
		// Entries keep the device's order, so entry 1 is log 5, with time 1700000005 and interval
		// 10.
		assertEquals(5, entries.get(1).recordNumber);
		assertEquals(1700000005L, entries.get(1).dateSeconds);
		assertEquals(1000, entries.get(1).startTime);
		assertEquals(1030, entries.get(1).endTime);
		assertEquals(10, entries.get(1).interval);
		ListView list = page.findViewById(R.id.listDeviceLogRecord);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Record0003", ((TextView) row.findViewById(R.id.textLogTitle)).getText().toString());
		// the end marker closes the loading dialog
		assertFalse(page.dialogManager.dialog.isShowing());
	}

	@Test
	public void anEntryAddedCheckedStaysChecked() {
		// Builds the list directly, with no activity, to check addEntry's checked flag in
		// isolation.
		DeviceLogList list = new DeviceLogList(RuntimeEnvironment.getApplication(), null);
		list.addEntry(0, true, 3, 1700000003L, 0, 40, 10);
		assertTrue(list.lastEntry.checked);
	}

	@Test
	public void quittingTheDeviceListWhileItLoadsAsksForNoFurtherLog() {
		home = connect(LogLocalListDisplay.class);
		app.foregroundActivity = home;
		charger.logs.add(log(3, 0, 4));
		charger.logs.add(log(5, 1000, 2));
		home.findViewById(R.id.imgBtnDeviceImport).performClick();
		LogDeviceListDisplay page = next(home, LogDeviceListDisplay.class);
		// After 300 ms only the first of the two logs has been listed, so the load is still in
		// progress.
		idle(300);
		assertEquals(1, page.recordController.entries.size());
		choose(page.dialogManager.dialog, 0);
		// Writes whose code byte is 0x72 are counted when the dialog is quit. The count must not
		// grow over the next 3000 ms.
		long asked = charger.writes.stream().filter(w -> w[2] == 0x72).count();
		idle(3000);
		assertEquals(asked, charger.writes.stream().filter(w -> w[2] == 0x72).count());
	}

	@Test
	public void importingTwoChosenLogsWritesTheirSamples() throws Exception {
		Charger.Log[] logs = {log(3, 0, 4), log(5, 1000, 2), log(8, 2000, 12)};
		LogDeviceExportListDisplay page = importLogs(deviceList(logs), 0, 2);
		assertEquals(page.getString(R.string.loading_end), page.dialogManager.dialog.message);
		// Rows 0 and 2 are logs 3 and 8. Log 5 was not chosen and gets no file.
		assertFalse(new File(app.storagePaths.dataDirPath + "Record0005.spt").exists());
		for (int k : new int[]{0, 2}) {
			Record back = new Record(app);
			assertTrue(back.openFile(app.storagePaths.dataDirPath + String.format("Record%04d.spt", logs[k].number)));
			assertEquals(logs[k].samples.size(), back.sampleCount);
			assertEquals(logs[k].time, back.dateSeconds);
			assertEquals(12, back.cellCount);
			back.loadSamples();
			waitFor(() -> back.samples.size() == back.sampleCount);
			for (int i = 0; i < back.sampleCount; i++) {
				Charger.Sample s = logs[k].samples.get(i);
				ProfileRecord r = back.samples.get(i);
				// Positive current is stored as current, and negative current, sign flipped, as
				// regenCurrent. So 2.5 gives 2.5 and 0, and -1.25 gives 0 and 1.25.
				assertEquals(Math.max(s.current, 0), r.current, 0.001f);
				assertEquals(Math.max(-s.current, 0), r.regenCurrent, 0.001f);
				for (int c = 0; c < 12; c++)
					assertEquals(s.cells[c], r.points[c], 0.001f);
			}
		}
		// The export list holds only the chosen logs, so entry 1 is log 8, finished at 100.
		assertEquals(100, page.recordAdapter.entries.get(1).progress);
	}

	@Test
	public void theLocalListListsOpensAndDeletesAfterAsking() throws Exception {
		importLogs(deviceList(log(8, 0, 3), log(3, 1000, 2)), 0, 1);
		LogLocalListDisplay page = localList();
		ListView list = page.findViewById(R.id.listLogLocalRecord);
		assertEquals(2, list.getAdapter().getCount());
		// The local list shows titles upper-cased and puts record 3 first, although the device
		// listed log 8 first. Row 1 is therefore record 8.
		assertEquals("RECORD0003", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textItemTitle)).getText().toString());

		list.getAdapter().getView(1, null, list).findViewById(R.id.layerItemDataView).performClick();
		next(home, LogInfoDetailDisplay.class);
		assertEquals(8, app.dataHolder.selectedRecord.recordNumber);

		File file = new File(page.recordController.files.get(0).filePath);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnItemDelete).performClick();
		assertEquals(page.getString(R.string.log_record_delete_sure), page.dialogManager.dialog.message);
		assertTrue(file.exists());
		// The file survives until the confirmation's first button is chosen. The 200 ms idle lets
		// the deletion and the list refresh run.
		choose(page.dialogManager.dialog, 0);
		idle(200);
		assertFalse(file.exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theDetailSumsUpTheSamplesAndExportsThem() throws Exception {
		Charger.Log l = log(3, 0, 4);
		importLogs(deviceList(l), 0);
		LogInfoDetailDisplay page = detail(0);
		float vmax = 0, ah = 0;
		for (Charger.Sample s : l.samples) {
			float v = 0;
			for (float c : s.cells)
				v += c;
			vmax = Math.max(vmax, v);
			// Capacity adds each positive current divided by 3600, once per sample: 2 × 2.5 / 3600
			// ≈ 0.0014 here. The highest pack voltage is sample 3's, 12 × 3.50 + (66 + 36) / 100 =
			// 43.02 V.
			ah += Math.max(s.current, 0) / 3600f;
		}
		assertEquals(String.format("%.02f", vmax), row(page, "VOLTAGE MAX."));
		assertEquals(String.format("%.02f", 2.5f), row(page, "CURRENT MAX."));
		assertEquals(String.format("%.02f", 1.25f), row(page, "REGEN CURRENT MAX."));
		assertEquals(String.format("%.02f", ah), row(page, "CAPACITY"));

		page.findViewById(R.id.imgBtnExport).performClick();
		// The export clears logRecord.listener once it is done. The further 1500 ms lets the send
		// intent be started.
		waitFor(() -> page.logRecord.listener == null);
		idle(1500);
		List<String> lines = Files.readAllLines(new File(page.logRecord.exportPath).toPath());
		assertTrue(lines.get(9).startsWith("Time\tVoltage") && lines.get(9).endsWith("\tCell #12"));
		assertEquals(10 + 4, lines.size());
		assertEquals(7 + 12, lines.get(10).split("\t").length);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Example Device Log Export Record0003", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(new File(page.logRecord.exportPath)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theChartShowsTheSeriesAndHidesOneWhenToggled() throws Exception {
		importLogs(deviceList(log(3, 0, 4)), 0);
		LogInfoDetailDisplay detail = detail(0);
		LogChartDisplay page = chart(detail);
		List<?> sets = page.lineChart.getLineData().getDataSets();
		// There are eight fixed sets plus one per cell, and the 4 samples give 4 x values.
		assertEquals(8 + 12, sets.size());
		assertEquals(4, page.lineChart.getLineData().getXValCount());
		assertTrue(page.lineChart.getLineData().getDataSets().get(0).isVisible());
		// the first readout is the second point's
		assertEquals(String.format("%.02f", detail.logRecord.samples.get(1).voltage), page.chartAdapter.entries.get(0).value);
		assertFalse(page.dialogManager.dialog.isShowing());

		ListView legend = page.findViewById(R.id.listChartItem);
		shadowOf(legend).performItemClick(0);
		assertFalse(page.lineChart.getLineData().getDataSets().get(0).isVisible());
		assertTrue(page.lineChart.getLineData().getDataSets().get(1).isVisible());
		// The toggle is saved to config as one character per set, 0 for hidden and 1 for shown, so
		// hiding set 0 starts the string with 01.
		assertTrue(app.config.logChartVisibleItems.startsWith("01"));
	}

	@Test
	public void aChartOfFewerThanNineCellsHidesTheSetsOfMissingCells() throws Exception {
		cellCount = 4;
		importLogs(deviceList(log(3, 0, 4)), 0);
		List<LineDataSet> sets = chart(detail(0)).lineChart.getLineData().getDataSets();
		// With 4 cells there are still 17 sets, 8 + 9, so at least nine cell sets exist. Only the
		// first 8 + 4 are visible.
		assertEquals(17, sets.size());
		for (int i = 0; i < sets.size(); i++)
			assertEquals(i < 8 + 4, sets.get(i).isVisible());
	}

	@Test
	public void theImportTakesTheLastBlockOfASpanShorterThanAnInterval() throws Exception {
		// the log ends 5 positions into its last block
		Charger.Log l = log(new Charger.Log(3, 1700000003L, 0, 10) {
			@Override
			public long end() {
				return super.end() - 5;
			}
		}, 3);
		LogDeviceExportListDisplay page = importLogs(deviceList(l), 0);
		assertEquals(page.getString(R.string.loading_end), page.dialogManager.dialog.message);
		Record back = new Record(app);
		assertTrue(back.openFile(app.storagePaths.dataDirPath + "Record0003.spt"));
		// All three samples are written, even though the span's last block is shorter than the
		// interval.
		assertEquals(3, back.sampleCount);
	}

	@Test
	public void aWindowTheDeviceNeverAnswersEndsInTheTimeoutDialog() {
		LogDeviceListDisplay list = deviceList(log(3, 0, 4));
		charger.answer = false;
		LogDeviceExportListDisplay page = startImport(list, 0);
		// 130000 ms of silence is long enough for the import's timeout to fire and set the
		// dialog's message.
		idle(130000);
		assertEquals(page.getString(R.string.loading_time_out), page.dialogManager.dialog.message);
	}
}
