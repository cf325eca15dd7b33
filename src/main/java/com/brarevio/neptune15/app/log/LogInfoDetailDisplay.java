/*
 * Shows a detail page for one recorded log. On creation it takes the selected record from the
 * shared data, loads its samples and builds a vertical list of title/value rows: name, duration,
 * date, voltages, temperatures, currents, capacities, power, energy, speed and distance. Rows that
 * carry a tag open a slide-down chart panel, which plots one per-sample series and fills max and
 * average summary labels from the chart view. The export button starts a CSV export on the record
 * with a progress listener; on success a delayed handler message mails the exported file and
 * dismisses the timed dialog. The close button hides the chart panel while it is showing and
 * finishes the page otherwise.
 */
package com.brarevio.neptune15.app.log;

import records.Record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;
import com.jalmevio.lib.element.SPTSnapChartView;

import app.dialog.ChoiceDialog2;
import mail.FeedbackEmail;
import app.page.BasePageActivity;
import app.util.ValueFormat;

import java.io.File;
import java.util.Locale;

/**
 * Relies on inherited members that are not declared here: data, app, dialogManager, titleTypeface
 * and valueTypeface.
 */
public class LogInfoDetailDisplay extends BasePageActivity {
    /**
     * Set to this in onCreate so that the handler's anonymous class can pass the activity to
     * FeedbackEmail.
     */
    LogInfoDetailDisplay activity = null;
    SPTImgButton chartButton = null;
    SPTImgButton exportButton = null;
    LinearLayout infoDetailLayer = null;

    /**
     * Starts GONE, set in initViews; its visibility decides whether the close button finishes the
     * page or only hides the chart.
     */
    LinearLayout snapChartLayer = null;
    SPTSnapChartView snapChartView = null;

    /**
     * Summary labels under the chart; each data chart case overwrites all six with the selected
     * series' max, average, unit and titles.
     */
    TextView tripMaxValueText = null;
    TextView tripMaxUnitText = null;
    TextView tripMaxTitleText = null;
    TextView tripAvgValueText = null;
    TextView tripAvgUnitText = null;
    TextView tripAvgTitleText = null;


    /**
     * Assigned from data.selectedRecord in onCreate; every row, chart case and export step reads
     * it, so none of them may run before onCreate sets it.
     */
    Record logRecord = null;
    /**
     * Screen density copied in initViews; every pixel size in addRow is a dp value multiplied by
     * it, e.g. a 55 dp row at scale 2.0 is 110 px high.
     */
    float scale = 1.0f;
    int flags = 0;
    /**
     * Both animations are built once in initViews and reused on every show and hide.
     */
    TranslateAnimation showAnimation = null;
    TranslateAnimation hideAnimation = null;

    // The row tag selects which chart to show
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the flag given to addRow, and the cast unboxes an Integer, so a row
            // without a tag would throw here. Only rows added with flag > 0 get this listener and
            // a tag.
            int flag = (int) view.getTag();
            switch (flag) {
                // The demo chart changes only the style and the values, so the six summary labels
                // keep whatever an earlier case wrote.
                case 161: {
                    snapChartView.clearValues();
                    snapChartView.showDemo();
                    snapChartView.setChartStyle(161, titleTypeface, valueTypeface,
                            "Demo Data");
                    showChart();
                    break;
                }
                case 162: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(162, titleTypeface, valueTypeface,
                            getString(R.string.unit_v));
                    // The index runs from 1 to size − 2, leaving out the first and last samples;
                    // with two or fewer samples nothing is added. Every case below uses the same
                    // bounds.
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        snapChartView.addValue(logRecord.samples.get(i).voltage);
                    }
                    // refresh is called after all values are added, and the summary labels read
                    // maxValue and average only after that, so they describe the series just
                    // plotted.
                    snapChartView.refresh();
                    showChart();

