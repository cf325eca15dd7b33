/*
 * Shows one stored log record as a multi-series line chart above a list of rows that hold the
 * readings at a cursor position. onCreate takes the selected record, and initView builds colors,
 * rows, saved check states and chart settings before starting a background thread. That thread's
 * run method scales every series to a common height, sets the chart data, and posts delayed
 * messages. The handler acts on those messages: it reveals the chart with only checked series
 * visible and fills the rows for the first point, while a timed sync dialog opened in onResume
 * covers the wait. Rows and data sets share one order, so row i's check box drives data set i and
 * row i's text.
 */
package com.brarevio.neptune15.app.log;

import records.ProfileRecord;
import records.Record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.brarevio.neptune15.R;

import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import app.dialog.ListDialog;
import app.page.BasePageActivity;
import app.util.ValueFormat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Acts both as the page and as the Runnable for refreshThread; run reads seriesColors, lineChart,
 * logData and secondsPerSample, so it must start only after initView has set them.
 */
public class LogChartDisplay extends BasePageActivity implements Runnable {
    LogChartDisplay self = null;
    Thread refreshThread = null;
    ListView listView = null;
    LogChart chartAdapter = null;
    LineChart lineChart = null;
    TextView timeSelectText = null;
    Record logData = null;

    /**
     * Multipliers that run recomputes from the record's peaks before plotting; they stay 1.0 until
     * then. A raw value equal to its series peak times its scale plots at 2000.
     */
    public float voltageScale = 1.0f;
    public float currentScale = 1.0f;
    public float regenScale = 1.0f;
    public float wattScale = 1.0f;
    public float wattRegenScale = 1.0f;
    public float speedScale = 1.0f;
    public float tempScale = 1.0f;
    public float fetTempScale = 1.0f;
    public float cellScale = 1.0f;

    /**
     * Filled by initColors; index k colors both row k and data set k, so each row matches its
     * line.
     */
    public ArrayList<Integer> seriesColors = null;
    Random random = new Random();
    /**
     * Set when the sync dialog times out; showChart and showFirstEntry then return at once, since
     * run's delayed messages can still arrive after the page closes.
     */
    boolean finished = false;
    /**
     * Keeps the sync dialog to the first onResume of this instance.
     */
    boolean syncRequested = false;

    /**
     * Stride between plotted samples, copied from the config by updateTimeSpanLabel; run divides
     * by it and showEntryAt multiplies by it, so it must be at least 1.
     */
    int secondsPerSample = 1;

    /**
     * For result code 0xf001, stores the chosen list index as the time span and saves it; it
     * neither relabels nor rebuilds the chart.
     */
    ListDialog.ItemListener sampleListener = new ListDialog.ItemListener() {
        @Override
        public void onItemSelected(int resultCode, int index, ListDialog dialog) {
            if (resultCode == 0xf001) {
                app.config.chartTimeSelect = index;
                app.config.save();
            }
        }
    };

    DigitEntryDialog.ResultListener timeSelectListener = new DigitEntryDialog.ResultListener() {

        @Override
        public void onResult(int resultCode, String value,
                             DigitEntryDialog dialog) {
            // Matches the code showTimeSelectDialog sets, so results meant for other dialogs are
            // ignored.
            if (resultCode == 0xf002) {
                // Zero is rejected here, which keeps secondsPerSample from reaching 0 in run's
                // division.
                if (Integer.valueOf(value) > 0) {
                    // An unchanged value does nothing, so the page is not reopened without need.
                    if (Integer.valueOf(value) != app.config.chartTimeSelect) {
                        app.config.chartTimeSelect = Integer.valueOf(value);
                        if (app.config.chartTimeSelect == 0) {
                            app.config.chartTimeSelect = 1;
                        }
                        app.config.save();
                        updateTimeSpanLabel();
                        // The rebuild goes through the handler's 0xf1f2 case after 100 ms instead
                        // of running inside the dialog callback.
                        handler.sendEmptyMessageDelayed(0xf1f2, 100);
                    }
                }
            }
        }
    };

