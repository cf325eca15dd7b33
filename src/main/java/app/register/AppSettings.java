/*
 * Holds the app's user settings as public fields with defaults, reads them from the
 * SharedPreferences file named by prefsName and writes them back. The constructor loads two
 * typefaces from assets, reads the display density and a localized default Bluetooth name, then
 * calls load(), so those values exist before stored ones replace them. load() and save() use the
 * same key for each persisted field, and load() also rebuilds cellGrid from the stored data-field
 * configuration and hands it both typefaces. Callers change fields directly and call save() to
 * persist them.
 */
package app.register;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import app.display.CellGridModel;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;

public class AppSettings {
    /**
     * Replaced by a new model on each load(); its configuration is persisted only through
     * dataFieldConfig.
     */
    public CellGridModel cellGrid = null;
    public int cellTitleFontSize = 20;
    public int cellValueFontSize = 38;
    public int chartTimeSelect = 1;
    public boolean chgBeeper;
    /**
     * save() writes this string, not cellGrid.getConfig(), so a change made on cellGrid is stored
     * only once this field is updated to match.
     */
    public String dataFieldConfig = "";
    /**
     * Set from the display metrics in the constructor; load() and save() never touch it.
     */
    public float density = 1.0f;
    public float homeCellHigh = 4.2f;
    public float homeCellLow = 3.6f;
    public float homeCellMax = 4.5f;
    public float homeCellMin = 0.0f;
    public float homeTopBarHigh = 50.0f;
    public float homeTopBarLow = 45.0f;
    public float homeTopBarMax = 55.0f;
    public float homeTopBarMin = 40.0f;
    /**
     * The default has every character set to '1'.
     */
    public String logChartVisibleItems = "1111111111111111111111111111111111111111";
    public int midCryViewType = 0;
    public float midCryTemperatureHigh = 70.0f;
    public float midCryTemperatureMax = 99.0f;
    public float midCryTemperatureMin = 0.0f;
    public float midCryVoltageHigh = 45.0f;
    public float midCryVoltageMax = 63.0f;
    public float midCryVoltageMin = 0.0f;
    /**
     * Name of the SharedPreferences file used by both load() and save(); the constructor sets it
     * before calling load().
     */
    public String prefsName;

    /**
     * Stored as an int; load() gives 0 when the key is missing.
     */
    public int smsPhoneNumber;

    public int smsPassCode;
    AppClass app;
    public Typeface dosisTypeface = null;
    public boolean autoConnectBT = false;
    public int autoReconnectTimeCount = 10;
    public boolean unitSpeed = true;
    public boolean unitTemperature = true;
    public Typeface rulerTypeface = null;
    public boolean smsEnable = false;
    public int uiStyleType = 0;
    public String btAddress = "";
    /**
     * The constructor overwrites this with the localized unknown-name string before load() uses
     * btName as the default for strBTName.
     */
    public String btName = "Neptune-15";
    public float midCrySpeedHigh = 25.0f;
    public float midCrySpeedMax = 35.0f;
    public float midCrySpeedMin = 0.0f;
    public float midCryCurrentFHigh = 40.0f;
    public float midCryCurrentFMax = 60.0f;
    public float midCryCurrentFMin = 0.0f;
    public float midCryCurrentRHigh = 10.0f;
    public float midCryCurrentRMax = 20.0f;
    public float midCryCurrentRMin = 0.0f;
    public float midCryWattFHigh = 2500.0f;
    public float midCryWattFMax = 3500.0f;
    public float midCryWattFMin = 0.0f;
    public float midCryWattRHigh = 700.0f;
    public float midCryWattRMax = 1300.0f;
    public float midCryWattRMin = 0.0f;

    public AppSettings(AppClass app) {
        this.prefsName = "brarevio_neptune_config";
        this.chgBeeper = false;
        this.app = app;
        // The typefaces must exist before load() runs, because load() assigns them to cellGrid;
        // they are never written to preferences.
        this.dosisTypeface = Typeface.createFromAsset(this.app.getAssets(), "fonts/Dosis-SemiBold.ttf");
        this.rulerTypeface = Typeface.createFromAsset(this.app.getAssets(), "fonts/Ruler-Bold.ttf");
        this.density = this.app.getResources().getDisplayMetrics().density;
        this.btName = this.app.getString(R.string.str_unknow);
        // Runs last, after prefsName, the typefaces and the btName default are in place.
        load();
    }

