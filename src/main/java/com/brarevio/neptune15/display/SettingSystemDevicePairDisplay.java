/*
 * Shows the Bluetooth link state and the connected device's name, serial and firmware, and lets
 * the user rename the device or drop the saved pairing. refreshPairState draws every field from
 * app.bleManager.state, the saved app.config name and the cryptoCore data. It runs on resume and
 * when messageHandler gets a 26112 or 21761 message with arg1 20. A rename stores the name, sets
 * data.mode to 1 and queues packet 20, and the 26112 message then redraws the page and dismisses
 * the sync dialog.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import app.dialog.ChoiceDialog;
import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;

import java.util.Locale;

public class SettingSystemDevicePairDisplay extends BasePageActivity {
    /**
     * Only the name is a button. Status, serial and firmware are plain labels that
     * refreshPairState fills in.
     */
    TextView deviceNameTitle = null;
    Button deviceNameValue = null;

    TextView deviceStatusTitle = null;
    TextView deviceStatus = null;

    TextView deviceCodeTitle = null;
    TextView deviceCode = null;

    TextView deviceFirmwareTitle = null;
    TextView deviceFirmware = null;

    SPTImgButton pairButton = null;

    private void initViews() {
        setPageTitle(getString(R.string.option_device_setup).toUpperCase(Locale.ENGLISH));

        this.deviceNameTitle = findViewById(R.id.textDeviceName);
        this.deviceNameValue = findViewById(R.id.btnDeviceName);

        this.deviceStatusTitle = findViewById(R.id.textDeviceStatusTitle);
        this.deviceStatus = findViewById(R.id.textDeviceStatus);

        this.deviceCodeTitle = findViewById(R.id.textDeviceCodeTitle);
        this.deviceCode = findViewById(R.id.textDeviceCode);

        this.deviceFirmwareTitle = findViewById(R.id.textDeviceFirmwareTitle);
        this.deviceFirmware = findViewById(R.id.textDeviceFirmware);

        this.pairButton = findViewById(R.id.imgBtnDevicePair);

        // Typefaces
        this.deviceNameTitle.setTypeface(this.titleTypeface);
        // The name value and the status use the title face; refreshPairState later switches the
        // firmware label between the two faces.
        this.deviceNameValue.setTypeface(this.titleTypeface);

        this.deviceStatusTitle.setTypeface(this.titleTypeface);
        this.deviceStatus.setTypeface(this.titleTypeface);

        this.deviceCodeTitle.setTypeface(this.titleTypeface);
        this.deviceCode.setTypeface(this.valueTypeface);

        this.deviceFirmwareTitle.setTypeface(this.titleTypeface);
        this.deviceFirmware.setTypeface(this.valueTypeface);

        // The pair button takes its typeface and a size of 12 through its own setter.
        this.pairButton.setTypefaceAndSize(this.titleTypeface, 12.0F);
    }

    /**
     * State 6 is the one labelled connected. The name button is enabled only in that state, and
     * only when cryptoCore.packedClock.isSpecialValue() is false. Otherwise the firmware field shows the
     * bootloader label.
     */
    public void refreshPairState() {
        if (app.bleManager.state == 6) {
            this.deviceNameValue.setText(data.name);
            this.deviceStatus.setText(getString(R.string.str_ble_connected).toUpperCase(Locale.ENGLISH));
            // Serial and firmware text come from data.cryptoCore, while the bootloader check reads
            // app.dataHolder.cryptoCore.
            this.deviceCode.setText(data.cryptoCore.serialDate.text);

            if (app.dataHolder.cryptoCore.packedClock.isSpecialValue()) {
                this.deviceFirmware.setTypeface(this.titleTypeface);
                this.deviceFirmware.setText(getString(R.string.str_bootloader));
                this.deviceNameValue.setEnabled(false);
            } else {
                this.deviceFirmware.setTypeface(this.valueTypeface);
                this.deviceFirmware.setText(data.cryptoCore.packedClock.formatTail());
                this.deviceNameValue.setEnabled(true);
            }
            // In state 6 the pair button always reads as unpair and is enabled, whatever name is
            // saved.
            this.pairButton.setText(getString(R.string.str_ble_unpair).toUpperCase(Locale.ENGLISH));
            this.pairButton.setEnabled(true);
        } else {
            // An empty saved btName means no device is remembered, so there is nothing to unpair
            // and the button is disabled.
            if (app.config.btName.equals("")) {
                // No paired
                this.deviceNameValue.setText(getString(R.string.str_ble_not_paird).toUpperCase(Locale.ENGLISH));
                this.pairButton.setEnabled(false);
            } else {
                // Has paired
                this.deviceNameValue.setText(app.config.btName);
                this.pairButton.setEnabled(true);
            }

            this.deviceCode.setText(getString(R.string.str_version_0000).toUpperCase(Locale.ENGLISH));
            this.deviceFirmware.setText(getString(R.string.str_version_0000).toUpperCase(Locale.ENGLISH));
            // Default label for the button. State 2 below relabels it as scan start, and state 1
            // and unknown states disable it even when a name is saved. For example, state 3 with a
            // saved name shows that name, a scanning status and an enabled unpair button.
            this.pairButton.setText(getString(R.string.str_ble_unpair).toUpperCase(Locale.ENGLISH));

            switch (app.bleManager.state) {
                case 1:
                    this.deviceStatus.setText(getString(R.string.str_ble_invalid).toUpperCase(Locale.ENGLISH));
                    this.pairButton.setEnabled(false);
                    break;
                case 2:
                    this.deviceStatus.setText(getString(R.string.str_ble_idle).toUpperCase(Locale.ENGLISH));
                    this.pairButton.setText(getString(R.string.str_ble_scan_start).toUpperCase(Locale.ENGLISH));
                    break;
                case 3:
                    this.deviceStatus.setText(getString(R.string.str_ble_scanning).toUpperCase(Locale.ENGLISH));
                    break;
                case 4:
                case 5:
                    this.deviceStatus.setText(getString(R.string.str_ble_connecting).toUpperCase(Locale.ENGLISH));
                    break;
                default:
                    this.deviceStatus.setText(getString(R.string.str_unknow).toUpperCase(Locale.ENGLISH));
                    this.pairButton.setEnabled(false);
                    break;
            }
            // Outside state 6 the name can never be edited.
            this.deviceNameValue.setEnabled(false);
        }
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This pair ends the packet-20 exchange started by a rename, so the sync dialog
                // that the rename opened is dismissed after the redraw.
                case 26112:
                    if (msg.arg1 == 20) {
                        refreshPairState();
                        pageHelper.dismiss();
                    }
                    break;

                // Only redraws, leaving any open dialog in place.
                case 21761:
                    if (msg.arg1 == 20) {
                        refreshPairState();
                    }
                    break;

            }
        }
    };

    /**
     * Only code 24579 leaves the page. A timeout reopens the retry dialog with this listener.
     */
    ChoiceDialog2.ChoiceListener pairCallback = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int code, ChoiceDialog2 dlg) {
            pageHelper.showSyncError(pairCallback);
        }
        @Override
        public void onChoice(int choice, int code, ChoiceDialog2 dlg) {
            dlg.cancel();
            if (code == 24579) {
                finish();
            }
        }
    };

    /**
     * Accepts a name whose trimmed length is under 16, so at most 15 characters: "  Boat  " trims
     * to "Boat", length 4. The button shows the untrimmed input, but the stored name is trimmed.
     */
    ChoiceDialog.ButtonSelectListener deviceNameInputCallback = new ChoiceDialog.ButtonSelectListener() {
        @Override
        public void onSelect(int choice, int code, ChoiceDialog dlg) {
            String deviceName = dlg.getInputText().trim();
            if (deviceName.length() < 16) {
                deviceNameValue.setText(dlg.getInputText());
                app.dataHolder.name = deviceName;

                // Mode 1 and packet 20 send the new name. The input dialog is closed only on this
                // path, so a rejected name leaves it open behind the error message.
                data.mode = 1;
                app.protocol.addPacket(20);

                pageHelper.showSyncData(pairCallback);
                dlg.cancel();
            } else {
                dialogManager.showMessage(63748, getString(R.string.device_name_input_error), "", pairCallback);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_pair_display);

        this.initViews();

        // Main message handler
        this.handler = this.messageHandler;
    }

    @Override
    protected void onResume() {
        this.refreshPairState();
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClickPageBtnClose(View v) {
        finish();
        super.onClickPageBtnClose(v);
    }

    /**
     * Renaming needs state 6 and isSpecialValue() false. Every other case opens the connect dialog.
     */
    public void onClickDeviceName(View v) {
        if (app.bleManager.state == 6) {
            if (app.dataHolder.cryptoCore.packedClock.isSpecialValue()) {
                pageHelper.showNotReady(pairCallback);
            } else {
                // Creates the dialog with code 24832 and deviceNameInputCallback. It offers a
                // single OK choice and starts from the current name text.
                ChoiceDialog dialog = new ChoiceDialog(this, 24832, deviceNameInputCallback);
                dialog.choices.clear();
                dialog.choices.add(getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));

                dialog.caption = getString(R.string.device_name_input).toUpperCase(Locale.ENGLISH);
                dialog.inputText = this.deviceNameValue.getText().toString();
                dialog.inputHint = getString(R.string.app_name).toUpperCase(Locale.ENGLISH);
                dialog.title = getString(R.string.device_name).toUpperCase(Locale.ENGLISH);
                dialog.typeface = this.titleTypeface;
                dialog.cancelable = true;
                dialog.refresh();
                dialog.show();
            }
        } else {
            pageHelper.showNotReady(pairCallback);
        }
    }

    /**
     * Clears the remembered name, address and device and saves the config before looking at the
     * state, so the saved pairing is dropped in every case, including the not-ready one. After
     * that, states 4 to 6 disconnect, state 2 starts a scan, state 3 does nothing, and any other
     * state shows the not-ready dialog.
     */
    public void onClickBtnDevicePair(View v) {

        this.data.name = "";

        this.app.bleManager.address = "";
        this.app.bleManager.device = null;

        this.app.config.btAddress = "";
        this.app.config.btName = "";
        this.app.config.save();

        switch (this.app.bleManager.state) {
            case 4:
            case 5:
            case 6:
                this.app.bleManager.disconnect(true);
                break;
            case 2:
                this.app.bleManager.startScan();
                break;
            case 3:

                break;

            default:
                pageHelper.showNotReady(pairCallback);
                break;
        }
    }
}
