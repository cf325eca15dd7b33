/*
 * Shows the system settings page: three two-state switches for distance unit, temperature unit and
 * charger beeper, plus the name of the paired device. initViews binds the views once in onCreate
 * and gives each switch its starting state from app.config with two upper-cased labels.
 * refreshSettings runs on every onResume and reloads those states and the device name. Switch
 * states go back to app.config only through saveSwitchSettings, which the finish override calls,
 * so any close path that goes through finish keeps the user's choices.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTSwitchButton;

import java.util.Locale;

import app.dialog.DigitEntryDialog;
import app.page.BasePageActivity;

public class SettingSystemDisplay extends BasePageActivity {

    TextView textUnitForDistance = null;
    TextView textUnitForTemperature = null;
    TextView textChgBeeper = null;

    SPTSwitchButton switchUnitForDistance = null;
    SPTSwitchButton switchUnitForTemperature = null;
    SPTSwitchButton switchChgBeeper = null;

    TextView textDevicePair = null;
    TextView textDevicePairName = null;

    ////////////////////////////////////////////////////////////////////////////

    private void resetDisplayState() {
    }

    private void initViews() {

        // Upper-casing with Locale.ENGLISH gives the same title on every device language, since
        // some default locales map letters such as 'i' differently.
        setPageTitle(getString(R.string.option_system_setup).toUpperCase(Locale.ENGLISH));

        textUnitForDistance = (TextView) findViewById(R.id.textUnitForDistance);
        switchUnitForDistance = (SPTSwitchButton) findViewById(R.id.switchBtnUnitForDistance);

        textUnitForTemperature = (TextView) findViewById(R.id.textUnitForTemperature);
        switchUnitForTemperature = (SPTSwitchButton) findViewById(R.id.switchBtnUnitForTemperature);

        textChgBeeper = (TextView) findViewById(R.id.textCHGBeeper);
        switchChgBeeper = (SPTSwitchButton) findViewById(R.id.switchBtnCHGBeeper);

        textDevicePair = (TextView) findViewById(R.id.textDevicePair);
        textDevicePairName = (TextView) findViewById(R.id.textDevicePairName);

        textUnitForDistance.setTypeface(titleTypeface);
        textUnitForTemperature.setTypeface(titleTypeface);
        textChgBeeper.setTypeface(titleTypeface);

        textDevicePair.setTypeface(titleTypeface);
        textDevicePairName.setTypeface(titleTypeface);

        // The first argument is the stored boolean and the next two are the labels for the two
        // positions; saveSwitchSettings writes checked back into the same config field, so each
        // switch round-trips one boolean.
        switchUnitForDistance.setLabels(app.config.unitSpeed,
                getString(R.string.unit_speed_kmh).toUpperCase(Locale.ENGLISH),
                getString(R.string.unit_speed_mileh).toUpperCase(Locale.ENGLISH),
                titleTypeface
        );

        switchUnitForTemperature.setLabels(app.config.unitTemperature,
                getString(R.string.unit_temperature_c).toUpperCase(Locale.ENGLISH),
                getString(R.string.unit_temperature_f).toUpperCase(Locale.ENGLISH),
                titleTypeface
        );

        switchChgBeeper.setLabels(app.config.chgBeeper,
                getString(R.string.str_on).toUpperCase(Locale.ENGLISH),
                getString(R.string.str_off).toUpperCase(Locale.ENGLISH),
                titleTypeface
        );
    }

    public void saveSwitchSettings() {

        // Copies each switch's checked field straight into app.config; until this runs, a switch
        // change exists only on screen.
        app.config.unitSpeed = switchUnitForDistance.checked;
        app.config.unitTemperature = switchUnitForTemperature.checked;
        app.config.chgBeeper = switchChgBeeper.checked;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void requestSmsPassCode() {
    }

    ////////////////////////////////////////////////////////////////////////////

    SPTSwitchButton.OnSwitchChangeListener switchListener = new SPTSwitchButton.OnSwitchChangeListener() {

        @Override
        public void onSwitched(SPTSwitchButton button) {
        }
    };

    DigitEntryDialog.ResultListener dialogListener = new DigitEntryDialog.ResultListener() {

        @Override
        public void onResult(int resultCode, String result, DigitEntryDialog dialog) {
        }
    };

    ////////////////////////////////////////////////////////////////////////////

    public void smsSendMessage(View v) {
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClickPageBtnOption(View v) {

        super.onClickPageBtnOption(v);
    }

    @Override
    public void onClickPageBtnClose(View v) {

        // finish runs first so the overridden finish saves the switches before the base class
        // handles the close button.
        finish();
        super.onClickPageBtnClose(v);
    }

    @Override
    public void finish() {

        // Saving before super.finish means any path that finishes this page, including the close
        // button, stores the switch states.
        saveSwitchSettings();
        super.finish();
    }

    public void onClickBtnDevicePaired(View v) {

        // When this page resumes afterwards, onResume calls refreshSettings, so a changed pairing
        // shows up in the device name.
        openActivity(SettingSystemDevicePairDisplay.class);
    }

    public void onClickBtnSendSMS(View v) {

        smsSendMessage(v);
    }

    public void onClickSMSPassCode(View v) {

        requestSmsPassCode();
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
    }

    ////////////////////////////////////////////////////////////////////////////

    public void refreshSettings() {

        // state 6: device connected
        if (app.bleManager.state == 6) {
            // While connected, the name reported by the device in app.dataHolder is shown rather
            // than the stored one.
            textDevicePairName.setText(app.dataHolder.name);
        } else {
            // When not connected, the stored btName is shown; an empty stored name is replaced by
            // the upper-cased not-paired text.
            textDevicePairName.setText(app.config.btName.equals("") ?
                    getString(R.string.str_ble_not_paird).toUpperCase(Locale.ENGLISH) :
                    app.config.btName);
        }

        // Reloads the switches from app.config on every resume, so they show the stored values.
        switchUnitForDistance.setChecked(app.config.unitSpeed);
        switchUnitForTemperature.setChecked(app.config.unitTemperature);
        switchChgBeeper.setChecked(app.config.chgBeeper);

        if (!app.config.smsEnable) {
            resetDisplayState();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_system_display);

        initViews();
    }

    @Override
    protected void onResume() {

        // refreshSettings runs before super.onResume and after onCreate has bound the views, so
        // the views it writes to are set.
        refreshSettings();

        super.onResume();
    }

}
