/*
 * Shows the device's stored identity and calibration values as value buttons, lets the user edit
 * six of them in digit-entry dialogs, and sends them back to the device. Values move from the
 * shared data object into the buttons in showSettings, from the dialogs into the buttons through
 * valueInputCallback, and from the buttons back into data in saveSettings, which queues packet
 * 144. data.mode is set to 1 by saveSettings and back to 0 by showSettings. messageHandler reads
 * it when a 144 reply arrives, so the sync-done dialog appears only after a save. A fresh read is
 * requested on resume and by the load button, only in connection state 6.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import format.DeviceValueFormatter;
import app.page.BasePageActivity;

import java.util.Locale;

public class SettingDeviceInfoDisplay extends BasePageActivity {
    /**
     * Each setting has a title label and a value button. The button's text is the working copy of
     * the value: the edit dialogs start from it and saveSettings parses it back.
     */
    TextView deviceVersionTitle = null;
    Button deviceVersionValue = null;

    TextView deviceCodeTitle = null;
    Button deviceCodeValue = null;

    TextView factoriesDateTitle = null;
    Button factoriesDateValue = null;

    TextView firmwareVersionTitle = null;
    Button firmwareVersionValue = null;

    TextView firmwareDateTitle = null;
    Button firmwareDateValue = null;

    TextView modelCodeTitle = null;
    Button modelCodeValue = null;

    TextView partnerCodeTitle = null;
    Button partnerCodeValue = null;

    TextView bleCodeTitle = null;
    Button bleCodeValue = null;

    TextView cellVoltOffsetTitle = null;
    Button cellVoltOffsetValue = null;

    TextView regDateTitle = null;
    Button regDateValue = null;

    TextView regFlatTitle = null;
    Button regFlatValue = null;

    /**
     * Must run after setContentView in onCreate, because every lookup searches the inflated
     * layout. The typeface calls use each result at once, so an id that the layout lacks gives a
     * null view and fails here.
     */
    private void initViews() {
        // Upper-casing with Locale.ENGLISH keeps the title the same on every device locale.
        setPageTitle(getString(R.string.option_device_setup).toUpperCase(Locale.ENGLISH));

        this.deviceVersionTitle = findViewById(R.id.textDeviceVersionTitle);
        this.deviceVersionValue = findViewById(R.id.btnDeviceVersionValue);

        this.deviceCodeTitle = findViewById(R.id.textDeviceCodeTitle);
        this.deviceCodeValue = findViewById(R.id.btnDeviceCodeValue);

        this.factoriesDateTitle = findViewById(R.id.textFactoriesDateTitle);
        this.factoriesDateValue = findViewById(R.id.btnFactoriesDateValue);

        this.firmwareVersionTitle = findViewById(R.id.textFirmwareVersionTitle);
        this.firmwareVersionValue = findViewById(R.id.btnFirmwareVersionValue);

        this.firmwareDateTitle = findViewById(R.id.textFirmwareDateTitle);
        this.firmwareDateValue = findViewById(R.id.btnFirmwareDateValue);

        this.modelCodeTitle = findViewById(R.id.textModelCodeTitle);
        this.modelCodeValue = findViewById(R.id.btnModelCodeValue);

        this.partnerCodeTitle = findViewById(R.id.textPartnerCodeTitle);
        this.partnerCodeValue = findViewById(R.id.btnPartnerCodeValue);

        this.bleCodeTitle = findViewById(R.id.textBLECodeTitle);
        this.bleCodeValue = findViewById(R.id.btnBLECodeValue);

        this.cellVoltOffsetTitle = findViewById(R.id.textCellVoltOffsetTitle);
        this.cellVoltOffsetValue = findViewById(R.id.btnCellVoltOffsetValue);

        this.regDateTitle = findViewById(R.id.textRegDateTitle);
        this.regDateValue = findViewById(R.id.btnRegDateValue);

        this.regFlatTitle = findViewById(R.id.textRegFlatTitle);
        this.regFlatValue = findViewById(R.id.btnRegFlatValue);

        // Typefaces
        this.deviceVersionTitle.setTypeface(this.titleTypeface);
        this.deviceVersionValue.setTypeface(this.valueTypeface);

        this.deviceCodeTitle.setTypeface(this.titleTypeface);
        this.deviceCodeValue.setTypeface(this.valueTypeface);

        this.factoriesDateTitle.setTypeface(this.titleTypeface);
        this.factoriesDateValue.setTypeface(this.valueTypeface);

        this.firmwareVersionTitle.setTypeface(this.titleTypeface);
        this.firmwareVersionValue.setTypeface(this.valueTypeface);

        this.firmwareDateTitle.setTypeface(this.titleTypeface);
        this.firmwareDateValue.setTypeface(this.valueTypeface);

        this.modelCodeTitle.setTypeface(this.titleTypeface);
        this.modelCodeValue.setTypeface(this.valueTypeface);

        this.partnerCodeTitle.setTypeface(this.titleTypeface);
        this.partnerCodeValue.setTypeface(this.valueTypeface);

        this.bleCodeTitle.setTypeface(this.titleTypeface);
        this.bleCodeValue.setTypeface(this.valueTypeface);

        this.cellVoltOffsetTitle.setTypeface(this.titleTypeface);
        this.cellVoltOffsetValue.setTypeface(this.valueTypeface);

        this.regDateTitle.setTypeface(this.titleTypeface);
        this.regDateValue.setTypeface(this.valueTypeface);

        this.regFlatTitle.setTypeface(this.titleTypeface);
        this.regFlatValue.setTypeface(this.valueTypeface);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * cases run on the UI thread and can write to the views.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 26112:
                    // Under 26112 only arg1 144 refreshes the page; other arg1 values are ignored.
                    if (msg.arg1 == 144) {
                        // Read before showSettings resets it to 0.
                        byte mode = data.mode;
                        showSettings();

                        // Only saveSettings sets mode 1. A reply to a read from onResume or the
                        // load button just redraws the values, while a reply to a write also shows
                        // the sync-done dialog.
                        if (mode == 1) {
                            pageHelper.showSyncDone(dialogCallback);
                        }
                    }
                    break;

                case 21761:
                    // The not-ready warning appears only if the state has left 6 by the time this
                    // message arrives; while the state is still 6 nothing happens.
                    if (msg.arg1 == 20) {
                        if (app.bleManager.state != 6) {
                            pageHelper.showNotReady(dialogCallback);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared by every status dialog on this page. A timeout reopens the sync-error dialog with
     * this same listener, so that dialog's buttons also end up in onChoice.
     */
    ChoiceDialog2.ChoiceListener dialogCallback = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int code, ChoiceDialog2 dlg) {
            pageHelper.showSyncError(dialogCallback);
        }
        @Override
        public void onChoice(int choice, int code, ChoiceDialog2 dlg) {
            // The dialog is always closed. Only codes 24576 and 24579 also leave the page.
            dlg.cancel();
            if (code == 24576 || code == 24579) {
                finish();
            }
        }
    };

    /**
     * Only changes button text; nothing reaches data until saveSettings reads the buttons. Each
     * code matches the resultCode set by one onClickBtn method, and unknown codes are ignored.
     */
    DigitEntryDialog.ResultListener valueInputCallback = new DigitEntryDialog.ResultListener() {
        @Override
        public void onResult(int code, String result, DigitEntryDialog dlg) {
            switch (code) {
                case 61440:
                    deviceVersionValue.setText(result);
                    break;
                case 61441:
                    deviceCodeValue.setText(result);
                    break;
                case 61442:
                    factoriesDateValue.setText(result);
                    break;
                case 61443:
                    // Parsing and reformatting drops the leading zeros that the fixed-width mask
                    // adds: a result of "07" becomes 7 and is shown as "7".
                    modelCodeValue.setText(String.format("%d", Integer.valueOf(result)));
                    break;
                case 61444:
                    partnerCodeValue.setText(String.format("%d", Integer.valueOf(result)));
                    break;
                case 61445:
                    bleCodeValue.setText(String.format("%d", Integer.valueOf(result)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Besides filling every button from data, this resets mode to 0 and dismisses the page
     * helper's dialog. Any dialog opened before this call is therefore closed by it.
     */
    public void showSettings() {
        data.mode = 0;

        this.deviceVersionValue.setText(DeviceValueFormatter.formatDeviceVersion(data.deviceVersion));
        this.deviceCodeValue.setText(DeviceValueFormatter.formatDeviceCode(data.deviceCode));
        this.factoriesDateValue.setText(DeviceValueFormatter.formatFactoriesDate(data.factoriesDate));
        this.firmwareVersionValue.setText(DeviceValueFormatter.formatFirmwareVersion(data.timeJ));
        this.firmwareDateValue.setText(DeviceValueFormatter.formatFirmwareDate(data.firmwareDate));
        // Clamps the three codes to what their digit masks can hold and writes the clamped value
        // back into data. For example, a model code of 150 becomes 99 and a BLE code of 12345
        // becomes 9999. Smaller values, including negative ones, pass unchanged.
        if (data.modelCode >= 99) { data.modelCode = 99; }
        if (data.partnerCode >= 99) { data.partnerCode = 99; }
        if (data.bleCode >= 9999) { data.bleCode = 9999; }
        this.modelCodeValue.setText(String.format("%d", Integer.valueOf(data.modelCode)));
        this.partnerCodeValue.setText(String.format("%d", Integer.valueOf(data.partnerCode)));
        this.bleCodeValue.setText(String.format("%d", Integer.valueOf(data.bleCode)));
        // Shows the offset in hundredths as a whole number: 0.125 times 100 is 12.5, which rounds
        // to 13.
        this.cellVoltOffsetValue.setText(String.format("%d", Integer.valueOf(Math.round(data.cellVoltOffset * 100))));
        this.regDateValue.setText(DeviceValueFormatter.formatRegDate(data.activationTime));
        this.regFlatValue.setText(DeviceValueFormatter.formatRegFlat(data.registered));

        this.pageHelper.dismiss();
    }

    /**
     * Parses only the six editable buttons back into data; the firmware, cell-voltage-offset and
     * registration fields are not sent. Mode must be 1 before packet 144 is queued, so that
     * messageHandler shows sync done when the reply comes.
     */
    public void saveSettings() {
        data.mode = 1;
        data.deviceCode = DeviceValueFormatter.parseDeviceCode(this.deviceCodeValue.getText().toString());
        data.deviceVersion = DeviceValueFormatter.parseVersion(this.deviceVersionValue.getText().toString());
        data.factoriesDate = DeviceValueFormatter.parseDate(this.factoriesDateValue.getText().toString());
        // The three code buttons must hold plain decimal text, as showSettings and
        // valueInputCallback write it. Integer.valueOf throws NumberFormatException on anything
        // else, such as an empty string.
        data.modelCode = Integer.valueOf(this.modelCodeValue.getText().toString());
        data.partnerCode = Integer.valueOf(this.partnerCodeValue.getText().toString());
        data.bleCode = Integer.valueOf(this.bleCodeValue.getText().toString());

        app.protocol.addPacket(144);
        pageHelper.showSyncData(dialogCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_info_display);

        // The views are looked up before messageHandler is installed below, since its cases call
        // showSettings, which writes to them.
        this.initViews();

        // Main message handler
        this.handler = this.messageHandler;
    }

    @Override
    protected void onResume() {
        // Redraws from the values already held. showSettings dismisses the page dialog, so it must
        // run before showSyncData, or the new sync dialog would close at once.
        this.showSettings();

        // State 6 is the one the pairing page shows as connected. Only then is a read sent, with
        // mode already 0 from showSettings; otherwise the not-ready dialog opens.
        if (app.bleManager.state == 6) {
            app.protocol.addPacket(144);
            pageHelper.showSyncData(dialogCallback);
        } else {
            pageHelper.showNotReady(dialogCallback);
        }
        super.onResume();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClickPageBtnClose(View v) {
        this.finish();
        super.onClickPageBtnClose(v);
    }

    @Override
    public void onClickPageBtnOption(View v) {
        super.onClickPageBtnOption(v);
    }

    public void onClickBtnSave(View v) {
        saveSettings();
    }

    /**
     * Same read request as onResume, but the buttons are not redrawn first.
     */
    public void onClickBtnLoad(View v) {
        if (app.bleManager.state == 6) {
            app.protocol.addPacket(144);
            pageHelper.showSyncData(dialogCallback);
        } else {
            pageHelper.showNotReady(dialogCallback);
        }
    }

    /**
     * Resets only the device code, version and factory date in data and redraws the page. Nothing
     * is sent until the save button is pressed.
     */
    public void onClickBtnDefault(View v) {
        data.deviceCode = 0;
        data.deviceVersion = 0;
        data.factoriesDate = -1;
        showSettings();
    }

    /**
     * Opens a digit dialog filled with the button's current text and bounded by the two masks. The
     * result returns to valueInputCallback under 61440 and is written to the button unchanged.
     */
    public void onClickBtnDeviceVersion(View v) {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61440;
        dialog.config.listener = valueInputCallback;
        dialog.config.titleTypeface = this.titleTypeface;
        dialog.config.typeface = this.valueTypeface;
        dialog.config.title = "Device Version";
        dialog.config.maxValues = "99.99.99";
        dialog.config.minValues = "00.00.00";
        dialog.config.values = this.deviceVersionValue.getText().toString();
        dialog.refresh();
        dialog.show();
    }

    /**
     * Uses the same six-digit masks as the version editor, with result code 61441.
     */
    public void onClickBtnDeviceCode(View v) {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61441;
        dialog.config.listener = valueInputCallback;
        dialog.config.titleTypeface = this.titleTypeface;
        dialog.config.typeface = this.valueTypeface;
        dialog.config.title = "Device Code";
        dialog.config.maxValues = "99.99.99";
        dialog.config.minValues = "00.00.00";
        dialog.config.values = this.deviceCodeValue.getText().toString();
        dialog.refresh();
        dialog.show();
    }

    public void onClickBtnFactoriesDate(View v) {
        // When the factory-date text is empty, a message dialog opens instead of the editor.
        if (this.factoriesDateValue.getText().toString().equals("")) {
            dialogManager.showMessage(61696, "Not Neptune Device !", "System", dialogCallback);
        } else {
            DigitEntryDialog dialog = new DigitEntryDialog(this, null);
            dialog.config.resultCode = 61442;
            dialog.config.listener = valueInputCallback;
            dialog.config.titleTypeface = this.titleTypeface;
            dialog.config.typeface = this.valueTypeface;
            dialog.config.title = "Factories Date";
            // The masks take a four-digit year group; result code 61442.
            dialog.config.maxValues = "9999.99.99";
            dialog.config.minValues = "0000.00.00";
            dialog.config.values = this.factoriesDateValue.getText().toString();
            dialog.refresh();
            dialog.show();
        }
    }

    public void onClickBtnFirmwareVersion(View v) {

    }

    public void onClickBtnFirmwareDate(View v) {

    }

    public void onClickBtnModelCodeValue(View v) {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61443;
        dialog.config.listener = valueInputCallback;
        // The code editors take their title typeface from app.config, not from the page's
        // titleTypeface.
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = this.valueTypeface;
        dialog.config.title = app.getString(R.string.model_code);
        dialog.config.maxValues = "99";
        dialog.config.minValues = "00";
        // Pads the value to the mask width: a shown "7" is passed as "07", and valueInputCallback
        // strips the zero again.
        dialog.config.values = String.format("%02d", Integer.valueOf(this.modelCodeValue.getText().toString()));
        dialog.refresh();
        dialog.show();
    }

    public void onClickBtnPartnerCodeValue(View v) {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61444;
        dialog.config.listener = valueInputCallback;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = this.valueTypeface;
        dialog.config.title = app.getString(R.string.partner_code);
        dialog.config.maxValues = "99";
        dialog.config.minValues = "00";
        dialog.config.values = String.format("%02d", Integer.valueOf(this.partnerCodeValue.getText().toString()));
        dialog.refresh();
        dialog.show();
    }

    public void onClickBtnBLECodeValue(View v) {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61445;
        dialog.config.listener = valueInputCallback;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = this.valueTypeface;
        dialog.config.title = app.getString(R.string.ble_code);
        dialog.config.maxValues = "9999";
        dialog.config.minValues = "0000";
        // Four-digit padding, so 42 is passed as "0042", which matches the 9999 clamp in
        // showSettings.
        dialog.config.values = String.format("%04d", Integer.valueOf(this.bleCodeValue.getText().toString()));
        dialog.refresh();
        dialog.show();
    }

    public void onClickBtnCellVoltOffset(View v) {

    }

    public void onClickBtnRegDate(View v) {

    }

    public void onClickBtnRegFlat(View v) {

    }
}
