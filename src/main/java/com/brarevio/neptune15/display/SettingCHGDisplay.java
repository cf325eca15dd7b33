/*
 * Shows and edits charger options (a charge timer, a beeper switch, a balance cell delta and a
 * balance voltage reset value), reading them from the shared data and app config objects and
 * writing them back on save. onCreate inflates the layout and sets up the views. Each onResume
 * fills the views from data and, if the BLE manager's state is 6, queues packet 24 and shows a
 * sync dialog. The three value buttons open DigitEntryDialogs whose result codes tell
 * dialogListener which button to update, so edits live only in button text until onClickBtnSave
 * copies them into data, sets data.mode to 1 and queues packet 24 again. messageHandler refreshes
 * the views when the reply arrives and uses the saved mode to choose between a silent refresh and
 * a sync-done dialog.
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
import com.jalmevio.lib.element.SPTSwitchButton;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import app.page.BasePageActivity;
import app.util.ValueFormat;

public class SettingCHGDisplay extends BasePageActivity {

    //Object Declaration
    TextView timerTitle = null;
    /**
     * The text of the three value buttons holds edited values between dialog results and the save,
     * so it must stay in the formats the save step parses: hours'minutes for the timer, a whole
     * number for the delta and a one-decimal number for the voltage reset.
     */
    Button timerValueButton = null;
    TextView beepTitle = null;
    SPTSwitchButton beepSwitch = null;
    TextView balOpTitle = null;
    TextView balDeltaTitle = null;
    Button balDeltaButton = null;
    TextView balVolResetTitle = null;
    Button balVolResetButton = null;
    SPTImgButton saveButton = null;

    //Init Object
    public void initViews()
    {
        //Page Title
        setPageTitle(getString(R.string.option).toUpperCase(Locale.ENGLISH));

        // Every view is looked up once here, and later methods assume these fields are non-null,
        // so initViews must run after setContentView.
        timerTitle = findViewById(R.id.textCHGTimerTitle);
        timerValueButton = findViewById(R.id.btnCHGTimerValue);
        beepTitle = findViewById(R.id.textCHGBeepTitle);
        beepSwitch = findViewById(R.id.switchCHGBeepValue);
        balOpTitle = findViewById(R.id.textCHGBALOPTitle);
        balDeltaTitle = findViewById(R.id.textCHGBALDeltaTitle);
        balDeltaButton = findViewById(R.id.btnCHGBALDeltaValue);
        balVolResetTitle = findViewById(R.id.textCHGBALVolResetTitle);
        balVolResetButton = findViewById(R.id.btnCHGBALVolResetValue);
        saveButton = findViewById(R.id.imgBtnSave);

        //Set Font
        timerTitle.setTypeface(titleTypeface);
        timerValueButton.setTypeface(valueTypeface);
        beepTitle.setTypeface(titleTypeface);
        balOpTitle.setTypeface(titleTypeface);
        balDeltaTitle.setTypeface(titleTypeface);
        balDeltaButton.setTypeface(valueTypeface);
        balVolResetTitle.setTypeface(titleTypeface);
        balVolResetButton.setTypeface(valueTypeface);
        // Locale.ENGLISH keeps the upper-casing of the ON and OFF labels the same in every device
        // language.
        beepSwitch.setLabels(false,getString(R.string.str_on).toUpperCase(Locale.ENGLISH),getString(R.string.str_off).toUpperCase(Locale.ENGLISH),titleTypeface);
        saveButton.setTypefaceAndSize(titleTypeface,12.0f);
    }

    /****************************************************************************************
     * DIALOG CALLBACK
     ****************************************************************************************/
    DigitEntryDialog.ResultListener dialogListener = new DigitEntryDialog.ResultListener() {
        @Override
        public void onResult(int resultCode, String values, DigitEntryDialog dialog) {

            // Each show method stamps its own result code on the dialog, so the code alone picks
            // the button to update, and an unmatched code is ignored. The delta is re-printed as a
            // plain integer, turning an entry of 005 into 5, and the voltage is re-printed with
            // one decimal.
            switch (resultCode)
            {
                case 61697:
                    balDeltaButton.setText(String.format("%d", Integer.valueOf(values)));
                    break;
                case 61698:
                    balVolResetButton.setText(String.format(Locale.ENGLISH, "%.01f", Float.valueOf(values)));
                    break;
                case 61696:
                    timerValueButton.setText(values);
                    break;
            }

        }


    };

    ChoiceDialog2.ChoiceListener dialogCallback = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int resultCode, ChoiceDialog2 dialog) {

            // On timeout the sync error dialog is shown with this same listener, so the user's
            // choice there is handled by onChoice below.
            pageHelper.showSyncError(dialogCallback);
        }

        @Override
        public void onChoice(int index, int resultCode, ChoiceDialog2 dialog) {

            // The dialog is closed for every choice, and only result codes 24576 and 24579 also
            // leave the page.
            dialog.cancel();

            switch (resultCode)
            {
                case 24576:
                case 24579:
                    finish();
                    break;
            }
        }
    };


    /****************************************************************************************
     * DIALOG
     ****************************************************************************************/
    public void showTimerDialog()
    {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61696;
        dialog.config.listener = dialogListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.chg_timer);
        dialog.config.maxValues = "99'59";
        dialog.config.minValues = "00'00";
        // The starting value is the text written by formatHoursMinutes and must fit the "00'00" to
        // "99'59" pattern.
        dialog.config.values = timerValueButton.getText().toString();
        dialog.refresh();
        dialog.show();
    }

    public void showBalDeltaDialog()
    {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61697;
        dialog.config.listener = dialogListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.chg_bal_cell_delta);
        dialog.config.maxValues = "199";
        dialog.config.minValues = "000";
        // The stored integer is zero-padded to three digits to match the 000 to 199 pattern, so a
        // delta of 5 opens as 005.
        dialog.config.values = String.format("%03d",Integer.valueOf(balDeltaButton.getText().toString()));
        dialog.refresh();
        dialog.show();
    }

    public void showBalVolResetDialog()
    {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
        dialog.config.resultCode = 61698;
        dialog.config.listener = dialogListener;
        dialog.config.titleTypeface = app.config.dosisTypeface;
        dialog.config.typeface = valueTypeface;
        dialog.config.title = app.getString(R.string.chg_bal_vol_reset);
        dialog.config.maxValues = "9.9";
        dialog.config.minValues = "0.0";
        // Re-formatting with Locale.ENGLISH keeps a dot as the decimal separator, matching the 0.0
        // to 9.9 pattern and the Float.valueOf parse in onClickBtnSave.
        dialog.config.values = String.format(Locale.ENGLISH,"%.01f",Float.valueOf(balVolResetButton.getText().toString()));
        dialog.refresh();
        dialog.show();
    }



    /****************************************************************************************
     * FUNCTION
     ****************************************************************************************/
    public void refreshValues()
    {
        // Every value button is overwritten with the stored values, which discards any unsaved
        // edits on the page.
        timerValueButton.setText(ValueFormat.formatHoursMinutes(data.chargeTimer));
        beepSwitch.setChecked(app.config.chgBeeper);
        balDeltaButton.setText(String.format("%d",data.balanceDelta));
        balVolResetButton.setText(String.format(Locale.ENGLISH,"%.01f",data.balVolResetValue));
        // Resetting mode to 0 marks that no save is pending, and messageHandler reads the mode
        // before it calls this method.
        data.mode = 0;
        // Dismissing here closes whatever sync dialog was open once the values are on screen.
        pageHelper.dismiss();
    }

    public void onClickBtnCHGTimerValue(View v)
    {
        showTimerDialog();
    }

    public void onClickCHGBALDeltaValue(View v)
    {
        showBalDeltaDialog();
    }

    public void onClickCHGBALVolResetValue(View v)
    {
        showBalVolResetDialog();
    }

    public void onClickBtnSave(View v)
    {
        // Mode 1 marks this request as a save, so the reply handled in messageHandler ends with a
        // sync-done dialog instead of a silent refresh.
        data.mode = 1;
        data.balanceDelta = Integer.valueOf(balDeltaButton.getText().toString());
        // The timer shows blank until one is entered; a blank timer keeps the stored value.
        if (timerValueButton.length() > 0)
            data.chargeTimer = ValueFormat.parseHoursMinutes(timerValueButton.getText().toString());
        data.balVolResetValue = Float.valueOf(balVolResetButton.getText().toString());
        app.config.chgBeeper = beepSwitch.checked;
        // This is the same packet 24 that onResume queues to request values, sent only after data
        // holds the edits.
        app.protocol.addPacket(24);
        pageHelper.showSyncData(dialogCallback);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {

        // Views are filled first from the values already in data, so the page shows them while the
        // request is pending or when the BLE state is not 6.
        refreshValues();

        //check connection state
        if(app.bleManager.state == 6) {
            //send request
            app.protocol.addPacket(24);
            pageHelper.showSyncData(dialogCallback);
        } else
            pageHelper.showNotReady(dialogCallback);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_chg_display);

        //Find Views
        initViews();

        //handle message
        handler = messageHandler;
    }

    //Handler
    public android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case 21761:
                    // The not-ready dialog appears only for an arg1 of 20 while the BLE state is
                    // not 6, and other messages with this code are ignored.
                    if (msg.arg1 == 20 && app.bleManager.state != 6)
                        pageHelper.showNotReady(dialogCallback);
                    break;

                case 26112:
                    switch (msg.arg1)
                    {
                        case 24:
                            // The mode is copied before refreshValues resets it to 0; without this
                            // copy the sync-done dialog could never appear. After onClickBtnSave
                            // the mode is 1, so the reply refreshes the views and then shows sync
                            // done, while after onResume the mode is 0 and only the refresh
                            // happens.
                            byte dataMode = data.mode;
                            refreshValues();
                            if (dataMode == 1)
                                pageHelper.showSyncDone(dialogCallback);
                            break;
                    }
                    break;

            }

        }
    };

    /****************************************************************************************
     * BUTTON CALLBACK
     ****************************************************************************************/
    @Override
    public void onClickPageBtnClose(View v)
    {
        // finish is called before the base close handler runs.
        finish();
        super.onClickPageBtnClose(v);
    }

    @Override
    public void onClickPageBtnOption(View v)
    {
        super.onClickPageBtnOption(v);
    }

}
