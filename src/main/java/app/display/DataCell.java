/*
 * Turns one selector number into a labelled, formatted reading from a DeviceState, for display in
 * a single slot. setIndex takes the remainder of the index by 49 and fills title and unit from
 * string resources, and updateValue uses the same remainder to format the matching DeviceState
 * reading into value, then pushes it to valueView when one is attached. Both switches share one
 * numbering, so case n in each must describe the same reading, and adding a field means extending
 * both and the divisor 49. The constructor calls setIndex, so labels exist before the first
 * update, and each new DeviceState needs its own updateValue call.
 */
package app.display;

import android.content.Context;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import java.util.Locale;

import app.register.DeviceState;
import app.util.ValueFormat;

/**
 * Fields are public and callers may change them directly, but assigning index without calling
 * setIndex leaves title and unit describing the old field while updateValue already follows the
 * new one.
 */
public class DataCell {
    /**
     * setIndex reads its label strings through this context, and it does so for every remainder
     * from 0 to 48, so it must be set before setIndex runs.
     */
    public Context context;
    /**
     * Only the remainder by 49 chooses the field, so 50 behaves like 1 and 98 like 0; a negative
     * index gives a negative remainder under Java's % and lands in the default cases.
     */
    public int index = 0;
    public int kind = 0;
    public String title = "";
    public String unit = "";
    public String defaultValue = "00.00";
    /**
     * Holds the last text built by updateValue and stays empty until the first call; it keeps its
     * text when valueView is null, so it can still be read.
     */
    public String value = "";
    public String subtitle = "";
    public int count = 0;
    public float factor = 0.0F;
    /**
     * Optional target for the formatted text; with null, updateValue still refreshes value but
     * touches no view.
     */
    public TextView valueView = null;

    /**
     * context is assigned before setIndex because setIndex looks up its strings through it; kind
     * is simply stored.
     */
    public DataCell(Context context, int index, int kind) {
        this.context = context;
        this.kind = kind;
        setIndex(index);
    }

