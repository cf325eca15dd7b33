/*
 * Reads the list of log records stored on the connected device and lets the user choose which ones
 * to import. onResume calls startLoad when the connection state is 6; it shows a wait dialog,
 * clears the list, stops live mode and sends packet 114. Each 114 reply in loadHandler adds one
 * entry and schedules the next request 500 later with message 63745, until a startPosition of
 * 0xFFFFFFFF ends the list and restores live mode. The import button copies the checked entries
 * into data.items and opens LogDeviceExportListDisplay. finish drops any pending 63745 so no
 * request is sent after the page closes.
 */
package com.brarevio.neptune15.app.log;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;

/**
 * @brief (手機-清單裝置記錄)
 */
public class LogDeviceListDisplay extends BasePageActivity {    

    // =========================================================================================================================================

    TextView deviceTypeTitle = null;
    TextView deviceStatusTitle = null;
    TextView deviceGroupTitle = null;
    SPTImgButton importButton = null;

    ListView recordList = null;	    
    /**
     * Its entries are the records read from the device, in the order the replies arrive.
     */
    DeviceLogList recordController = null;

    // ---------------------------------------------------------------------
    // Initialize UI and build page style in resources
    private void initViews() {
        setPageTitle(getString(R.string.record_import).toUpperCase(Locale.ENGLISH));

        importButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceImport);
        importButton.setAppearance(BitmapFactory.decodeResource(getResources(), R.drawable.icon_import), getString(R.string.import_record).toUpperCase(Locale.ENGLISH), titleTypeface, 12, 0);

        recordList = (ListView) this.findViewById(R.id.listDeviceLogRecord);

        recordController = new DeviceLogList(getApplicationContext(), valueTypeface);
        recordList.setAdapter(recordController.adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }



    // =========================================================================
    // Functions


    // =========================================================================

    public void startLoad(){
        // The wait dialog uses id 63744, so choosing on it through loadListener dismisses it and
        // closes the page.
        dialogManager.showQuit(63744, getString(R.string.loading_wait), getString(R.string.record_import), loadListener);
        recordController.entries.clear();
        recordController.adapter.notifyDataSetChanged();
        data.recordReadCount = 0;
        // Stop live mode block
        app.protocol.stopLive();        
        app.protocol.clearQueue();
        // These timeouts stay until the end marker or finish sets them back to 0, 0.
        app.protocol.setTimeouts(300, 10);
        app.protocol.addPacket(114);
    }

    public void scheduleNextEntry(){
        // The next request is scheduled only while connected; otherwise the chain stops and the
        // list keeps what was read so far.
        if (app.bleManager.state == 6){
            data.recordReadCount++;
            loadHandler.sendEmptyMessageDelayed(63745, 500);
        }
    }
        

    ChoiceDialog2.ChoiceListener loadListener = new ChoiceDialog2.ChoiceListener(){
        @Override
        public void onChoice(int choiceResult, int dialogId, ChoiceDialog2 theDialog){
            // 24576 and 24579 only close the page; 63744 and 65281 also dismiss the dialog first.
            switch(dialogId){
            case 24576:
            case 24579:
                finish();
                break;
            case 63744:
            case 65281:
                dialogManager.dismiss();
                finish();
                break;
            }
        }

        @Override
        public void onTimeout(int dialogId, ChoiceDialog2 theDialog){
            // A timeout on any dialog with this listener turns into the sync error dialog, which
            // uses the same listener.
            pageHelper.showSyncError(loadListener);
        }
    };
    
    // -------------------------------------------------------------------------
    public Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {     
            switch (msg.what){
            case 26112:
                switch(msg.arg1){
                case 114:
                    // 0xFFFFFFFF marks the end of the record list
                    if (data.startPosition != 0xFFFFFFFFL){
                        recordController.addEntry(0, false, data.recordNumber, data.recordTime, data.startPosition, data.endPosition, data.interval);
                        recordController.adapter.notifyDataSetChanged();
                        scheduleNextEntry();
                    } else {
                        dialogManager.dismiss();
                        app.protocol.setTimeouts(0, 0);
                        app.protocol.startLive();
                    }
                    break;
                }
                break;
                
            case 21761:
                if (msg.arg1 == 20) {
                    if (app.bleManager.state != 6) {
                        pageHelper.showNotReady(loadListener);
                    }
                }
                break;

            // Posted only by scheduleNextEntry. Requests the next record entry.
            case 63745:
        		app.protocol.addPacket(114);
                break;
            }
        }
    };

    // -------------------------------------------------------------------------
    public void onClickBtnDeviceImport(View v){
    	// With no entries, or none checked, nothing happens and the page stays open.
    	if (recordController.entries.size()==0) return;
    	
    	// A new list replaces whatever an earlier visit left in data.items.
    	data.items = new ArrayList<>();
    	
    	for(int i=0; i < recordController.entries.size(); i++){
    		if (recordController.entries.get(i).checked)
    			data.items.add(recordController.entries.get(i));
    	}
    	
    	if (data.items.size()>0){
    		app.openPage(LogDeviceExportListDisplay.class);
    		finish();
    	}
    }


	// =========================================================================
    // Overridden Activity later
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.log_device_list_display);
        // init
        initViews();
        // Set after initViews, since the handler adds rows through recordController.
        handler = loadHandler;
       
	}
	@Override
	protected void onResume(){
		// Each time the page comes back into view the list is cleared and read again from the
		// device.
		if (app.bleManager.state == 6) {
            startLoad();
		} else {
            pageHelper.showNotReady(loadListener);
		}	    
        super.onResume();
	}
    @Override
    public void finish(){
        // Dropping the queued 63745 keeps a late packet 114 from being sent after live mode is
        // restored.
        loadHandler.removeMessages(63745);
        // Restore live mode
        app.protocol.setTimeouts(0, 0);
        app.protocol.startLive();
        super.finish();
    }
	// =========================================================================
	
    @Override
    public void onClickPageBtnClose(View v){	
        loadHandler.removeMessages(63745);
        finish();
        super.onClickPageBtnClose(v);
    }
};
