/*
 * Edits three voltage thresholds (top, mid and bottom LED) and sends them to the connected device.
 * onResume shows the current values from data and, when connected, queues packet 25 and shows a
 * sync dialog; the reply comes through messageHandler, which redraws the values. Each value is
 * edited in a DigitEntryDialog whose result code tells valueListener which data field to
 * overwrite. updateVoltageDisplay formats data into the TextViews and copies it into the saved*
 * fields, and onClickBtnSave checks the saved* fields, parses the text back into data and queues
 * packet 25 again.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.dialog.ChoiceDialog2.ChoiceListener;
import app.dialog.DigitEntryDialog;
import app.page.BasePageActivity;

public class SettingVoltageIndicatorDisplay extends BasePageActivity {

    TextView textDescription = null;
    TextView textTopLed = null;
    TextView textMidLed = null;
    TextView textBottomLed = null;

    SPTImgButton saveButton = null;

    /**
     * Copies of the last values drawn on screen, set only by updateVoltageDisplay; onClickBtnSave
     * checks their order before sending.
     */
    float savedTopVoltage = 0, savedMidVoltage = 0, savedBottomVoltage = 0;

    public void initViews() {

        setPageTitle(getString(R.string.option_voltage_indicator).toUpperCase(Locale.ENGLISH));

        textDescription = (TextView) findViewById(R.id.textDesc);
        textTopLed = (TextView) findViewById(R.id.textVoltageIndicator2);
        textMidLed = (TextView) findViewById(R.id.textVoltageIndicator1);
        textBottomLed = (TextView) findViewById(R.id.textVoltageIndicator0);

        saveButton = (SPTImgButton) findViewById(R.id.imgBtnSave);

        textDescription.setTypeface(titleTypeface);
        textTopLed.setTypeface(titleTypeface);
        textMidLed.setTypeface(titleTypeface);
        textBottomLed.setTypeface(titleTypeface);

        saveButton.setTypefaceAndSize(titleTypeface, 12);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void editTopLed() {

        DigitEntryDialog dialog = new DigitEntryDialog(this, null);

        // Result codes 61440, 61441 and 61442 are matched in valueListener to pick the data field
        // to overwrite, so a new LED dialog needs its own code there too.
        dialog.config.resultCode = 61440;
        dialog.config.listener = valueListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.top_led).toUpperCase(Locale.ENGLISH);

        // The min and max strings set the entry range to 00.00 through 99.99, the same two-decimal
        // shape that updateVoltageDisplay writes.
        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";

        // The dialog starts from the shown text, so it edits the last drawn value.
        dialog.config.values = textTopLed.getText().toString();
        dialog.refresh();

        dialog.show();
    }

    public void editMidLed() {

        DigitEntryDialog dialog = new DigitEntryDialog(this, null);

        dialog.config.resultCode = 61441;
        dialog.config.listener = valueListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.mid_led).toUpperCase(Locale.ENGLISH);

        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";

        dialog.config.values = textMidLed.getText().toString();
        dialog.refresh();

        dialog.show();
    }

    public void editBottomLed() {

        DigitEntryDialog dialog = new DigitEntryDialog(this, null);

        dialog.config.resultCode = 61442;
        dialog.config.listener = valueListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.bottom_led).toUpperCase(Locale.ENGLISH);

        dialog.config.maxValues = "99.99";
        dialog.config.minValues = "00.00";

        dialog.config.values = textBottomLed.getText().toString();
        dialog.refresh();

        dialog.show();
    }

    public void updateVoltageDisplay() {

        // fixed locale so the text can be parsed back with Float.valueOf
        textTopLed.setText(String.format(Locale.ENGLISH, "%.02f", data.topLedVoltage));
        textMidLed.setText(String.format(Locale.ENGLISH, "%.02f", data.midLedVoltage));
        textBottomLed.setText(String.format(Locale.ENGLISH, "%.02f", data.bottomLedVoltage));

        // The saved* fields follow what is drawn, so the ordering check in onClickBtnSave tests
        // the same values that will be parsed from the text.
        savedTopVoltage = data.topLedVoltage;
        savedMidVoltage = data.midLedVoltage;
        savedBottomVoltage = data.bottomLedVoltage;

        // Resetting mode to 0 marks the exchange as handled, which is why messageHandler reads
        // mode before calling this method; dismiss closes any open sync dialog.
        data.mode = 0;
        pageHelper.dismiss();
    }

    @Override
    public void finish() {

        super.finish();
    }

    public void showSaveError() {

        // Any open dialog is dismissed first; choosing 24576 or 24579 in the alert closes the page
        // through listener.
        dialogManager.dismiss();
        dialogManager.showAlert(63746, getString(R.string.voltage_indicator_save_error_info), listener);
    }

    ////////////////////////////////////////////////////////////////////////////

    ChoiceListener listener = new ChoiceListener() {

        @Override
        public void onChoice(int choiceType, int choiceResult, ChoiceDialog2 dialog) {

            dialog.cancel();

            // Only results 24576 and 24579 close the page; any other result just cancels the
            // dialog and the page stays open.
            switch (choiceResult) {
                case 24576:
                case 24579: {
                    finish();
                }
                break;
            }
        }

        @Override
        public void onTimeout(int choiceType, ChoiceDialog2 dialog) {

            pageHelper.showSyncError(listener);
        }
    };

    DigitEntryDialog.ResultListener valueListener = new DigitEntryDialog.ResultListener() {

        @Override
        public void onResult(int resultCode, String result, DigitEntryDialog dialog) {

            switch (resultCode) {
                case 61440:
                    // Float.valueOf parses the dialog text, e.g. a result of "12.60" sets 12.6.
                    data.topLedVoltage = Float.valueOf(result);
                    break;
                case 61441:
                    data.midLedVoltage = Float.valueOf(result);
                    break;
                case 61442:
                    data.bottomLedVoltage = Float.valueOf(result);
                    break;
            }

            // Redrawing after any result puts the new value on screen and into saved*, and resets
            // data.mode to 0.
            updateVoltageDisplay();
        }
    };

    public void onClickBtnVoltageLedLevel2(View v) {

        editTopLed();
    }

    public void onClickBtnVoltageLedLevel1(View v) {

        editMidLed();
    }

    public void onClickBtnVoltageLedLevel0(View v) {

        editBottomLed();
    }

    public void onClickBtnSave(View v) {

        // levels must decrease strictly from top to bottom
        if (savedTopVoltage > savedMidVoltage && savedMidVoltage > savedBottomVoltage) {

            // Mode 1 marks this exchange as a save, so the packet-25 reply makes messageHandler
            // show the sync-done dialog.
            data.mode = 1;

            // The values are parsed back from the text, which the fixed-locale formatting keeps
            // readable by Float.valueOf.
            data.topLedVoltage = Float.valueOf(textTopLed.getText().toString());
            data.midLedVoltage = Float.valueOf(textMidLed.getText().toString());
            data.bottomLedVoltage = Float.valueOf(textBottomLed.getText().toString());

            app.protocol.addPacket(25);
            pageHelper.showSyncData(listener);

        } else {

            showSaveError();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClickPageBtnClose(View v) {

        finish();
        super.onClickPageBtnClose(v);
    }

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // page data received
                case 26112: {
                    switch (msg.arg1) {
                        case 25: {
                            // mode is read before updateVoltageDisplay resets it to 0; a nonzero
                            // value means the reply answers a save, so sync-done is shown, while
                            // the read sent from onResume, with mode already 0, only redraws.
                            byte lastMode = data.mode;
                            updateVoltageDisplay();
                            if (0 != lastMode) {
                                pageHelper.showSyncDone(listener);
                            }
                        }
                        break;
                    }
                }
                break;
                // connection state changed
                case 21761: {
                    switch (msg.arg1) {
                        case 20: {
                            // Only a state other than 6 shows the not-ready dialog; a reconnect
                            // does not resend the request here.
                            if (6 != app.bleManager.state) {
                                pageHelper.showNotReady(listener);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_voltage_indicator_display);

        initViews();
        handler = messageHandler;
    }

    @Override
    protected void onResume() {

        // Drawing first also resets mode to 0 and dismisses any dialog, so the request below is
        // handled as a read, not a save.
        updateVoltageDisplay();

        // state 6: device connected
        if (6 == app.bleManager.state) {
            app.protocol.addPacket(25);
            pageHelper.showSyncData(listener);
        } else {
            pageHelper.showNotReady(listener);
        }

        super.onResume();
    }

}