    /**
     * dsp must be non-null for any remainder from 0 to 48. String.format without a Locale uses the
     * device's default locale, so the decimal separator follows it, e.g. 12.5 with "%.02f" gives
     * "12.50" or "12,50" depending on the locale.
     */
    public void updateValue(DeviceState dsp) {
        // The index selects one of 49 fields and wraps around
        switch (index % 49) {
            case 0:
                value = String.format("%.02f", dsp.voltage);
                break;
            case 1:
                value = String.format("%.02f", dsp.voltageMin);
                break;
            case 2:
                value = String.format("%.02f", dsp.voltageMax);
                break;
            case 3:
                value = String.format("%.02f", dsp.voltageUsed);
                break;
            case 4:
                value = String.format("%.02f", dsp.current);
                break;
            case 5:
                value = String.format("%.02f", dsp.dischargeCurrentPeak);
                break;
            case 6:
                value = String.format("%.02f", dsp.dischargeAvgCurrent);
                break;
            case 7:
                value = String.format("%.02f", dsp.chargeCurrent);
                break;
            case 8:
                value = String.format("%.02f", dsp.chargeCurrentPeak);
                break;
            case 9:
                value = String.format("%.02f", dsp.chargeAvgCurrent);
                break;
            case 10:
                // Amp-hours above 1 get one decimal and the rest two, so 3.456 gives "3.5", 0.456
                // gives "0.46", and exactly 1.0 takes the two-decimal branch and gives "1.00";
                // case 11 follows the same rule.
                value = dsp.dischargeAmpHours > 1.0f ? String.format("%.01f", dsp.dischargeAmpHours) : String.format("%.02f", dsp.dischargeAmpHours);
                break;
            case 11:
                value = dsp.chargeAmpHours > 1.0f ? String.format("%.01f", dsp.chargeAmpHours) : String.format("%.02f", dsp.chargeAmpHours);
                break;
            case 12:
                value = String.format("%.01f", dsp.dischargePower);
                break;
            case 13:
                value = String.format("%.01f", dsp.wattMax);
                break;
            case 14:
                value = String.format("%.01f", dsp.dischargeAvgPower);
                break;
            case 15:
                value = String.format("%.01f", dsp.dischargeWattHours);
                break;
            case 16:
                value = String.format("%.01f", dsp.chargePower);
                break;
            case 17:
                value = String.format("%.01f", dsp.wattMaxRegen);
                break;
            case 18:
                value = String.format("%.01f", dsp.chargeAvgPower);
                break;
            case 19:
                value = String.format("%.01f", dsp.chargeWattHours);
                break;
            case 20:
                // Speeds in cases 20 to 22 pass through dsp.config.distance before formatting, so
                // the shown number is whatever that conversion returns, not the raw reading.
                value = String.format("%.01f", dsp.config.distance(dsp.speed));
                break;
            case 21:
                value = String.format("%.01f", dsp.config.distance(dsp.speedMax));
                break;
            case 22:
                value = String.format("%.01f", dsp.config.distance(dsp.speedAvg));
                break;
            case 23:
                // Distance uses the same conversion as the speeds but keeps two decimals instead
                // of one.
                value = String.format("%.02f", dsp.config.distance(dsp.distance));
                break;
            case 24:
                // Trip time is formatted by ValueFormat.formatDuration; setIndex gives this field
                // an empty unit.
                value = ValueFormat.formatDuration(dsp.tripTime);
                break;
            case 25:
                // Temperatures in cases 25 to 28 go through dsp.config.temperature and are then
                // cast to int, which truncates toward zero: 36.9 shows "36" and -2.7 shows "-2".
                value = String.format("%d", (int) dsp.config.temperature(dsp.temperature));
                break;
            case 26:
                value = String.format("%d", (int) dsp.config.temperature(dsp.temperatureMax));
                break;
            case 27:
                value = String.format("%d", (int) dsp.config.temperature(dsp.obTemperature));
                break;
            case 28:
                value = String.format("%d", (int) dsp.config.temperature(dsp.obTemperatureMax));
                break;
            case 29:
                value = String.format("%.02f", dsp.cellMax);
                break;
            case 30:
                value = String.format("%.02f", dsp.cellMin);
                break;
            case 31:
                value = String.format("%.02f", dsp.cellDelta);
                break;
            case 32:
                value = String.format("%.02f", dsp.cellDeltaEst);
                break;
            case 33:
                value = String.format("%.02f", dsp.cellAvg);
                break;
            case 34:
                // Cases 34 to 48 read cellValues[0] through cellValues[14], i.e. case 34 + k reads
                // element k, so the array needs more than k entries when that case is selected or
                // an ArrayIndexOutOfBoundsException is thrown.
                value = String.format("%.02f", dsp.cellValues[0]);
                break;
            case 35:
                value = String.format("%.02f", dsp.cellValues[1]);
                break;
            case 36:
                value = String.format("%.02f", dsp.cellValues[2]);
                break;
            case 37:
                value = String.format("%.02f", dsp.cellValues[3]);
                break;
            case 38:
                value = String.format("%.02f", dsp.cellValues[4]);
                break;
            case 39:
                value = String.format("%.02f", dsp.cellValues[5]);
                break;
            case 40:
                value = String.format("%.02f", dsp.cellValues[6]);
                break;
            case 41:
                value = String.format("%.02f", dsp.cellValues[7]);
                break;
            case 42:
                value = String.format("%.02f", dsp.cellValues[8]);
                break;
            case 43:
                value = String.format("%.02f", dsp.cellValues[9]);
                break;
            case 44:
                value = String.format("%.02f", dsp.cellValues[10]);
                break;
            case 45:
                value = String.format("%.02f", dsp.cellValues[11]);
                break;
            case 46:
                value = String.format("%.02f", dsp.cellValues[12]);
                break;
            case 47:
                value = String.format("%.02f", dsp.cellValues[13]);
                break;
            case 48:
                value = String.format("%.02f", dsp.cellValues[14]);
                break;
            // Reached only for negative remainders, since a non-negative index always gives 0 to
            // 48; for index -3 the remainder is -3 and value becomes zero with one decimal, e.g.
            // "0.0".
            default:
                value = String.format("%.01f", 0.0f);
                break;
        }
        // The view is updated only when one is attached; value has already been stored either way.
        TextView textView = valueView;
        if (textView != null) {
            textView.setText(value);
        }
    }

