/*
 * Lists the firmware files found in storage along with the connected device's version, code and
 * last upgrade date, and opens the file detail page for a tapped entry. initViews builds the file
 * list once and wires the list view. onResume refreshes the device fields and the adapter; when
 * bleManager.state is not 6 it shows a not-ready message, and any choice or timeout on that
 * message closes the page. A tapped row reaches FirmwareBinFileInfoDisplay through data.codec.
 */
package com.brarevio.neptune15.firmware;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;
import upgrade.FirmwareFileList;
import adapter.FirmwareFileAdapter;

import java.util.Date;
import java.util.Locale;

public class FirmwareDeviceInfoDisplay extends BasePageActivity {

    TextView deviceInfoView = null;
    TextView firmwareHeaderView = null;
    TextView versionTitleView = null;
    TextView versionView = null;
    TextView codeTitleView = null;
    TextView codeView = null;
    TextView lastUpgradeTitleView = null;
    TextView lastUpgradeView = null;
    ListView firmwareFileListView = null;

    /**
     * Built once in initViews from storagePaths.loadFileList. refreshFileList only copies it
     * again, so storage is not read again on resume.
     */
    FirmwareFileList fileList = null;
    FirmwareFileAdapter fileAdapter = null;

    Date lastUpgradeDate = null;
    int pendingCount = 0;

    /**
     * Any choice or timeout finishes the page; it is used by the not-ready message from onResume.
     */
    ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener() {
        @Override
        public void onTimeout(int id, ChoiceDialog2 dlg) {
            finish();
        }

        @Override
        public void onChoice(int action, int id, ChoiceDialog2 dlg) {
            finish();
        }
    };

    /**
     * Installed as the page handler in onCreate; it ignores every message.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public void initViews() {
        setPageTitle(getString(R.string.firmware_upgrade).toUpperCase(Locale.ENGLISH));

        deviceInfoView = (TextView) findViewById(R.id.textDeviceInfo);
        firmwareHeaderView = (TextView) findViewById(R.id.textFirmwareList);
        versionTitleView = (TextView) findViewById(R.id.textDeviceVersionTitle);
        versionView = (TextView) findViewById(R.id.textDeviceVersion);
        codeTitleView = (TextView) findViewById(R.id.textDeviceCodeTitle);
        codeView = (TextView) findViewById(R.id.textDeviceCode);
        lastUpgradeTitleView = (TextView) findViewById(R.id.textDeviceLastUpgradeTitle);
        lastUpgradeView = (TextView) findViewById(R.id.textDeviceLastUpgrade);
        firmwareFileListView = (ListView) findViewById(R.id.listFirmwareFile);

        deviceInfoView.setTypeface(titleTypeface);
        firmwareHeaderView.setTypeface(titleTypeface);
        versionTitleView.setTypeface(titleTypeface);
        versionView.setTypeface(valueTypeface);
        codeTitleView.setTypeface(titleTypeface);
        codeView.setTypeface(valueTypeface);
        lastUpgradeTitleView.setTypeface(titleTypeface);
        lastUpgradeView.setTypeface(valueTypeface);

        fileList = new FirmwareFileList(app.storagePaths.loadFileList(), 0l);
        fileAdapter = new FirmwareFileAdapter(app, titleTypeface);
        firmwareFileListView.setAdapter(fileAdapter.listAdapter);
        firmwareFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFirmwareFile(position);
            }
        });
    }

    public void refreshFileList() {
        // Cleared first so that repeated resumes don't duplicate rows. Items follow the order of
        // fileList.files, which openFirmwareFile relies on when it looks up a row's position.
        fileAdapter.items.clear();
        for (int i = 0; i < fileList.files.size(); i++) {
            fileAdapter.add(fileList.files.get(i));
        }
    }

    protected void refreshDeviceInfo() {

        // The special value shows the bootloader label in the title typeface. Both branches set
        // the typeface because the same view is reused on every resume.
        if (app.dataHolder.cryptoCore.packedClock.isSpecialValue()) {
            versionView.setTypeface(titleTypeface);
            versionView.setText(getString(R.string.str_bootloader));
        } else {
            versionView.setTypeface(valueTypeface);
            versionView.setText(data.cryptoCore.packedClock.text);
        }

        codeView.setText(data.cryptoCore.serialDate.text);
        lastUpgradeView.setText(data.cryptoCore.dateStamp.formatDisplay());
    }

    public void openFirmwareFile(int position) {
        // The chosen item becomes data.codec, which the next page reads for its fields and file
        // path.
        data.codec = fileAdapter.items.get(position);
        openActivity(FirmwareBinFileInfoDisplay.class);
    }

    @Override
    public void finish() {
        super.finish();
    }

    ///////////////////////////
    // Callback / Events
    ///////////////////////////

    @Override
    public void onClickPageBtnClose(View view) {
        finish();
        super.onClickPageBtnClose(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firmware_device_info_display);
        initViews();
        handler = messageHandler;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the device fields are read again each time the page comes back
        // into view.
        refreshDeviceInfo();
        refreshFileList();

        if (app.bleManager.state != 6) {
            dialogManager.showMessage(61969,
                    getString(R.string.device_not_ready), "", dialogListener);
        }

        super.onResume();
    }
}
