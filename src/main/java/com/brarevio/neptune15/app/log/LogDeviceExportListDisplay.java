/*
 * Imports the device log records chosen on the previous page into Record files, one entry at a
 * time. startImport stops live mode, clears the protocol queue and walks recordAdapter's entries
 * by currentIndex; each entry is read in pages of at most batchSize samples by packet 116, and
 * replies (message 26112) reach importHandler, which calls importNextBatch for the next page or
 * importNextRecord to store sample bytes. A per-sample path (startRecordImport, packet 115)
 * follows the same order. Progress lives in the shared data object, so each packet is requested
 * only after the previous reply has updated it. After the last entry, timeouts are reset and live
 * mode restarts before a completion dialog closes the page.
 */
package com.brarevio.neptune15.app.log;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import item.Item;
import app.page.BasePageActivity;
import records.Record;

public class LogDeviceExportListDisplay extends BasePageActivity {    
    
    // =========================================================================
    // Layout variables

    LinearLayout rootLayout;

    TextView deviceTypeTitle;
    TextView deviceStatusTitle;
    TextView deviceGroupTitle;

    ListView  recordList;    
    
    SPTImgButton importButton;
    

    
    LinearLayout importInfoLayer;
    TextView importInfoText;
    
    /**
     * Holds the records queued for import; currentIndex indexes its entries and only moves
     * forward.
     */
    DownloadLogList recordAdapter = null;

    /**
     * currentRecord is the entry being read; importer is a new Record for each entry and is closed
     * when that entry ends.
     */
    public Item currentRecord;
    public int currentIndex;
    public Record importer = null;
    
    public int pendingCount = 0;
    /**
     * Most samples asked for in one page request; startImport also scales the protocol timeout by
     * it (10 gives 10 * 1000 = 10000).
     */
    public int batchSize = 10;

	// =========================================================================
    // Functions

    // -------------------------------------------------------------------------
    // Initialize UI and build page style in resources
    private void initViews() {

        setPageTitle(getString(R.string.record_import).toUpperCase(Locale.ENGLISH));

        rootLayout = (LinearLayout) this.findViewById(R.id.layerRoot);
    	
        deviceTypeTitle = (TextView) this.findViewById(R.id.textDeviceTypeTitle);
        deviceStatusTitle = (TextView) this.findViewById(R.id.textDeviceStatusTitle);
        deviceGroupTitle = (TextView) this.findViewById(R.id.textDeviceGroupTitle);
        recordList = (ListView) this.findViewById(R.id.listDeviceLogRecord);

        importButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceImport);
        importInfoLayer = (LinearLayout) this.findViewById(R.id.layerImportInfo);
        importInfoText = (TextView) this.findViewById(R.id.textImportInfo);
        
    	importButton.setAppearance(BitmapFactory.decodeResource(getResources(), R.drawable.icon_import), getString(R.string.import_start).toUpperCase(Locale.ENGLISH), titleTypeface, 12, 0); 
    	importInfoText.setTypeface(titleTypeface);
    	
    	recordAdapter = new DownloadLogList(getApplicationContext(), valueTypeface, titleTypeface);
        recordList.setAdapter(recordAdapter.adapter);
        