                    // String.format without a Locale uses the device's default format locale, so
                    // the decimal separator can be a comma.
                    tripMaxValueText.setText(String.format("%.02f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_v).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_voltage_max).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.02f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_v).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_voltage_avg).toUpperCase(Locale.ENGLISH));
                    break;
                }
                case 163: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(163, titleTypeface, valueTypeface,
                            getString(R.string.unit_a));
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        snapChartView.addValue(logRecord.samples.get(i).current);
                    }
                    snapChartView.refresh();
                    showChart();

                    tripMaxValueText.setText(String.format("%.02f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_current_max).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.02f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_current_avg).toUpperCase(Locale.ENGLISH));
                    break;
                }
                case 164: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(164, titleTypeface, valueTypeface,
                            getString(R.string.unit_a));
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        // Regen current series: same bounds and amp unit as the current case, but
                        // with the regen max and average titles.
                        snapChartView.addValue(logRecord.samples.get(i).regenCurrent);
                    }
                    snapChartView.refresh();
                    showChart();

                    tripMaxValueText.setText(String.format("%.02f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_current_max_regen).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.02f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_current_avg_regen).toUpperCase(Locale.ENGLISH));
                    break;
                }
                case 165: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(165, titleTypeface, valueTypeface,
                            getString(R.string.unit_w));
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        // Power is computed per sample as current times voltage, e.g. 10 A × 48 V
                        // = 480 W, and its summary is shown with one decimal instead of two.
                        snapChartView.addValue(logRecord.samples.get(i).current * logRecord.samples.get(i).voltage);
                    }
                    snapChartView.refresh();
                    showChart();

                    tripMaxValueText.setText(String.format("%.01f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_watt_max).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.01f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_watt_avg).toUpperCase(Locale.ENGLISH));
                    break;
                }
                case 166: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(166, titleTypeface, valueTypeface,
                            getString(R.string.unit_w));
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        // Regen power uses regenCurrent in place of current, e.g. 3 A × 50 V = 150
                        // W.
                        snapChartView.addValue(logRecord.samples.get(i).regenCurrent * logRecord.samples.get(i).voltage);
                    }
                    snapChartView.refresh();
                    showChart();