    public void load() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = app.getSharedPreferences(prefsName, 0);
        // These first seven reads use literal defaults equal to the field initializers, so on a
        // repeat load() a missing key resets the field to that default even if it was changed in
        // memory.
        autoConnectBT = sp.getBoolean("boolAutoConnectBT", false);
        autoReconnectTimeCount = sp.getInt("intAutoReconnectBTTimeCount", 10);
        unitSpeed = sp.getBoolean("boolUnitSpeed", true);
        unitTemperature = sp.getBoolean("boolUnitTemperature", true);
        smsEnable = sp.getBoolean("boolSMSEnable", false);

        smsPhoneNumber = sp.getInt("intSMSPhoneNumber", 0);
        smsPassCode = sp.getInt("intSMSPassCode", 0);

        // From here each read passes the field's current value as its default, so a missing key
        // leaves the field as it already is.
        uiStyleType = sp.getInt("intUIStyleType", uiStyleType);
        btAddress = sp.getString("strBTAddress", btAddress);
        btName = sp.getString("strBTName", btName);
        homeTopBarMax = sp.getFloat("floatHomeTopBarMax", homeTopBarMax);
        // Several keys end in "Hig" rather than "High"; save() uses the same spelling, and
        // changing it on one side only would make stored values unreadable.
        homeTopBarHigh = sp.getFloat("floatHomeTopBarHig", homeTopBarHigh);
        homeTopBarLow = sp.getFloat("floatHomeTopBarLow", homeTopBarLow);
        homeTopBarMin = sp.getFloat("floatHomeTopBarMin", homeTopBarMin);
        homeCellMin = sp.getFloat("floatHomeCellMin", homeCellMin);
        homeCellLow = sp.getFloat("floatHomeCellLow", homeCellLow);
        homeCellHigh = sp.getFloat("floatHomeCellHig", homeCellHigh);
        homeCellMax = sp.getFloat("floatHomeCellMax", homeCellMax);
        midCryViewType = sp.getInt("intHomeMidCryViewType", midCryViewType);
        midCrySpeedMax = sp.getFloat("floatHomeMidCrySpeedMax", midCrySpeedMax);
        midCrySpeedHigh = sp.getFloat("floatHomeMidCrySpeedHig", midCrySpeedHigh);
        midCrySpeedMin = sp.getFloat("floatHomeMidCrySpeedMin", midCrySpeedMin);
        midCryVoltageMax = sp.getFloat("floatHomeMidCryVoltageMax", midCryVoltageMax);
        midCryVoltageHigh = sp.getFloat("floatHomeMidCryVoltageHig", midCryVoltageHigh);
        midCryVoltageMin = sp.getFloat("floatHomeMidCryVoltageMin", midCryVoltageMin);
        midCryCurrentFMax = sp.getFloat("floatHomeMidCryCurrentFMax", midCryCurrentFMax);
        midCryCurrentFHigh = sp.getFloat("floatHomeMidCryCurrentFHig", midCryCurrentFHigh);
        midCryCurrentFMin = sp.getFloat("floatHomeMidCryCurrentFMin", midCryCurrentFMin);
        midCryCurrentRMax = sp.getFloat("floatHomeMidCryCurrentRMax", midCryCurrentRMax);
        midCryCurrentRHigh = sp.getFloat("floatHomeMidCryCurrentRHig", midCryCurrentRHigh);
        midCryCurrentRMin = sp.getFloat("floatHomeMidCryCurrentRMin", midCryCurrentRMin);
        midCryWattFMax = sp.getFloat("floatHomeMidCryWattFMax", midCryWattFMax);
        midCryWattFHigh = sp.getFloat("floatHomeMidCryWattFHig", midCryWattFHigh);
        midCryWattFMin = sp.getFloat("floatHomeMidCryWattFMin", midCryWattFMin);
        midCryWattRMax = sp.getFloat("floatHomeMidCryWattRMax", midCryWattRMax);
        midCryWattRHigh = sp.getFloat("floatHomeMidCryWattRHig", midCryWattRHigh);
        midCryWattRMin = sp.getFloat("floatHomeMidCryWattRMin", midCryWattRMin);
        midCryTemperatureMax = sp.getFloat("floatHomeMidCryTemperatureMax", midCryTemperatureMax);
        midCryTemperatureHigh = sp.getFloat("floatHomeMidCryTemperatureHig", midCryTemperatureHigh);
        midCryTemperatureMin = sp.getFloat("floatHomeMidCryTemperatureMin", midCryTemperatureMin);
        // On first run the key is absent, so dataFieldConfig takes the fresh model's own
        // getConfig() value, which setConfig() then applies back to the model.
        cellGrid = new CellGridModel(app, "");
        dataFieldConfig = sp.getString("strDataFieldConfig", cellGrid.getConfig());
        cellGrid.setConfig(dataFieldConfig);
        // The typefaces are assigned after setConfig(), on the model created just above.
        cellGrid.valueTypeface = rulerTypeface;
        cellGrid.titleTypeface = dosisTypeface;
        cellTitleFontSize = sp.getInt("intCellInfoViewFontSizeOfTitle", cellTitleFontSize);
        cellValueFontSize = sp.getInt("intCellInfoViewFontSizeOfValue", cellValueFontSize);
        logChartVisibleItems = sp.getString("strLogChartItemVisableOP", logChartVisibleItems);
        chgBeeper = sp.getBoolean("boolCHGBeeper", chgBeeper);
        chartTimeSelect = sp.getInt("intChartTimeSelect", chartTimeSelect);
    }

    /**
     * Writes every persisted field through one editor so they are committed together; density,
     * prefsName, the typefaces and cellGrid are not written.
     */
    public void save() {
        SharedPreferences sp = app.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("boolAutoConnectBT", autoConnectBT);
        ed.putInt("intAutoReconnectBTTimeCount", autoReconnectTimeCount);
        ed.putBoolean("boolUnitSpeed", unitSpeed);
        ed.putBoolean("boolUnitTemperature", unitTemperature);
        ed.putBoolean("boolSMSEnable", smsEnable);
        ed.putInt("intSMSPhoneNumber", smsPhoneNumber);
        ed.putInt("intSMSPassCode", smsPassCode);
        ed.putInt("intUIStyleType", uiStyleType);
        ed.putString("strBTAddress", btAddress);
        ed.putString("strBTName", btName);
        ed.putFloat("floatHomeTopBarMax", homeTopBarMax);
        ed.putFloat("floatHomeTopBarHig", homeTopBarHigh);
        ed.putFloat("floatHomeTopBarLow", homeTopBarLow);
        ed.putFloat("floatHomeTopBarMin", homeTopBarMin);
        ed.putFloat("floatHomeCellMin", homeCellMin);
        ed.putFloat("floatHomeCellLow", homeCellLow);
        ed.putFloat("floatHomeCellHig", homeCellHigh);
        ed.putFloat("floatHomeCellMax", homeCellMax);
        ed.putInt("intHomeMidCryViewType", midCryViewType);
        ed.putFloat("floatHomeMidCrySpeedMax", midCrySpeedMax);
        ed.putFloat("floatHomeMidCrySpeedHig", midCrySpeedHigh);
        ed.putFloat("floatHomeMidCrySpeedMin", midCrySpeedMin);
        ed.putFloat("floatHomeMidCryVoltageMax", midCryVoltageMax);
        ed.putFloat("floatHomeMidCryVoltageHig", midCryVoltageHigh);
        ed.putFloat("floatHomeMidCryVoltageMin", midCryVoltageMin);
        ed.putFloat("floatHomeMidCryCurrentFMax", midCryCurrentFMax);
        ed.putFloat("floatHomeMidCryCurrentFHig", midCryCurrentFHigh);
        ed.putFloat("floatHomeMidCryCurrentFMin", midCryCurrentFMin);
        ed.putFloat("floatHomeMidCryCurrentRMax", midCryCurrentRMax);
        ed.putFloat("floatHomeMidCryCurrentRHig", midCryCurrentRHigh);
        ed.putFloat("floatHomeMidCryCurrentRMin", midCryCurrentRMin);
        ed.putFloat("floatHomeMidCryWattFMax", midCryWattFMax);
        ed.putFloat("floatHomeMidCryWattFHig", midCryWattFHigh);
        ed.putFloat("floatHomeMidCryWattFMin", midCryWattFMin);
        ed.putFloat("floatHomeMidCryWattRMax", midCryWattRMax);
        ed.putFloat("floatHomeMidCryWattRHig", midCryWattRHigh);
        ed.putFloat("floatHomeMidCryWattRMin", midCryWattRMin);
        ed.putFloat("floatHomeMidCryTemperatureMax", midCryTemperatureMax);
        ed.putFloat("floatHomeMidCryTemperatureHig", midCryTemperatureHigh);
        ed.putFloat("floatHomeMidCryTemperatureMin", midCryTemperatureMin);
        ed.putString("strDataFieldConfig", dataFieldConfig);
        ed.putInt("intCellInfoViewFontSizeOfTitle", cellTitleFontSize);
        ed.putInt("intCellInfoViewFontSizeOfValue", cellValueFontSize);
        ed.putString("strLogChartItemVisableOP", logChartVisibleItems);
        ed.putBoolean("boolCHGBeeper", chgBeeper);
        ed.putInt("intChartTimeSelect", chartTimeSelect);
        // commit() writes synchronously on the calling thread before returning.
        ed.commit();
    }
}