        // data.items holds the entries checked on LogDeviceListDisplay, in their list order, which
        // becomes the import order.
        for(int i=0; i < data.items.size(); i++){
        	recordAdapter.addEntry(data.items.get(i));
        }
    }

    // --------------------------------------------------------------------------
    
    ChoiceDialog2.ChoiceListener importListener = new ChoiceDialog2.ChoiceListener(){
        @Override
        public void onChoice(int choiceResult, int dialogId, ChoiceDialog2 theDialog){
        	// Dialog 63744 (timeout) and 63745 (finished), along with 24576 and 24579, dismiss and
        	// close the page; any other id, such as 65280 from the not-ready message, leaves the
        	// page open.
        	switch(dialogId){
        	case 24576:
        	case 24579:
        	case 63744:
        	case 63745:
        		dialogManager.dismiss();
        		finish();
        		break;
        	default:
        		return;
        	}
        }
        
        @Override
        public void onTimeout(int dialogId, ChoiceDialog2 theDialog){
        }
        
    };
    
    // =========================================================================================================================================
    
    public void onPageImported(){
        // Marks the finished entry at its endTime, then starts the next entry; with 3 entries,
        // index 2 is not below 3 - 1, so the import ends there. Live mode is restored before the
        // dialog so the link is back to normal even if the dialog is left open.
        importer.closeSession();
        recordAdapter.updateProgress(currentIndex, currentRecord.endTime);
        // 準備下一個記錄
        if (currentIndex < recordAdapter.entries.size()-1){
            currentIndex++;
            startBatchImport();
        } else {
            app.protocol.setTimeouts(0, 0);
            app.protocol.startLive();
            dialogManager.showMessage(63745, getString(R.string.loading_end), getString(R.string.record_import), importListener);            
        }
    }

    /**
     * Same ending as onPageImported, but the next entry goes through the per-sample path.
     */
    public void onRecordImported(){
        importer.closeSession();
        recordAdapter.updateProgress(currentIndex, currentRecord.endTime);
        // 準備下一個記錄
        if (currentIndex < recordAdapter.entries.size()-1){
            currentIndex++;
            startRecordImport();
        } else {
            app.protocol.setTimeouts(0, 0);
            app.protocol.startLive();
            dialogManager.showMessage(63745, getString(R.string.loading_end), getString(R.string.record_import), importListener);            
        }
    }
    
    /**
     * Per-sample path: starts at startTime with requestCount 0 and asks for one sample with packet
     * 115; each reply goes through onSampleResult to continueImport.
     */
    public void startRecordImport(){
    	currentRecord = recordAdapter.entries.get(currentIndex);
    	data.currentPosition = currentRecord.startTime;
    	data.requestCount = 0;

        importer = new Record(app);
        importer.startRecord((int)currentRecord.recordNumber, currentRecord.dateSeconds, currentRecord.interval);
        app.protocol.addPacket(115);
        importInfoText.setText(String.format("Import %d/%d", currentIndex+1, recordAdapter.entries.size()));
    }

    /**
     * endPosition 0 tells importNextBatch that this is the first page, so reading begins at
     * startTime.
     */
    public void startBatchImport(){
    	currentRecord = recordAdapter.entries.get(currentIndex);
        data.endPosition = 0;
        data.interval = currentRecord.interval;

        importer = new Record(app);
        importer.startRecord((int)currentRecord.recordNumber, currentRecord.dateSeconds, currentRecord.interval);
        importInfoText.setText(String.format("Import %d/%d", currentIndex+1, recordAdapter.entries.size()));        
        importNextBatch();
    }

    /**
     * The hidden button keeps a second import from starting while one runs; the info layer shows
     * the "Import n/m" counter instead.
     */
    public void startImport(){
        app.protocol.stopLive();
        app.protocol.clearQueue();
        app.protocol.setTimeouts(batchSize * 1000, 10);
        importButton.setVisibility(View.GONE);
        importInfoLayer.setVisibility(View.VISIBLE);
        currentIndex = 0;
        startBatchImport();
    }

    public void continueImport(){
        // Example: startTime 0, endTime 150, interval 60 requests samples at 0, 60 and 120; 180 is
        // not below 150, so the entry ends.
        data.currentPosition += currentRecord.interval;
        if (data.currentPosition < currentRecord.endTime){
            data.requestCount++;
            app.protocol.addPacket(115);
        } else
            onRecordImported();
    }

    public void importNextBatch(){
        // endPosition is where the last requested page stops, so each page starts where the one
        // before it ended.
        if (data.endPosition < currentRecord.endTime){
            data.startPosition = (data.endPosition==0 ? currentRecord.startTime : data.endPosition);
            data.currentPosition = data.startPosition;
            // Example: startTime 0, endTime 1500, interval 60 gives 25 samples. The pages are 10
            // (end 600), 10 (end 1200) and 5 (end 1500). The next call finds endPosition equal to
            // endTime and finishes the record.
            // A last block that starts before endTime counts, as in continueImport.
            long pktCount = (currentRecord.endTime - data.currentPosition + currentRecord.interval - 1) / currentRecord.interval;
            // A short last page keeps its real length; as pktCount is then below batchSize, the
            // remainder equals pktCount.
            if (pktCount >= batchSize){
                data.pageLength = batchSize;
            } else {
                data.pageLength =(int) (pktCount % batchSize);
            }
            // endPosition can pass endTime: with start 1200, endTime 1490 and interval 60,
            // pktCount is (290 + 59) / 60 = 5, so endPosition becomes 1500 and the next call still
            // ends the record.
            data.endPosition = data.currentPosition + data.pageLength * currentRecord.interval;
            data.requestCount++;
            app.protocol.addPacket(116);
        } else {
            onPageImported();
        }
    }
    
    public void importNextRecord(){
        // Clamping keeps the progress shown for the entry from going past its endTime.
        data.currentPosition += currentRecord.interval;
        if (data.currentPosition > currentRecord.endTime){
            data.currentPosition = currentRecord.endTime; 
        }
        importer.handleBytes(data.packetData);
        recordAdapter.updateProgress(currentIndex, data.currentPosition);
    }

    public void onSampleResult(){
    	// The sample is stored before continueImport moves currentPosition, so progress shows the
    	// position of the sample just received.
    	importer.handleBytes(data.packetData);
        recordAdapter.updateProgress(currentIndex, data.currentPosition);
        continueImport();
    }
    
    // =========================================================================================================================================
    
    // -------------------------------------------------------------------------
    public Handler importHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// 21761 with arg1 20 shows the not-ready dialog only when the connection state is not
        	// 6; 26112 sends the reply for packet 115, 116 or 117 to its import step.
        	switch (msg.what){
	        case 21761:
	        	if (msg.arg1 == 20) {
                    if (app.bleManager.state != 6) {
                    	pageHelper.showNotReady(importListener);
                    }
	        	}
	        	break;
	        	
	        case 25856:
	            // A timeout on packet 115 or 116 is reported. Choosing on dialog 63744 closes the
	            // page.
	            if ((msg.arg1 == 82) && (msg.arg2 == 115 || msg.arg2 == 116)){
	                dialogManager.showMessage(63744, 
	                    getString(R.string.loading_time_out), 
	                    getString(R.string.record_import), 
	                    importListener);
	            } 
	        	break;
	        	
        	case 26112:
        		switch(msg.arg1){
            	case 115:
            		onSampleResult();
            		break;
            	case 116:
            		importNextBatch();
            		break;
            	case 117:
            		importNextRecord();
            		break;
        		}        		
        		break;
        	}
        }
    };

	// =========================================================================
    // Overridden Activity later
   
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.log_device_export_list_display);
        // init

        initViews();
        // Set after initViews, since the handler's steps use recordAdapter and importInfoText.
        handler = importHandler;
	}

	@Override
	protected void onResume(){

	    // 下載記錄用的設定
        // Stop live mode block
        app.protocol.stopLive();        
	    super.onResume();
	}


    
    @Override
    public void finish(){
        // 下載記錄用的設定
        app.protocol.setTimeouts(0, 0);
        // Leaving the page by any route (close button or dialog choice) undoes startImport's
        // settings.
        app.protocol.startLive();
        super.finish();
    }
	
	// =========================================================================
    // Button Events



	
    public void onClickBtnDeviceImport(View v){
        // Import runs only in connection state 6; dialog 65280 falls to the listener's default
        // case, so the page stays open.
        if (app.bleManager.state != 6){
            dialogManager.showMessage(65280, getString(R.string.device_not_ready), getString(R.string.record_import), importListener);
            return;
        };        
        startImport();
    }
    
    // =====================================================================
    // Back Button Events

    @Override
    public void onClickPageBtnClose(View v){	
        finish();
    	super.onClickPageBtnClose(v);
    }

    // =====================================================================

}