    /**
     * Stores the raw index and refreshes only the labels, leaving value and the view as they were,
     * so call updateValue afterwards for the shown number to match the new field. Labels are
     * uppercased with Locale.ENGLISH so the case mapping does not follow the device locale, where
     * for example Turkish rules would change how "i" is uppercased.
     */
    public void setIndex(int index) {
        this.index = index;
        // Uses the same remainder by 49 as updateValue; each case returns right after setting both
        // labels, so exactly one pair is written per call.
        switch (index % 49) {
            case 0:
                title = context.getString(R.string.grid_field_voltage).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 1:
                title = context.getString(R.string.grid_field_voltage_min).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 2:
                title = context.getString(R.string.grid_field_voltage_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 3:
                title = context.getString(R.string.grid_field_voltage_used).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 4:
                title = context.getString(R.string.grid_field_current).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 5:
                title = context.getString(R.string.grid_field_current_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 6:
                title = context.getString(R.string.grid_field_current_avg).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 7:
                title = context.getString(R.string.grid_field_current_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 8:
                title = context.getString(R.string.grid_field_current_max_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 9:
                title = context.getString(R.string.grid_field_current_avg_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_a).toUpperCase(Locale.ENGLISH);
                return;
            case 10:
                title = context.getString(R.string.grid_field_capacity).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_ah).toUpperCase(Locale.ENGLISH);
                return;
            case 11:
                title = context.getString(R.string.grid_field_capacity_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_ah).toUpperCase(Locale.ENGLISH);
                return;
            case 12:
                title = context.getString(R.string.grid_field_watt).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 13:
                title = context.getString(R.string.grid_field_watt_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 14:
                title = context.getString(R.string.grid_field_watt_avg).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 15:
                title = context.getString(R.string.grid_field_watt_hour).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_wh).toUpperCase(Locale.ENGLISH);
                return;
            case 16:
                title = context.getString(R.string.grid_field_watt_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 17:
                title = context.getString(R.string.grid_field_watt_max_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 18:
                title = context.getString(R.string.grid_field_watt_avg_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_w).toUpperCase(Locale.ENGLISH);
                return;
            case 19:
                title = context.getString(R.string.grid_field_watt_hour_regen).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_wh).toUpperCase(Locale.ENGLISH);
                return;
            case 20:
                title = context.getString(R.string.grid_field_speed).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH);
                return;
            case 21:
                title = context.getString(R.string.grid_field_speed_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH);
                return;
            case 22:
                title = context.getString(R.string.grid_field_speed_avg).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_speed_km).toUpperCase(Locale.ENGLISH);
                return;
            case 23:
                title = context.getString(R.string.grid_field_distance).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_distance_km).toUpperCase(Locale.ENGLISH);
                return;
            case 24:
                title = context.getString(R.string.grid_field_trip_time).toUpperCase(Locale.ENGLISH);
                // The unit is cleared so that a unit left from a previously selected field does
                // not stay next to the trip time.
                unit = "";
                return;
            case 25:
                title = context.getString(R.string.grid_field_temperature).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH);
                return;
            case 26:
                title = context.getString(R.string.grid_field_temperature_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH);
                return;
            case 27:
                title = context.getString(R.string.grid_field_OB_temperature).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH);
                return;
            case 28:
                title = context.getString(R.string.grid_field_OB_temperature_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH);
                return;
            case 29:
                title = context.getString(R.string.grid_field_cell_max).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 30:
                title = context.getString(R.string.grid_field_cell_min).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 31:
                title = context.getString(R.string.grid_field_cell_delta).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 32:
                title = context.getString(R.string.grid_field_cell_deltaest).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 33:
                title = context.getString(R.string.grid_field_cell_avg).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 34:
                // Cell titles append a 1-based number equal to the case minus 33, which is the
                // array element read in updateValue plus one: case 34 reads cellValues[0] and gets
                // title "<cell label> 1", and case 48 reads cellValues[14] and gets "<cell label>
                // 15". The number is formatted before uppercasing, so only the label text is
                // affected by toUpperCase.
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 1).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 35:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 2).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 36:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 3).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 37:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 4).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 38:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 5).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 39:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 6).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 40:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 7).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 41:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 8).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 42:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 9).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 43:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 10).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 44:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 11).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 45:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 12).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 46:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 13).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 47:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 14).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            case 48:
                title = String.format("%s %d", context.getString(R.string.grid_field_cell_value), 15).toUpperCase(Locale.ENGLISH);
                unit = context.getString(R.string.unit_v).toUpperCase(Locale.ENGLISH);
                return;
            // Negative remainders clear both labels, matching the zero that updateValue shows for
            // them, and no string resource is read on this path.
            default:
                title = "";
                unit = "";
                break;
        }
    }
}
