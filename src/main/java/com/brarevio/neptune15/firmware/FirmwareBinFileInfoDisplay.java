/*
 * Shows the details of the firmware file held in data.codec and runs the upgrade by sending it
 * packet by packet through app.protocol. initViews reads the file size and the codec's text
 * fields. The upgrade button leads through two ChoiceDialog2 prompts to retryUpgrade, which builds
 * a fresh Codec and queues code 128. Replies reach uploadHandler, which onCreate installs as the
 * page handler: each acknowledgement calls onPacketReceived, then the two reboot waits run, and
 * finally the done message appears. Choices on the done, failed and in-progress dialogs close the
 * page through finish, which restores live polling.
 */
package com.brarevio.neptune15.firmware;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.jalmevio.lib.element.SPTImgButton;

import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;
import app.storage.RecordFile;
import codec.Codec;
import channel.ChannelData;

import java.util.Locale;

public class FirmwareBinFileInfoDisplay extends BasePageActivity {

    TextView fileNameView = null;
    TextView fileSizeTitleView = null;
    TextView fileSizeView = null;
    TextView versionTitleView = null;
    TextView versionView = null;
    TextView fileDateTitleView = null;
    TextView fileDateView = null;
    TextView fileDescView = null;
    Button updateButton = null;
    SPTImgButton deviceUpgradeButton = null;

    /**
     * Holds data.codec for display until retryUpgrade replaces it with a new Codec built from the
     * same file fields, so each attempt works on its own object.
     */
    Codec transfer = null;