    /**
     * Either outcome of the timed sync dialog closes the page; only the timeout also sets
     * finished.
     */
    ChoiceDialog2.ChoiceListener syncListener = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int resultCode, ChoiceDialog2 dialog) {
            finished = true;
            finish();
        }

        @Override
        public void onChoice(int index, int resultCode, ChoiceDialog2 dialog) {
            finish();
        }
    };

    /**
     * Hooked into the chart's touch listener by configureChart, so zooming updates the rows for
     * whatever point now lies under the cursor.
     */
    BarLineChartTouchListener.BarLineChartScaleEvent scaleListener = new BarLineChartTouchListener.BarLineChartScaleEvent() {
        @Override
        public void onLineChartScale(MotionEvent e) {
            onChartScale(e);
        }
    };

    /**
     * Only double taps do anything; configureChart turns off double-tap zoom so they are not also
     * used for zooming.
     */
    OnChartGestureListener gestureListener = new OnChartGestureListener() {
        @Override
        public void onChartSingleTapped(MotionEvent e) {
        }

        @Override
        public void onChartDoubleTapped(MotionEvent e) {
            onChartDoubleTap(e);
        }

        @Override
        public void onChartLongPressed(MotionEvent e) {
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        }
    };

    /**
     * Created on the activity's main thread, so messages posted by run from refreshThread are
     * handled on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0xf1f2:
                    // reopen the page so the chart is rebuilt with the new time span
                    openActivity(LogChartDisplay.class);
                    // The new instance starts with its own flags at false, so it shows the sync
                    // dialog again and reads the saved span in updateTimeSpanLabel.
                    finish();
                    break;
                // Posted by run 5000 ms after setting the chart data.
                case 0xf1f1:
                    showFirstEntry();
                    break;
                // Posted by run 2000 ms after setting the chart data, ahead of 0xf1f1.
                case 0xf1f0:
                    showChart();
                    break;
            }
        }
    };

    /**
     * run calls this first so the chart stays hidden while its data is rebuilt; showChart makes it
     * visible again.
     */
    private void hideChart() {
        lineChart.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the check states to the new data sets before making the chart visible, so the first
     * visible frame already reflects them.
     */
    private void showChart() {
        if (finished)
            return;
        updateVisibleSeries();
        lineChart.setVisibility(View.VISIBLE);
    }

    private int makeColor(int a, int r, int g, int b) {
        return (Color.argb(a, r, g, b));
    }

    /**
     * Fills the rows for point 1 and closes the sync dialog. With secondsPerSample 3 this reads
     * sample 3; a record with 3 or fewer samples leaves the rows as they were, yet the dialog
     * still closes.
     */
    private void showFirstEntry() {
        if (finished)
            return;
        showEntryAt(1);
        dialogManager.dismiss();
    }

    /**
     * Moves the cursor to the tapped x and shows the point under it. floatCurLineViewX is kept so
     * a later scale can look up the index again at the same screen x.
     */
    private void onChartDoubleTap(MotionEvent e) {
        lineChart.floatCurLineViewX = e.getX();
        lineChart.intCurLineIndexX = lineChart.getLongClickXIndexByTouchPoint(lineChart.floatCurLineViewX, e.getRawY());
        showEntryAt(lineChart.intCurLineIndexX);
    }

    /**
     * The cursor's screen x stays fixed while scaling changes which point lies beneath it, so only
     * the index is recomputed.
     */
    private void onChartScale(MotionEvent e) {
        lineChart.intCurLineIndexX = lineChart.getLongClickXIndexByTouchPoint(lineChart.floatCurLineViewX, e.getRawY());
        showEntryAt(lineChart.intCurLineIndexX);
    }

    /**
     * Turns a chart point index into a sample index by multiplying by the stride, the same
     * logIndex run used for that point. For example, point 30 at 2 per sample reads sample 60.
     */
    private void showEntryAt(int entryIndex) {
        int entrySeconds = entryIndex * secondsPerSample;
        // Indexes past the last sample, or negative ones, return without touching the rows.
        if (logData.samples.size() <= entrySeconds) {
            return;
        }
        if (entrySeconds < 0) {
            return;
        }

        int itemIndex = 0;
        ProfileRecord sample = logData.samples.get(entrySeconds);

        // Rows are written in the order initChartItems added them, so reordering either method
        // mislabels values. The power rows are voltage times current or regenCurrent, the same
        // products plotted as the Watt series in run.
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.voltage);
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.current);
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.regenCurrent);
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.voltage * sample.current);
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.voltage * sample.regenCurrent);
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%.02f", data.config.distance(sample.speed));
        itemIndex++;
        // Temperatures are converted by data.config and then cut to whole degrees by the int cast,
        // and speed is converted by data.config.distance; the chart plots the raw, scaled values
        // instead.
        chartAdapter.entries.get(itemIndex).value = String.format("%d", (int) data.config.temperature(sample.temperature));
        itemIndex++;
        chartAdapter.entries.get(itemIndex).value = String.format("%d", (int) data.config.temperature(sample.fetTemperature));
        itemIndex++;
        // Cell rows follow cellCount, the same count initChartItems used to add them, and read
        // points 0 up to cellCount - 1.
        for (int i = 0; i < logData.cellCount; i++) {
            chartAdapter.entries.get(itemIndex).value = String.format("%.02f", sample.points[i]);
            itemIndex++;
        }
        // Rows are edited in place, so the adapter has to be told to redraw them.
        chartAdapter.adapter.notifyDataSetChanged();

    }

    /**
     * Reads the data sets from the chart, so it relies on run having set chart data; it is reached
     * from showChart after run posts, and from toggleItem.
     */
    private void updateVisibleSeries() {
        ArrayList<LineDataSet> dataSets = (ArrayList<LineDataSet>) lineChart.getLineData().getDataSets();

        // Data set i follows the check box of entry i, since both lists are built in the same
        // order. Sets of cells the log lacks have no entry and stay hidden.
        for (int i = 0; i < dataSets.size(); i++) {
            if (i < chartAdapter.entries.size() && chartAdapter.entries.get(i).checked) {
                dataSets.get(i).setVisible(true);
            } else {
                dataSets.get(i).setVisible(false);
            }
        }
        // Redraws so the new visibility takes effect.
        lineChart.invalidate();
    }

    /**
     * This is the only place that changes secondsPerSample. initView calls it before starting
     * refreshThread, so run divides by the configured stride.
     */
    private void updateTimeSpanLabel() {
        secondsPerSample = app.config.chartTimeSelect;

        timeSelectText.setText(String.format("%d SECOND", secondsPerSample));
    }

    // scales a series so that its maximum maps to a common chart height
    public float computeScale(float max) {
        float scale = 1.0f;
        // A zero peak keeps scale 1 and avoids dividing by zero. With maxVoltage 50, the scale is
        // 40, so a 25 V sample plots at 1000.
        if (max == 0) {
            scale = 1.0f;
        } else {
            scale = 2000.0f / max;
        }
        return scale;
    }

    /**
     * Gives every series the same style, with only the color changing. The line is 2.5 wide with
     * no point circles or value labels, the area under it is filled with the series color at alpha
     * 25 of 255, and the highlight is white at alpha 192.
     */
    public LineDataSet createDataSet(ArrayList<Entry> series, String name,
                                     int color) {
        int barColor = Color.argb(192, 255, 255, 255);

        LineDataSet ds = new LineDataSet(series, name);
        ds.setLineWidth(2.5f);
        ds.setColor(color);
        ds.setDrawCircles(false);
        ds.setDrawFilled(true);
        ds.setDrawValues(false);
        ds.setFillAlpha(25);
        ds.setFillColor(color);
        ds.setHighLightColor(barColor);
        return ds;
    }

    /**
     * Holds 23 colors, enough for eight fixed series plus 15 cells. Color k is used for both row k
     * and data set k.
     */
    public void initColors() {
        seriesColors = new ArrayList<Integer>();
        seriesColors.add(makeColor(0xff, 0xff, 0x00, 0x00));           // red
        seriesColors.add(makeColor(0xff, 0xff, 0x7f, 0x00));   // orange
        seriesColors.add(makeColor(0xff, 0xff, 0xff, 0x00));            // yellow
        seriesColors.add(makeColor(0xff, 0x00, 0xff, 0x00));    // green
        seriesColors.add(makeColor(0xff, 0x00, 0xff, 0xff));            // aqua
        seriesColors.add(makeColor(0xff, 0x00, 0x00, 0xff));     // blue
        seriesColors.add(makeColor(0xff, 0x8b, 0x00, 0xff));          // violet
        seriesColors.add(makeColor(0xff, 0x80, 0x80, 0x80));            // gray
        seriesColors.add(makeColor(0xff, 0x77, 0xb8, 0x00));
        seriesColors.add(makeColor(0xff, 0xff, 0x5a, 0x00));
        seriesColors.add(makeColor(0xff, 0xe6, 0x28, 0x99));
        seriesColors.add(makeColor(0xff, 0x55, 0x85, 0xd7));
        seriesColors.add(makeColor(0xff, 0xff, 0xa2, 0x00));
        seriesColors.add(makeColor(0xff, 0x7c, 0x5d, 0xc6));
        seriesColors.add(makeColor(0xff, 0xff, 0xd6, 0x00));
        seriesColors.add(makeColor(0xff, 0x1b, 0x5e, 0x20));
        seriesColors.add(makeColor(0xff, 0x00, 0xae, 0xd9));
        seriesColors.add(makeColor(0xff, 0x53, 0xda, 0x3f));
        seriesColors.add(makeColor(0xff, 0xff, 0x98, 0x3a));
        seriesColors.add(makeColor(0xff, 0xff, 0x53, 0x5b));
        seriesColors.add(makeColor(0xff, 0xdd, 0x0a, 0xb2));
        seriesColors.add(makeColor(0xff, 0x7c, 0x5c, 0xcb));
        seriesColors.add(makeColor(0xff, 0x00, 0x86, 0xc5));
    }

    /**
     * Adds one row per series in the order that run builds data sets and showEntryAt writes
     * values: voltage, current, regen current, two power rows, speed, two temperatures, then
     * cellCount cell rows. Each row takes the color at its own index, and restoreItemStates can
     * change the check states afterwards.
     */
    public void initChartItems() {
        int next = 0;


        chartAdapter.addEntry(next,
                seriesColors.get(next),
                getString(R.string.voltage),
                getString(R.string.unit_v),
                getString(R.string.str_0000),
                true);
        next++;

        chartAdapter.addEntry(next,
                seriesColors.get(next),
                getString(R.string.chart_current),
                getString(R.string.unit_a),
                getString(R.string.str_0000),
                true);
        next++;

        chartAdapter.addEntry(next,
                seriesColors.get(next),
                getString(R.string.chart_current_negative),
                getString(R.string.unit_a),
                getString(R.string.str_0000),
                true);
        next++;

        chartAdapter.addEntry(next,
                seriesColors.get(next),
                getString(R.string.chart_watt),
                getString(R.string.unit_w),
                getString(R.string.str_0000),
                true);
        next++;

        chartAdapter.addEntry(next,
                seriesColors.get(next),
                getString(R.string.chart_watt_negative),
                getString(R.string.unit_w),
                getString(R.string.str_0000),
                true);
        next++;
        // Only the unit label follows the metric setting here; the value is converted later in
        // showEntryAt.
        if (data.config.distanceMetric) {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.speed),
                    getString(R.string.unit_speed_km),
                    getString(R.string.str_0000),
                    true);
        } else {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.speed),
                    getString(R.string.unit_speed_mile),
                    getString(R.string.str_0000),
                    true);
        }
        next++;

        // As with speed, only the unit label depends on temperatureCelsius.
        if (data.config.temperatureCelsius) {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.char_temperature),
                    getString(R.string.unit_temperature_c),
                    getString(R.string.str_0000),
                    true);

        } else {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.char_temperature),
                    getString(R.string.unit_temperature_f),
                    getString(R.string.str_0000),
                    true);
        }
        next++;

        if (data.config.temperatureCelsius) {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.char_fet_temperature),
                    getString(R.string.unit_temperature_c),
                    getString(R.string.str_0000),
                    true);
        } else {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    getString(R.string.char_fet_temperature),
                    getString(R.string.unit_temperature_f),
                    getString(R.string.str_0000),
                    true);
        }
        next++;

        // Cell rows are numbered from 1. For example, cellCount 12 adds rows 8 through 19, with
        // colors 8 through 19.
        for (int i = 0; i < logData.cellCount; i++) {
            chartAdapter.addEntry(next,
                    seriesColors.get(next),
                    String.format("%s # %d", getString(R.string.cell_voltage), i + 1),
                    getString(R.string.unit_v),
                    getString(R.string.str_000),
                    true);
            next++;
        }
        chartAdapter.adapter.notifyDataSetChanged();
    }

    /**
     * Must run before refreshThread starts, since run clears lineChart and fills it with data.
     */
    public void configureChart() {
        lineChart = (LineChart) findViewById(R.id.selfLogLineChart);
        lineChart.setDescription("");
        lineChart.setHighlightEnabled(false);
        lineChart.setHighlightIndicatorEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(false);
        // With double-tap zoom off, double taps reach gestureListener and move the cursor.
        lineChart.setDoubleTapToZoomEnabled(false);

        lineChart.getXAxis().setTextColor(Color.BLACK);
        lineChart.getXAxis().setTypeface(valueTypeface);

        lineChart.getAxisLeft().setTextColor(Color.BLACK);
        lineChart.getAxisLeft().setTypeface(valueTypeface);
        // Plotted values are scaled to the shared 2000 height, so axis numbers would not be real
        // units; the rows show the real readings.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);   // hide left axis labels

        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setHighlightLineWidth(5f);
        lineChart.setDrawBorders(false);
        lineChart.setDrawMarkerViews(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.BLACK);
        lineChart.getLegend().setEnabled(false);
        lineChart.setOnChartGestureListener(gestureListener);
        // Without this hook, scaling would leave the rows at the old point.
        lineChart.mListener.selfScaleEvent = scaleListener;
        lineChart.doUpdateCurLineUI(Color.argb(0xff, 0x33, 0x33, 0x33), 3.0f);
        // Starting cursor x that onChartScale uses until the first double tap sets a new one.
        lineChart.floatCurLineViewX = 80;
    }

    /**
     * The order matters: the stride is set first, colors come before rows, rows come before
     * restoreItemStates, the chart is configured, and the thread starts last because run uses all
     * of them.
     */
    public void initView() {
        setPageTitle(getString(R.string.chart));

        timeSelectText = (TextView) findViewById(R.id.textChartTimeSelect);
        timeSelectText.setTypeface(valueTypeface);
        updateTimeSpanLabel();

        listView = (ListView) findViewById(R.id.listChartItem);
        chartAdapter = new LogChart(this, titleTypeface, valueTypeface, 5.0f);
        listView.setAdapter(chartAdapter.adapter);
        // Tapping a row shows or hides its series.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long row) {
                toggleItem(position);
            }
        });

        initColors();
        initChartItems();
        restoreItemStates();
        configureChart();
        refreshThread = new Thread(this);
        refreshThread.start();
    }

    /**
     * Reads one character per row from the saved string, with 1 meaning checked. A string shorter
     * than the row count is ignored entirely, while a longer one applies its prefix. For example,
     * with 11 rows, a saved 13 characters uses the first 11, and a saved 10 changes nothing.
     */
    public void restoreItemStates() {
        int size = chartAdapter.entries.size();

        if (app.config.logChartVisibleItems.length() >= size) {
            for (int i = 0; i < size; i++) {
                if (app.config.logChartVisibleItems.substring(i, i + 1).equals("1")) {
                    chartAdapter.entries.get(i).setChecked(true);
                } else {
                    chartAdapter.entries.get(i).setChecked(false);
                }
            }
            chartAdapter.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips one row, updates the chart's visibility to match, then saves every row's state.
     */
    public void toggleItem(int index) {
        if (chartAdapter.entries.get(index).isChecked()) {
            chartAdapter.entries.get(index).setChecked(false);
        } else {
            chartAdapter.entries.get(index).setChecked(true);
        }
        chartAdapter.adapter.notifyDataSetChanged();
        updateVisibleSeries();
        saveItemStates();
    }

    /**
     * Rebuilds the whole string from the rows, so four rows with the first and third checked give
     * 1010. Its length equals the current row count, so a later record with more cells ignores it
     * in restoreItemStates.
     */
    public void saveItemStates() {
        int length = chartAdapter.entries.size();

        app.config.logChartVisibleItems = "";
        for (int i = 0; i < length; i++) {
            if (chartAdapter.entries.get(i).checked)
                app.config.logChartVisibleItems += "1";
            else
                app.config.logChartVisibleItems += "0";
        }
        app.config.save();
    }

    /**
     * Opens a two-digit entry preset to the current span, so a span of 5 shows as 05. The result
     * returns through timeSelectListener with code 0xf002, where an entry of 00 passes the range
     * but is dropped.
     */
    public void showTimeSelectDialog() {
        DigitEntryDialog de = new DigitEntryDialog(this, null);
        de.config.resultCode = 0xf002;
        de.config.listener = timeSelectListener;
        de.config.titleTypeface = app.config.dosisTypeface;
        de.config.typeface = valueTypeface;
        de.config.title = app.getString(R.string.chart_time_select).toUpperCase(Locale.ENGLISH);
        de.config.maxValues = "99";
        de.config.minValues = "00";
        de.config.values = String.format("%02d", app.config.chartTimeSelect);
        de.refresh();
        de.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClickPageBtnClose(View view) {
        super.onClickPageBtnClose(view);
        finish();
    }

    /**
     * logData must be set before initView, since initChartItems and run read cellCount and samples
     * from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_chart_display);
        self = this;
        logData = data.selectedRecord;
        initView();
    }

    /**
     * The timed sync dialog covers the chart build. showFirstEntry dismisses it once the data is
     * shown; on timeout, syncListener closes the page.
     */
    @Override
    protected void onResume() {
        if (!syncRequested) {
            syncRequested = true;
            dialogManager.showTimed(3984, getString(R.string.chart_sync_data), syncListener, 90);
        }
        super.onResume();
    }

    public void onClickBtnChartTimeSelect(View view) {
        showTimeSelectDialog();
    }

    /**
     * Runs on refreshThread. It builds one Entry list per series with every point scaled, wraps
     * the lists into data sets in row order, sets the chart data, and posts the reveal and
     * first-entry messages.
     */
    @Override
    public void run() {
        lineChart.clear();
        hideChart();

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        ArrayList<Entry> voltageSeries = new ArrayList<Entry>();
        ArrayList<Entry> currentSeries = new ArrayList<Entry>();
        ArrayList<Entry> regenSeries = new ArrayList<Entry>();
        ArrayList<Entry> wattSeries = new ArrayList<Entry>();
        ArrayList<Entry> regenWattSeries = new ArrayList<Entry>();
        ArrayList<Entry> speedSeries = new ArrayList<Entry>();
        ArrayList<Entry> tempSeries = new ArrayList<Entry>();
        ArrayList<Entry> fetTempSeries = new ArrayList<Entry>();

        ArrayList<Entry> cellSeries1 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries2 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries3 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries4 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries5 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries6 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries7 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries8 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries9 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries10 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries11 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries12 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries13 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries14 = new ArrayList<Entry>();
        ArrayList<Entry> cellSeries15 = new ArrayList<Entry>();


        // Each factor maps the record's peak to 2000. Cells use a fixed 4.5 peak, so cellScale is
        // about 444.4 and a 3.7 V cell plots near 1644.
        voltageScale = computeScale(logData.maxVoltage);
        currentScale = computeScale(logData.maxPosCurrent);
        regenScale = computeScale(logData.maxNegCurrent);
        wattScale = computeScale(logData.maxPosPower);
        wattRegenScale = computeScale(logData.maxNegPower);
        speedScale = computeScale(logData.maxSpeed);
        tempScale = computeScale(logData.peakTemperature);
        fetTempScale = computeScale(logData.peakFetTemperature);
        cellScale = computeScale(4.5f);

        lineChart.resetTracking();
        ArrayList<String> xs = new ArrayList<String>();

        // Integer division drops leftover samples, so 125 samples at 4 per point give 31 points,
        // the last at sample 120.
        int pointCount = logData.sampleCount / secondsPerSample;
        for (int i = 0; i < pointCount; i++) {
            int logIndex = i * secondsPerSample;
            // X labels come from logIndex rather than i, so they track the sample position when
            // samples are skipped.
            xs.add(ValueFormat.formatDuration(logIndex));
            ProfileRecord sample = logData.samples.get(logIndex);
            voltageSeries.add(new Entry(sample.voltage * voltageScale, i));
            currentSeries.add(new Entry(sample.current * currentScale, i));
            regenSeries.add(new Entry((sample.regenCurrent * regenScale), i));
            wattSeries.add(new Entry((sample.current * sample.voltage * wattScale), i));
            regenWattSeries.add(new Entry((sample.regenCurrent * sample.voltage * wattRegenScale), i));
            speedSeries.add(new Entry((sample.speed * speedScale), i));
            tempSeries.add(new Entry((sample.temperature * tempScale), i));
            fetTempSeries.add(new Entry((sample.fetTemperature * fetTempScale), i));

            // All 15 cell slots are read for every sample regardless of cellCount, so points must
            // hold at least 15 values.
            cellSeries1.add(new Entry((sample.points[0] * cellScale), i));
            cellSeries2.add(new Entry((sample.points[1] * cellScale), i));
            cellSeries3.add(new Entry((sample.points[2] * cellScale), i));
            cellSeries4.add(new Entry((sample.points[3] * cellScale), i));
            cellSeries5.add(new Entry((sample.points[4] * cellScale), i));
            cellSeries6.add(new Entry((sample.points[5] * cellScale), i));
            cellSeries7.add(new Entry((sample.points[6] * cellScale), i));
            cellSeries8.add(new Entry((sample.points[7] * cellScale), i));
            cellSeries9.add(new Entry((sample.points[8] * cellScale), i));
            cellSeries10.add(new Entry((sample.points[9] * cellScale), i));
            cellSeries11.add(new Entry((sample.points[10] * cellScale), i));
            cellSeries12.add(new Entry((sample.points[11] * cellScale), i));
            cellSeries13.add(new Entry((sample.points[12] * cellScale), i));
            cellSeries14.add(new Entry((sample.points[13] * cellScale), i));
            cellSeries15.add(new Entry((sample.points[14] * cellScale), i));

        }
        // Sets are added in row order and take colors in the same order as initChartItems, so set
        // k and row k share color k.
        int colorIndex = 0;
        sets.add(createDataSet(voltageSeries, "Voltage", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(currentSeries, "Current", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(regenSeries, "Regen", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(wattSeries, "Watt", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(regenWattSeries, "Watt Regen", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(speedSeries, "Speed", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(tempSeries, "Ex. Temp.", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(fetTempSeries, "FET Temp.", seriesColors.get(colorIndex++)));

        // Nine cell sets are always added; with fewer cells, updateVisibleSeries keeps the sets
        // beyond the rows hidden.
        sets.add(createDataSet(cellSeries1, "Cell1", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries2, "Cell2", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries3, "Cell3", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries4, "Cell4", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries5, "Cell5", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries6, "Cell6", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries7, "Cell7", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries8, "Cell8", seriesColors.get(colorIndex++)));
        sets.add(createDataSet(cellSeries9, "Cell9", seriesColors.get(colorIndex++)));

        // Only cell counts 10 to 15 add more sets, so the set count becomes 8 plus cellCount; any
        // other count adds none here.
        switch (logData.cellCount) {
            case 10:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                break;
            case 11:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries11, "Cell11", seriesColors.get(colorIndex++)));
                break;
            case 12:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries11, "Cell11", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries12, "Cell12", seriesColors.get(colorIndex++)));
                break;
            case 13:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries11, "Cell11", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries12, "Cell12", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries13, "Cell13", seriesColors.get(colorIndex++)));
                break;
            case 14:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries11, "Cell11", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries12, "Cell12", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries13, "Cell13", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries14, "Cell14", seriesColors.get(colorIndex++)));
                break;
            case 15:
                sets.add(createDataSet(cellSeries10, "Cell10", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries11, "Cell11", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries12, "Cell12", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries13, "Cell13", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries14, "Cell14", seriesColors.get(colorIndex++)));
                sets.add(createDataSet(cellSeries15, "Cell15", seriesColors.get(colorIndex++)));
                break;
        }


        LineData data = new LineData(xs, sets);
        lineChart.setData(data);


        // Both delays count from setData: the chart shows after 2 s, and the rows fill and the
        // dialog closes after 5 s.
        handler.sendEmptyMessageDelayed(0xf1f0, 2000);
        handler.sendEmptyMessageDelayed(0xf1f1, 5000);

    }
}