                    tripMaxValueText.setText(String.format("%.01f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_watt_max_regen).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.01f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_watt_avg_regen).toUpperCase(Locale.ENGLISH));
                    break;
                }
                case 167: {
                    snapChartView.clearValues();
                    snapChartView.setChartStyle(167, titleTypeface, valueTypeface,
                            getString(R.string.unit_speed_km));
                    for (int i = 1; i < logRecord.samples.size() - 1; i++) {
                        // Speed samples are added as stored, and the unit strings in this case are
                        // the km speed unit.
                        snapChartView.addValue(logRecord.samples.get(i).speed);
                    }
                    snapChartView.refresh();
                    showChart();

                    tripMaxValueText.setText(String.format("%.01f", snapChartView.maxValue));
                    tripMaxUnitText.setText(getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH));
                    tripMaxTitleText.setText(getString(R.string.log_speed_max).toUpperCase(Locale.ENGLISH));
                    tripAvgValueText.setText(String.format("%.01f", snapChartView.average));
                    tripAvgUnitText.setText(getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH));
                    tripAvgTitleText.setText(getString(R.string.log_speed_avg).toUpperCase(Locale.ENGLISH));
                    break;
                }
            }
        }
    };

    /**
     * Appends one row and a divider to infoDetailLayer: the title sits on the left and takes the
     * remaining width, and the value sits in a 160 dp box on the right. A flag > 0 makes the row
     * clickable, tags it with the flag and styles the value as a white-text button. The unit
     * argument sets the value width at 30 dp per unit, e.g. unit 3 at scale 2 gives 180 px.
     * isValue picks valueTypeface over titleTypeface.
     */
    public void addRow(String title, String value, int flag, boolean isValue, int unit, String unitName) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param;
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (55 * scale));
        infoDetailLayer.addView(row, param);
        // The tag is set together with the listener because rowClickListener reads it back as an
        // int.
        if (flag > 0) {
            row.setBackgroundResource(R.drawable.spt_log_btn_style1);
            row.setClickable(true);
            row.setOnClickListener(rowClickListener);
            row.setTag(flag);
        }

        TextView textView = new TextView(this);
        // An empty unitName shows the title alone; otherwise the unit is appended in parentheses,
        // e.g. "MAX (V)". A null unitName would throw here.
        if (unitName.equals(""))
            textView.setText(title);
        else
            textView.setText(title + " (" + unitName + ")");
        textView.setTextSize(6 * scale);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(titleTypeface);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        param.leftMargin = (int) (10 * scale);
        row.addView(textView, param);

        LinearLayout layer = new LinearLayout(this);
        layer.setGravity(Gravity.CENTER);
        param = new LinearLayout.LayoutParams((int) (160 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
        row.addView(layer, param);

        textView = new TextView(this);
        textView.setText(value);
        textView.setTextSize(6 * scale);
        textView.setTextColor(Color.BLACK);

        textView.setGravity(Gravity.CENTER);
        if (isValue)
            textView.setTypeface(valueTypeface);
        else
            textView.setTypeface(titleTypeface);
        // A single line with an end ellipsis keeps long values, such as the upper-cased record
        // name, inside the fixed width.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        param = new LinearLayout.LayoutParams(
                (int) (30 * unit * scale), (int) (40 * scale));
        param.rightMargin = (int) (10 * scale);
        param.topMargin = (int) (10 * scale);
        param.bottomMargin = (int) (10 * scale);
        layer.addView(textView, param);

        // This runs after the text colour was set to black, so clickable rows end up with white
        // text.
        if (flag > 0) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.spt_list_btn_style1);
        }

        // A 1.5 dp divider with 5 dp side margins follows every row; it is added to
        // infoDetailLayer, not to the row itself.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.spt_line_gray));
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.5 * scale));
        param.leftMargin = (int) (5 * scale);
        param.rightMargin = (int) (5 * scale);
        infoDetailLayer.addView(view, param);
    }

    /**
     * Both are vertical slides measured in the panel's own height: show moves from −1 (one full
     * height above) to 0, and hide moves from 0 to −1, each over 500 ms.
     */
    public void initAnimations() {
        showAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(500);

        hideAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        hideAnimation.setDuration(500);
    }

    public void showChart() {
        // Called by every chart case after the chart values and style are set.
        snapChartLayer.startAnimation(showAnimation);
        snapChartLayer.setVisibility(View.VISIBLE);
    }

    public void hideChart() {
        // Used by the close button while the panel is showing.
        snapChartLayer.startAnimation(hideAnimation);
        snapChartLayer.setVisibility(View.GONE);
    }

    /**
     * Builds all detail rows in a fixed order from logRecord and the unit settings in data.config.
     * It adds rows to infoDetailLayer without clearing it, so calling it a second time would
     * append a second set of rows.
     */
    public void showLogDetails() {
        String str = null;
        int n = 0;

        // Width unit 6 and isValue false: the record name uses the title typeface in the widest
        // value box.
        addRow(getString(R.string.log_name).toUpperCase(Locale.ENGLISH),
                logRecord.recordName.toUpperCase(Locale.ENGLISH), 0, false, 6, "");

        // The duration is formatted from sampleCount with the same formatter used for movingCount
        // further down.
        addRow(getString(R.string.log_length).toUpperCase(Locale.ENGLISH),
                ValueFormat.formatDuration(logRecord.sampleCount), 0, true, 4, "");

        // The date and time rows both format logRecord.date, one with formatDate and one with
        // formatTime.
        addRow(getString(R.string.log_date).toUpperCase(Locale.ENGLISH),
                ValueFormat.formatDate(logRecord.date), 0, true, 6, "");

        addRow(getString(R.string.log_time).toUpperCase(Locale.ENGLISH),
                ValueFormat.formatTime(logRecord.date), 0, true, 6, "");

        addRow(getString(R.string.log_voltage_max).toUpperCase(Locale.ENGLISH),
                String.format("%.02f", logRecord.maxVoltage), 0, true, 3,
                getString(R.string.unit_v).toUpperCase(Locale.ENGLISH));

        addRow(getString(R.string.log_voltage_min).toUpperCase(Locale.ENGLISH),
                String.format("%.02f", logRecord.minVoltage2), 0, true, 3,
                getString(R.string.unit_v).toUpperCase(Locale.ENGLISH));

        // Voltage used is the difference of the two stored extremes, e.g. 54.60 − 48.20 = 6.40 V.
        addRow(getString(R.string.log_voltage_used).toUpperCase(Locale.ENGLISH),
                String.format("%.02f", logRecord.maxVoltage - logRecord.minVoltage2), 0, true, 3,
                getString(R.string.unit_v).toUpperCase(Locale.ENGLISH));

        // The reading passes through data.config.temperature, and temperatureCelsius picks the C
        // or F unit label in the addRow call below.
        if (data.config.temperatureCelsius) {
            str = getString(R.string.temperature).toUpperCase(Locale.ENGLISH);
            // The int cast truncates toward zero, e.g. 36.8 becomes 36 and −2.5 becomes −2.
            n = (int) data.config.temperature(logRecord.peakTemperature);
        } else {
            str = getString(R.string.temperature).toUpperCase(Locale.ENGLISH);
            n = (int) data.config.temperature(logRecord.peakTemperature);
        }
        addRow(str, String.format("%d", n), 0, true, 3,
                data.config.temperatureCelsius ? getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH) :
                        getString(R.string.unit_temperature_f).toUpperCase(Locale.ENGLISH));

        // Same pattern for the peak FET temperature.
        if (data.config.temperatureCelsius) {
            str = getString(R.string.fet_temperature).toUpperCase(Locale.ENGLISH);
            n = (int) data.config.temperature(logRecord.peakFetTemperature);
        } else {
            str = getString(R.string.fet_temperature).toUpperCase(Locale.ENGLISH);
            n = (int) data.config.temperature(logRecord.peakFetTemperature);
        }
        addRow(str, String.format("%d", n), 0, true, 3,
                data.config.temperatureCelsius ? getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH) :
                        getString(R.string.unit_temperature_f).toUpperCase(Locale.ENGLISH));

        str = getString(R.string.log_current_max).toUpperCase(Locale.ENGLISH);
        addRow(str, String.format("%.02f", logRecord.maxPosCurrent), 0, true, 3,
                getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));

        // The count guard avoids dividing by zero; with no positive-current samples the average
        // shows 0.00. For example, a sum of 300 over a count of 60 shows 5.00 A.
        if (logRecord.posCurrentCount > 0) {
            str = getString(R.string.log_current_avg).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.02f", logRecord.sumPosCurrent / logRecord.posCurrentCount), 0, true, 3,
                    getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
        } else {
            str = getString(R.string.log_current_avg).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.02f", 0f), 0, true, 3,
                    getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
        }

        str = getString(R.string.log_current_max_regen).toUpperCase(Locale.ENGLISH);
        addRow(str, String.format("%.02f", logRecord.maxNegCurrent), 0, true, 3,
                getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));

        // Same guard for regen current, which divides sumNegCurrent by negCurrentCount.
        if (logRecord.negCurrentCount > 0) {
            str = getString(R.string.log_current_avg_regen).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.02f", logRecord.sumNegCurrent / logRecord.negCurrentCount), 0, true, 3,
                    getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
        } else {
            str = getString(R.string.log_current_avg_regen).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.02f", 0f), 0, true, 3,
                    getString(R.string.unit_a).toUpperCase(Locale.ENGLISH));
        }

        // Capacity divides the summed current by 3600, e.g. a sum of 7200 gives 2.00 Ah; the regen
        // row below treats the negative sum the same way.
        addRow(getString(R.string.log_capacity).toUpperCase(Locale.ENGLISH),
                String.format("%.02f", logRecord.sumPosCurrent / 3600f), 0, true, 3,
                getString(R.string.unit_ah).toUpperCase(Locale.ENGLISH));

        addRow(getString(R.string.log_capacity_regen).toUpperCase(Locale.ENGLISH),
                String.format("%.02f", logRecord.sumNegCurrent / 3600f), 0, true, 3,
                getString(R.string.unit_ah).toUpperCase(Locale.ENGLISH));

        addRow(getString(R.string.log_watt_max).toUpperCase(Locale.ENGLISH),
                String.format("%.01f", logRecord.maxPosPower), 0, true, 3,
                getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));

        // Average power divides by posCurrentCount, the same count used for the current average,
        // so both fall back to zero together.
        if (logRecord.posCurrentCount > 0) {
            str = getString(R.string.log_watt_avg).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.01f", logRecord.sumPosPower / logRecord.posCurrentCount), 0, true, 3,
                    getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
        } else {
            str = getString(R.string.log_watt_avg).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.01f", 0f), 0, true, 3,
                    getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
        }

        // Energy is sumPosPower / 3600, e.g. 1,800,000 gives 500.0 Wh.
        addRow(getString(R.string.log_watt_hour).toUpperCase(Locale.ENGLISH),
                String.format("%.01f", logRecord.sumPosPower / 3600f), 0, true, 3,
                getString(R.string.unit_wh).toUpperCase(Locale.ENGLISH));

        addRow(getString(R.string.log_watt_max_regen).toUpperCase(Locale.ENGLISH),
                String.format("%.01f", logRecord.maxNegPower), 0, true, 3,
                getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));

        // Regen average power shares the negCurrentCount guard used for regen current.
        if (logRecord.negCurrentCount > 0) {
            str = getString(R.string.log_watt_avg_regen).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.01f", logRecord.sumNegPower / logRecord.negCurrentCount), 0, true, 3,
                    getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
        } else {
            str = getString(R.string.log_watt_avg_regen).toUpperCase(Locale.ENGLISH);
            addRow(str, String.format("%.01f", 0f), 0, true, 3,
                    getString(R.string.unit_w).toUpperCase(Locale.ENGLISH));
        }

        addRow(getString(R.string.log_watt_hour_regen).toUpperCase(Locale.ENGLISH),
                String.format("%.01f", logRecord.sumNegPower / 3600f), 0, true, 3,
                getString(R.string.unit_wh).toUpperCase(Locale.ENGLISH));

        // f1 and f2 hold the converted speed and distance values that the rows below display.
        float f1 = 0f, f2 = 0f;
        // The value always goes through data.config.distance; distanceMetric only chooses between
        // the km and mile unit labels.
        if (data.config.distanceMetric) {
            str = getString(R.string.log_speed_max).toUpperCase(Locale.ENGLISH);
            f1 = data.config.distance(logRecord.maxSpeed);
            addRow(str, String.format("%.01f", f1), 0, true, 3,
                    getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH));
        } else {
            str = getString(R.string.log_speed_max).toUpperCase(Locale.ENGLISH);
            f1 = data.config.distance(logRecord.maxSpeed);
            addRow(str, String.format("%.01f", f1), 0, true, 3,
                    getString(R.string.unit_speed_mile).toUpperCase(Locale.ENGLISH));
        }

        // movingCount is the divisor for the average speed, so a zero count skips the division and
        // shows 0 for speed and distance instead.
        if (logRecord.movingCount > 0) {
            if (data.config.distanceMetric) {
                // The float cast keeps the ratio fractional. For example, maxDistance 5000 over
                // movingCount 1800 gives 2.78 × 36 = 100.0 before the unit conversion.
                f1 = data.config.distance((float) logRecord.maxDistance / logRecord.movingCount * 36f);
                addRow(getString(R.string.log_speed_avg).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH));
                // Distance is maxDistance / 100 before the unit conversion, so 5000 shows as
                // 50.00.
                f2 = data.config.distance(logRecord.maxDistance / 100f);
                addRow(getString(R.string.log_distance).toUpperCase(Locale.ENGLISH),
                        String.format("%.02f", f2), 0, true, 3,
                        getString(R.string.unit_distance_km).toUpperCase(Locale.ENGLISH));
            } else {
                f1 = data.config.distance((float) logRecord.maxDistance / logRecord.movingCount * 36f);
                addRow(getString(R.string.log_speed_avg).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_speed_mile).toUpperCase(Locale.ENGLISH));
                f2 = data.config.distance(logRecord.maxDistance / 100f);
                addRow(getString(R.string.log_distance).toUpperCase(Locale.ENGLISH),
                        String.format("%.02f", f2), 0, true, 3,
                        getString(R.string.unit_distance_mile).toUpperCase(Locale.ENGLISH));
            }

            // Trip time formats movingCount, the same count used as the average-speed divisor.
            addRow(getString(R.string.log_trip_time).toUpperCase(Locale.ENGLISH),
                    ValueFormat.formatDuration(logRecord.movingCount), 0, true, 3, "");
        } else {
            // With no moving samples, speed and distance both show 0.0; here distance uses one
            // decimal, while the moving branch uses two.
            if (data.config.distanceMetric) {
                f1 = 0f;
                addRow(getString(R.string.log_speed_avg).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH));
                addRow(getString(R.string.log_distance).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_distance_km).toUpperCase(Locale.ENGLISH));
            } else {
                f1 = 0f;
                addRow(getString(R.string.log_speed_avg).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_speed_mile).toUpperCase(Locale.ENGLISH));
                addRow(getString(R.string.log_distance).toUpperCase(Locale.ENGLISH),
                        String.format("%.01f", f1), 0, true, 3,
                        getString(R.string.unit_distance_mile).toUpperCase(Locale.ENGLISH));
            }

            // movingCount is zero or negative in this branch, and it is still passed to
            // formatDuration.
            addRow(getString(R.string.log_trip_time).toUpperCase(Locale.ENGLISH),
                    ValueFormat.formatDuration(logRecord.movingCount), 0, true, 3, "");
        }
    }

    /**
     * Binds the layout's views, sets the page title and button appearance, and hides the chart
     * panel. It must run after setContentView, because every findViewById here looks in that
     * layout.
     */
    private void initViews(){
        setPageTitle(getString(R.string.record_detail).toUpperCase(Locale.ENGLISH));

        // scale must be set before any addRow call; onCreate ensures this by calling initViews
        // before showLogDetails.
        scale = app.config.density;

        chartButton = (SPTImgButton) findViewById(R.id.imgBtnChart);
        exportButton = (SPTImgButton) findViewById(R.id.imgBtnExport);
        infoDetailLayer = (LinearLayout) findViewById(R.id.layerInfoDetail);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_view);
        String string = getString(R.string.chart).toUpperCase(Locale.ENGLISH);
        int iconSize = 0;
        // Both buttons get an icon bitmap, an upper-cased label, the title typeface, text size 12
        // and an icon size of 0.
        chartButton.setAppearance(bitmap, string, titleTypeface, 12f, iconSize);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_export_csv);
        string = getString(R.string.export_csv).toUpperCase(Locale.ENGLISH);
        iconSize = 0;
        exportButton.setAppearance(bitmap, string, titleTypeface, 12f, iconSize);

        snapChartLayer = (LinearLayout) findViewById(R.id.layerSnapChart);
        // Starting hidden means the first press of the close button finishes the page.
        snapChartLayer.setVisibility(View.GONE);
        // The animations exist before any row click can reach showChart or hideChart.
        initAnimations();
        snapChartView = (SPTSnapChartView) findViewById(R.id.selfSnapChartView);
        tripMaxValueText = (TextView) findViewById(R.id.textTripMaxValue);
        tripMaxUnitText = (TextView) findViewById(R.id.textTripMaxUnit);
        tripMaxTitleText = (TextView) findViewById(R.id.textTripMaxTitle);
        tripAvgValueText = (TextView) findViewById(R.id.textTripAvgValue);
        tripAvgUnitText = (TextView) findViewById(R.id.textTripAvgUnit);
        tripAvgTitleText = (TextView) findViewById(R.id.textTripAvgTitle);

        // Values use valueTypeface while units and titles use titleTypeface, matching addRow.
        tripMaxValueText.setTypeface(valueTypeface);
        tripMaxUnitText.setTypeface(titleTypeface);
        tripMaxTitleText.setTypeface(titleTypeface);
        tripAvgValueText.setTypeface(valueTypeface);
        tripAvgUnitText.setTypeface(titleTypeface);
        tripAvgTitleText.setTypeface(titleTypeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: first the layout, then the views and scale, then the record and its
        // samples, and last the rows that read both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_info_detail_display);

        initViews();
        // Hands this handler to the base page; the field initializer has already run, so the
        // handler is not null at this point.
        super.handler = handler;
        activity = this;
        // logRecord comes from the shared selection; if nothing was selected, the next call would
        // throw a NullPointerException.
        logRecord = data.selectedRecord;
        // Samples are loaded before any chart case reads logRecord.samples.
        logRecord.loadSamples();
        showLogDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickBtnChart(View view) {
        // Opens the separate chart page through the base page's openActivity.
        openActivity(LogChartDisplay.class);
    }

    public void onClickBtnSave(View view) {

    }

    public void onClickBtnExport(View view) {
        // A timed dialog with request code 65280 opens first, and taskListener reacts to choices
        // made on that code.
        dialogManager.showTimed(65280, getString(R.string.exporting_to_csv), taskListener, 0);
        // The listener is set before exportXls starts, so the progress callback reaches
        // exportListener.
        logRecord.listener = exportListener;
        logRecord.exportXls();
    }

    @Override
    public void onClickPageBtnClose(View view) {
        // While the chart is showing, the first press only hides it; super.onClickPageBtnClose
        // runs in both cases.
        if (snapChartLayer.getVisibility() == View.GONE)
            finish();
        else
            hideChart();
        super.onClickPageBtnClose(view);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Clears logRecord.listener as its first step, so it handles one result per export. A result
     * of 0 posts handler message 61440 to do the mailing; any other result dismisses the timed
     * dialog and shows an error message with request code 65281.
     */
    Record.ProgressListener exportListener = new Record.ProgressListener() {
        @Override
        public void onProgress(int result) {
            logRecord.listener = null;
            if (result == 0) {
                // The delay is in milliseconds, so the mail step starts 1.5 s later on the
                // handler's thread.
                handler.sendEmptyMessageDelayed(61440, 1500);
            } else {
                dialogManager.dismiss();
                dialogManager.showMessage(65281, getString(R.string.exporting_to_csv_error),
                        "", taskListener);
            }
        }
    };

    ChoiceDialog2.ChoiceListener taskListener = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int id, ChoiceDialog2 dialog) {
        }

        @Override
        public void onChoice(int index, int requestCode, ChoiceDialog2 dialog) {
            // Only request code 65280 is handled: choice index 0 clears logRecord.listener, so
            // exportListener is no longer registered on the record. Other codes, including 65281
            // from the error message, lead to no action.
            switch (requestCode) {
                case 65280: {
                    switch (index) {
                        case 0: {
                            logRecord.listener = null;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * activity, so messages are handled on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 801: {
                    break;
                }
                case 61440: {
                    // Export finished: send the exported file by e-mail
                    FeedbackEmail feedbackEmail = new FeedbackEmail(activity);
                    feedbackEmail.subject = "Example Device Log Export " + logRecord.recordName;
                    feedbackEmail.body = "";
                    feedbackEmail.attachment = new File(logRecord.exportPath);
                    feedbackEmail.send();
                    // The timed export dialog is dismissed only after send() has been called.
                    dialogManager.dismiss();
                    break;
                }
            }
        }
    };
}
