/*
 * Shows a device status page: two lines for the charger and discharge mosfet states, a one-line
 * dump of many data fields, and a reset button. onResume draws the current data and sets
 * app.protocol.pendingId to 33; page-data messages with arg1 33 redraw the page through
 * updateStatus, and finish sets pendingId to 32. The reset button only moves data.operatingMode
 * from 0 to 1, which updateStatus later shows as a disabled button.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.dialog.ChoiceDialog2.ChoiceListener;
import app.page.BasePageActivity;

public class TICtrlDisplay extends BasePageActivity {

    TextView textTiMessage = null;
    TextView textChgMosfet = null;
    TextView textDsgMosfet = null;

    Button resetDataButton = null;

    private void initViews() {

        setPageTitle(getString(R.string.app_name).toUpperCase(Locale.ENGLISH));

        resetDataButton = (Button) findViewById(R.id.btnResetData);

        resetDataButton.setTypeface(titleTypeface);

        textTiMessage = (TextView) findViewById(R.id.textTIMsg);
        textTiMessage.setText("");
        textTiMessage.setTypeface(titleTypeface);

        textChgMosfet = (TextView) findViewById(R.id.textCHGMosfetONOFF);
        textDsgMosfet = (TextView) findViewById(R.id.textDSGMosfetONOFF);

        textChgMosfet.setTypeface(titleTypeface);
        textDsgMosfet.setTypeface(titleTypeface);
    }

    public void updateStatus() {

        // operatingMode 1 disables and 0 enables the reset button; any other value leaves its
        // enabled state as it was.
        if (data.operatingMode == 1) {
            resetDataButton.setEnabled(false);
        } else if (data.operatingMode == 0) {
            resetDataButton.setEnabled(true);
        }

        // locked overrides the lines above and keeps the button disabled.
        if (true == data.locked)
            resetDataButton.setEnabled(false);

        // bit 0: charger mosfet, bit 1: discharge mosfet
        switch (data.balanceMode) {
            // Only 0x40 to 0x43 are handled, e.g. 0x42 has bit 1 set and bit 0 clear, so charger
            // OFF and discharge ON; other values leave both texts as last set.
            case 0x40:
                textChgMosfet.setText("CHARGER MOSFET is OFF");
                textDsgMosfet.setText("DISCHARGE MOSFET is OFF");
                break;
            case 0x41:
                textChgMosfet.setText("CHARGER MOSFET is ON");
                textDsgMosfet.setText("DISCHARGE MOSFET is OFF");
                break;
            case 0x42:
                textChgMosfet.setText("CHARGER MOSFET is OFF");
                textDsgMosfet.setText("DISCHARGE MOSFET is ON");
                break;
            case 0x43:
                textChgMosfet.setText("CHARGER MOSFET is ON");
                textDsgMosfet.setText("DISCHARGE MOSFET is ON");
                break;
        }

        // The format holds 22 specifiers for the 22 arguments in the same order, each followed by
        // " | ", so adding a field needs both a specifier and an argument in matching places.
        textTiMessage.setText(String.format(
                "0x%02x | 0x%02x | 0x%02x | %d | %d | %d | %d | %d | 0x%02x | 0x%02x | 0x%02x | 0x%02x | 0x%02x | 0x%02x | 0x%02x | 0x%02x | 0x%02x | %d | %d | 0x%02x | 0x%02x | %d | ",
                data.chargeMode,
                data.dischargeMode,
                data.balanceMode,
                data.chargeCurrentSetting,
                data.dischargeCurrentSetting,
                data.balanceCurrentSetting,
                data.cutoffVoltage,
                data.chargeVoltageSetting,
                data.cutoffMode,
                data.tempSensorMode,
                data.fanMode,
                data.beepMode,
                data.backlightMode,
                data.flagA0,
                data.toppingMode,
                data.storageMode,
                data.safetyMode,
                data.storageVoltage,
                data.toppingVoltage,
                data.restTime,
                data.cycleCount,
                data.cycleMode
                ));

        // Resets mode to 0 after each draw; messageHandler reads mode before calling updateStatus
        // to decide whether to show sync-done.
        data.mode = 0;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void finish() {

        // pendingId is set to 32 before super.finish, replacing the 33 set in onResume.
        app.protocol.pendingId = 32;

        super.finish();
    }

    public void onClickBtnResetData(View v) {

        // Only 0 becomes 1; the button's enabled state is not recomputed here but on the next
        // updateStatus call.
        if (data.operatingMode == 0)
            data.operatingMode = 1;
    }

    @Override
    public void onClickPageBtnClose(View v) {

        finish();
        super.onClickPageBtnClose(v);
    }

    @Override
    public void onClickPageBtnOption(View v) {

        super.onClickPageBtnOption(v);
    }

    ////////////////////////////////////////////////////////////////////////////

    ChoiceListener commandListener = new ChoiceListener() {

        @Override
        public void onChoice(int choiceType, int choiceResult, ChoiceDialog2 dialog) {

            dialog.cancel();

            // Only 24576 and 24579 close the page; other results only cancel the dialog.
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

            pageHelper.showSyncError(commandListener);
        }
    };

    ////////////////////////////////////////////////////////////////////////////

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // page data received
                case 26112: {
                    switch (msg.arg1) {
                        case 33: {
                            // mode is captured first because updateStatus sets it to 0; sync-done
                            // appears only when mode was nonzero when the reply arrived.
                            byte lastMode = data.mode;
                            updateStatus();
                            if (0 != lastMode) {
                                pageHelper.showSyncDone(commandListener);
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
                            // Leaving state 6 shows the not-ready dialog; a reconnect does nothing
                            // here.
                            if (6 != app.bleManager.state) {
                                pageHelper.showNotReady(commandListener);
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
        setContentView(R.layout.ti_ctrl_display);

        initViews();
        handler = messageHandler;
    }

    @Override
    protected void onResume() {

        // The page is drawn from the current data before pendingId is set to 33, the arg1 value
        // the handler redraws on.
        updateStatus();
        app.protocol.pendingId = 33;

        super.onResume();
    }

}