    /**
     * Used only in initViews to read the file size, and closed there right after.
     */
    RecordFile fileReader = null;
    /**
     * Holds the last packet returned by transfer.nextPacket; its first byte chooses the branch in
     * onPacketReceived. retryUpgrade sets transferState to 0, so the initial zero bytes are
     * replaced before the first packet is sent.
     */
    byte[] packetBuffer = new byte[64];
    /**
     * Counts the packets fetched since retryUpgrade reset it and is written into
     * channelData.channel, so the first packet gets 1.
     */
    int packetIndex = 0;

    ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int id, ChoiceDialog2 dlg) {

        }

        @Override
        public void onChoice(int action, int id, ChoiceDialog2 dlg) {
            // The dialog is cancelled before any id is checked. A prompt opened next, such as
            // showConfirmDialog, then reuses dialogManager.dialog when one exists.
            dlg.cancel();
            switch (id) {
                // Ids 24576 and 24579 fall through to finish, while 24577 and 24578 leave the page
                // open.
                case 24576:
                case 24579:
                    break;

                case 24577:
                case 24578:
                    return;

                // Action 0 moves on to the confirmation prompt; any other action only closes this
                // one and keeps the page.
                case 61456:
                    if (action != 0) return;
                    showConfirmDialog();
                    return;

                // Only action 0 on the confirmation starts the transfer.
                case 61457:
                    if (action != 0) return;
                    startUpgrade();
                    return;
            }
            // Reached for 24576, 24579 and every id without its own case, such as the done
            // (61586), failed (61588) and in-progress (61458) dialogs.
            finish();
        }
    };

    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 21761:
                    // Ignored unless arg1 is 20 and bleManager.state is not 6, the state onResume
                    // needs before starting a session.
                    if (msg.arg1 != 20) return;
                    if (app.bleManager.state == 6) return;

                    // Dismissed first, so the not-ready view replaces any upload dialog still
                    // shown.
                    dialogManager.dismiss();
                    pageHelper.showNotReady(dialogListener);
                    break;

                case 26112:
                    // arg1 values 128, 129, 131 and 132 are the codes queued by retryUpgrade,
                    // onPacketReceived, waitForReboot and waitForLongReboot.
                    switch (msg.arg1) {
                        case 128:
                            // After the start reply, the first data packet waits 5000 ms and is
                            // sent through message 61938.
                            uploadHandler.sendEmptyMessageDelayed(61938, 5000);
                            break;

                        case 129:
                            onPacketReceived();
                            break;

                        case 131:
                            waitForLongReboot();
                            break;

                        case 132:
                            // After the long reboot wait, 10000 ms pass before 61941 queues code
                            // 16 and reports success.
                            uploadHandler.sendEmptyMessageDelayed(61941, 10000);
                            break;
                    }
                    break;

                case 25856:
                    // Only arg1 82 counts as a failure; any choice on the failed message then
                    // finishes the page.
                    if (msg.arg1 != 82) return;
                    dialogManager.showMessage(61588,
                            getString(R.string.firmware_update_failed),
                            getString(R.string.firmware_upgrade_title), dialogListener);
                    break;

                case 61938:
                    // Shortens the timeout from the 5000 ms set in retryUpgrade to 500 ms for the
                    // data packets, before the first one is fetched.
                    app.protocol.setTimeouts(500, 5);
                    onPacketReceived();
                    break;

                case 61941:
                    app.protocol.addPacket(16);
                    dialogManager.dismiss();
                    dialogManager.showMessage(61586,
                            getString(R.string.firmware_update_done),
                            getString(R.string.firmware_upgrade_title), dialogListener);
                    break;
            }
        }
    };

    void initViews() {
        setPageTitle(getString(R.string.firmware_upgrade).toUpperCase(Locale.ENGLISH));
        transfer = data.codec;

        fileReader = new RecordFile();
        // Opened only for the size shown below.
        fileReader.openForRead(data.codec.filePath);

        fileNameView = (TextView) findViewById(R.id.textFileName);
        fileSizeTitleView = (TextView) findViewById(R.id.textFileSize);
        fileSizeView = (TextView) findViewById(R.id.textFileSizeValue);
        versionTitleView = (TextView) findViewById(R.id.textVersion);
        versionView = (TextView) findViewById(R.id.textVersionValue);
        fileDateTitleView = (TextView) findViewById(R.id.textFileDate);
        fileDateView = (TextView) findViewById(R.id.textFileDateValue);
        fileDescView = (TextView) findViewById(R.id.textFileDescValue);
        updateButton = (Button) findViewById(R.id.btnUpdate);
        deviceUpgradeButton = (SPTImgButton) findViewById(R.id.imgBtnDeviceUpgrade);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_firmware_upgrade);
        deviceUpgradeButton.setAppearance(icon, getString(R.string.firmware_upgrade_start).toUpperCase(Locale.ENGLISH),
                titleTypeface, 13.0f, 0);

        fileNameView.setTypeface(titleTypeface);
        fileSizeTitleView.setTypeface(titleTypeface);
        fileSizeView.setTypeface(valueTypeface);
        versionTitleView.setTypeface(titleTypeface);
        versionView.setTypeface(valueTypeface);
        fileDateTitleView.setTypeface(titleTypeface);
        fileDateView.setTypeface(valueTypeface);
        fileDescView.setTypeface(titleTypeface);
        updateButton.setTypeface(titleTypeface);

        // Divides available() bytes by 1024 and shows two decimals, e.g. 5120 bytes shows 5.00 KB.
        // String.format uses the default locale, so the decimal mark can differ.
        fileSizeView.setText(String.format("%.02f KB", fileReader.available() / 1024.0f));
        fileReader.close();
        // Cleared here, then filled by refreshFileInfo from transfer.
        versionView.setText("");
        fileDateView.setText("");
        fileDescView.setText("");
        fileNameView.setText("");

        refreshFileInfo();

        // Only deviceUpgradeButton is disabled when data.locked is set.
        if (data.locked) {
            deviceUpgradeButton.setEnabled(false);
        }
    }

    public void showUpgradeDialog() {
        ChoiceDialog2 dlg = null;

        // Reuses the dialog dialogManager already holds, so every field is reset below. applyLayout
        // must run after the fields are set.
        if (dialogManager.dialog == null) {
            dlg = new ChoiceDialog2(this, 61456, dialogListener);
        } else {
            dlg = dialogManager.dialog;
        }

        // Set to the same 61456 as the constructor, so a reused dialog takes this prompt's id.
        dlg.selectedIndex = 61456;
        dlg.setLayoutWidth(280);
        dlg.options.clear();
        dlg.options.add(getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        dlg.options.add(getString(R.string.str_cancel).toUpperCase(Locale.ENGLISH));
        dlg.message = getString(R.string.firmware_update_take_few_minutes);
        dlg.title = getString(R.string.firmware_upgrade_title).toUpperCase(Locale.ENGLISH);
        dlg.showProgress = false;
        dlg.timeoutEnabled = false;
        dlg.typeface = titleTypeface;
        dlg.applyLayout();
        dlg.show();
    }

    public void showConfirmDialog() {
        ChoiceDialog2 dlg = null;

        if (dialogManager.dialog == null) {
            dlg = new ChoiceDialog2(this, 61457, dialogListener);
        } else {
            dlg = dialogManager.dialog;
        }

        dlg.selectedIndex = 61457;
        // Width 0 here, against 280 in showUpgradeDialog. Each prompt sets its own width because a
        // reused dialog keeps the last one set.
        dlg.setLayoutWidth(0);
        dlg.options.clear();
        dlg.options.add(getString(R.string.firmware_upgrade_btn).toUpperCase(Locale.ENGLISH));
        dlg.options.add(getString(R.string.str_cancel).toUpperCase(Locale.ENGLISH));
        dlg.message = getString(R.string.firmware_update_sure);
        dlg.title = getString(R.string.firmware_upgrade_title).toUpperCase(Locale.ENGLISH);
        dlg.showProgress = false;
        dlg.timeoutEnabled = false;
        dlg.typeface = titleTypeface;
        dlg.applyLayout();
        dlg.show();
    }

    /**
     * Called once from initViews, while transfer is still data.codec.
     */
    public void refreshFileInfo() {
        fileDateView.setText(transfer.date);
        fileDescView.setText(transfer.description);
        versionView.setText(transfer.version);
        fileNameView.setText(transfer.fileName);
    }

    public void waitForReboot() {
        // Reached when a packet starts with -16. It queues 131, and that reply moves on to
        // waitForLongReboot.
        app.protocol.setTimeouts(5000, 5);
        // dialogManager.dialog must already exist here; retryUpgrade creates it through showTimed.
        dialogManager.dialog.setMessageText(getString(R.string.firmware_update_reconnect_device));
        dialogManager.dialog.setTitleText(getString(R.string.firmware_upgrade_title).toUpperCase(Locale.ENGLISH));
        app.protocol.addPacket(131);
    }

    public void waitForLongReboot() {
        // Raises the timeout to 10000 ms for code 132; its reply schedules the final 61941 step
        // after another 10000 ms.
        app.protocol.setTimeouts(10000, 5);
        dialogManager.dialog.setMessageText(getString(R.string.firmware_update_reconnect_device));
        dialogManager.dialog.setTitleText(getString(R.string.firmware_upgrade_title).toUpperCase(Locale.ENGLISH));
        app.protocol.addPacket(132);
    }

    public void onPacketReceived() {
        float percent;

        // In transferState 2 no new packet is fetched: the previous packetBuffer is sent again
        // under the same packetIndex.
        if (data.transferState != 2) {
            packetBuffer = transfer.nextPacket();
            packetIndex++;
        }

        // the first byte tells whether to wait for the device, stop, or send the packet
        switch (packetBuffer[0]) {
            // -16 starts the reboot wait. -12 queues nothing, so no further 129 reply calls this
            // method again.
            case -16:
                waitForReboot();
                break;

            case -12:
                break;

            default:
                data.channelData = new ChannelData(packetBuffer);
                data.channelData.channel = packetIndex;
                // Queuing 129 makes its reply call back here, so each acknowledgement pulls the
                // next packet.
                app.protocol.addPacket(129);
                // For example, sentSize 51200 of totalSize 102400 gives 50.0. The cap of 99.5
                // keeps the in-progress text below 100.
                percent = transfer.sentSize * 100.0f / transfer.totalSize;

                if (percent > 99.5f) {
                    percent = 99.5f;
                }

                // %05.02f zero-pads to width 5, so 5.5 shows as "05.50" and 50.0 as "50.00".
                dialogManager.dialog.setMessageText(String.format("( %05.02f %% )\r\n%s\r\n",
                        percent, getString(R.string.firmware_update_in_process)));
                break;
        }
    }

    public void retryUpgrade() {
        // Built from data.codec's name, path and id rather than reusing data.codec itself. begin()
        // runs before the first nextPacket.
        transfer = new Codec(0l);
        transfer.fileName = data.codec.fileName;
        transfer.filePath = data.codec.filePath;
        transfer.fileId = data.codec.fileId;
        transfer.begin();
        // Title and layout are applied after showTimed, so they appear on the timed dialog it
        // creates.
        dialogManager.showTimed(61458,
                getString(R.string.firmware_update_in_process), dialogListener, 0);
        dialogManager.dialog.title = getString(R.string.firmware_upgrade_title).toUpperCase(Locale.ENGLISH);
        dialogManager.dialog.applyLayout();

        // Reset so that onPacketReceived fetches a new packet and the first packet gets index 1.
        data.transferState = 0;
        packetIndex = 0;

        // Sets a 5000 ms timeout for the start code 128; its reply arrives as message 26112 with
        // arg1 128.
        app.protocol.setTimeouts(5000, 5);
        app.protocol.addPacket(128);
    }

    public void startUpgrade() {
        retryUpgrade();
    }

    @Override
    public void finish() {
        // Clears the response timeout and resumes live polling before the activity finishes. Most
        // dialog choices end up here.
        app.protocol.setTimeouts(0, 0);
        app.protocol.startLive();
        super.finish();
    }

    ///////////////////////////
    // Callback / Events
    ///////////////////////////

    public void onClickBtnUpgrade(View view) {
        showUpgradeDialog();
    }

    @Override
    public void onClickPageBtnClose(View view) {
        finish();
        super.onClickPageBtnClose(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AppClass) getApplicationContext();
        setContentView(R.layout.firmware_bin_file_info_display);

        initViews();
        // Points the base page's handler field at uploadHandler after the views exist.
        handler = uploadHandler;
    }

    @Override
    protected void onResume() {
        // In state 6 the queue is cleared and live polling stops while the page is open. Otherwise
        // the dialog listener is bound again.
        if (app.bleManager.state == 6) {
            app.protocol.clearQueue();
            app.protocol.stopLive();
        } else {
            pageHelper.showNotReady(dialogListener);
        }
        super.onResume();
    }
}
