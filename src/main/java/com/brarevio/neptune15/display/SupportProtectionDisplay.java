/*
 * Sends one road-on command, packet 23, to the device when its button is pressed, connecting first
 * if needed. onClickRoadOn sets roadOnRequested and calls sendRoadOn; when not connected,
 * sendRoadOn only starts a connection, and messageHandler calls it again once a connection-state
 * message finds state 6. The page-23 reply clears the flag and shows sync-done, so later
 * reconnects send nothing.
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
import app.dialog.ChoiceDialog2.ChoiceListener;
import app.page.BasePageActivity;

public class SupportProtectionDisplay extends BasePageActivity {

    Button roadOnButton = null;
    TextView roadOnInfoText = null;

    /**
     * Records a button press until the device answers it, so a send can also happen once a
     * connection is made. sendRoadOn sends nothing while this is false.
     */
    boolean roadOnRequested = false;

    public void initViews() {

        setPageTitle(getString(R.string.app_name));

        roadOnButton = (Button) findViewById(R.id.btnRoadOnSet);

        roadOnInfoText = (TextView) findViewById(R.id.textRoadOnInfo);

        roadOnButton.setTypeface(titleTypeface);

        roadOnInfoText.setTypeface(titleTypeface);
    }

    public void sendRoadOn() {

        // state 6: device connected
        if (6 != app.bleManager.state) {
            // Not connected: only a connect is started here, and the send waits for the
            // connection-state message handled in messageHandler.
            app.bleManager.connect();
        } else {
            if (roadOnRequested) {
                // Mode and secondOption are set in data before addPacket(23) is called.
                data.mode = 2;
                data.secondOption = true;
                app.protocol.addPacket(23);
                // The sync dialog uses roadOnListener, so its choices and a timeout are handled
                // there.
                pageHelper.showSyncData(roadOnListener);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    ChoiceListener roadOnListener = new ChoiceListener() {

        @Override
        public void onChoice(int choiceType, int choiceResult, ChoiceDialog2 dialog) {

            dialog.cancel();

            // Results 24576, 24578 and 24579 close the page; any other result only cancels the
            // dialog.
            switch (choiceResult) {
                case 24576:
                case 24578:
                case 24579: {
                    finish();
                }
                break;
            }
        }

        @Override
        public void onTimeout(int choiceType, ChoiceDialog2 dialog) {

            // A timeout shows the sync error with the same listener; roadOnRequested stays true,
            // so the next connection-state message with state 6 sends again.
            pageHelper.showSyncError(roadOnListener);
        }
    };

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void onClickPageBtnOption(View v) {

        super.onClickPageBtnOption(v);
    }

    @Override
    public void onClickPageBtnClose(View v) {

        finish();
        super.onClickPageBtnClose(v);
    }


    public void onClickRoadOn(View v) {

        // The flag is set before the call so that, if sendRoadOn only starts a connection, the
        // send still happens when the connected message arrives.
        roadOnRequested = true;
        sendRoadOn();
    }

    ////////////////////////////////////////////////////////////////////////////

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // page data received
                case 26112: {
                    switch (msg.arg1) {
                        case 23: {
                            // Every page-23 reply shows completion, whatever data.mode holds. The
                            // press is answered, so a reconnect sends nothing more.
                            roadOnRequested = false;
                            pageHelper.showSyncDone(roadOnListener);
                        }
                        break;
                    }
                }
                break;
                // connection state changed
                case 21761: {
                    switch (msg.arg1) {
                        case 20: {
                            // Each connection-state message that finds state 6 calls sendRoadOn;
                            // whether it sends depends on roadOnRequested.
                            if (6 == app.bleManager.state) {
                                sendRoadOn();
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
        setContentView(R.layout.support_protection_display);

        initViews();
        handler = messageHandler;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
