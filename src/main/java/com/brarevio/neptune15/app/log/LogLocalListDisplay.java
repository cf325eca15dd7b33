/*
 * Lists the log records saved on the phone and lets the user open, delete or add to them. onResume
 * creates a FileLoader, which sends message 801 to messageHandler: arg1 0 clears the list, 1 adds
 * one Record, 2 sorts and refreshes, drops the loader and scrolls to scrollTarget. Tapping an item
 * puts it in data.selectedRecord, opens LogInfoDetailDisplay and keeps its position, so the reload
 * on return scrolls back to it. Delete asks for confirmation with dialog 65296 before the file and
 * its list entry are removed. The import button opens LogDeviceListDisplay when the connection
 * state is 6.
 */
package com.brarevio.neptune15.app.log;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import java.io.File;
import java.util.Locale;

import app.dialog.ChoiceDialog2;
import item.FileLoader;
import app.page.BasePageActivity;
import records.Record;

/**
 * @brief (手機-清單本地記錄)
 */
public class LogLocalListDisplay extends BasePageActivity {    

    // =========================================================================================================================================

    TextView nameTitle = null;
    TextView dateTimeTitle = null;
    TextView lengthTitle = null;

    ListView recordList = null;
    SPTImgButton importButton = null;

    /**
     * Set in onCreate before initViews, which passes it to LocalLogList.
     */
    LogLocalListDisplay selfActivity = null;
    LocalLogList recordController = null;
    FileLoader fileLoader = null;

    // ---------------------------------------------------------------------
    // Initialize UI and build page style in resources
    private void initViews() {
        setPageTitle(getString(R.string.record).toUpperCase(Locale.ENGLISH));

        nameTitle = (TextView) this.findViewById(R.id.textLogNameTitle);
        dateTimeTitle = (TextView) this.findViewById(R.id.textLogDateTimeTitle);
        lengthTitle = (TextView) this.findViewById(R.id.textLogLengthTitle);
        recordList = (ListView) this.findViewById(R.id.listLogLocalRecord);

        importButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceImport);

        nameTitle.setTypeface(titleTypeface);
        dateTimeTitle.setTypeface(titleTypeface);
        lengthTitle.setTypeface(titleTypeface);

        importButton.setAppearance(BitmapFactory.decodeResource(getResources(), R.drawable.icon_import), getString(R.string.log_import).toUpperCase(Locale.ENGLISH), titleTypeface, 12, 0);


        // selfActivity must already be assigned here, which is why onCreate sets it before calling
        // initViews.
        recordController = new LocalLogList(selfActivity, titleTypeface, app.getResources().getDisplayMetrics(), valueTypeface);		     
        recordList.setAdapter(recordController.adapter);
        recordController.listener = itemListener;
    }    

    // =========================================================================

    public void initLoader(){
        // The loader is cleared when its load finishes (801, arg1 2), so each resume after that
        // reloads the list, while a load still running is not started twice.
        if (fileLoader == null)
            fileLoader = new FileLoader(app, messageHandler);
    }


    LocalLogList.LocalLogListener itemListener = new LocalLogList.LocalLogListener(){
		@Override
		public void onDeleteClick(int position){
			askDeleteConfirm(position);
		}

		@Override
		public void onItemClick(int position){
			// scrollTarget is set to this position so that the reload after returning scrolls back
			// to the tapped entry.
			data.selectedRecord = recordController.files.get(position);
			app.openPage(LogInfoDetailDisplay.class);
            scrollTarget = position;
		}
    };
    
    // =============================================================
    
    public int scrollTarget = -1;
    /**
     * -1 means no deletion is waiting; askDeleteConfirm sets it and the dialog choice uses or
     * clears it.
     */
    public int pendingDeleteIndex = -1;
    
    ChoiceDialog2.ChoiceListener confirmListener = new ChoiceDialog2.ChoiceListener(){
		
		@Override
		public void onTimeout(int dialogId, ChoiceDialog2 theDialog){
			
		}
		
		@Override
		public void onChoice(int dialogResult, int dialogId, ChoiceDialog2 theDialog){
			// The dialog is dismissed first, whatever the choice or id.
			dialogManager.dismiss();
			
			switch(dialogId){
			case 65281:
				finish();
				break;
				
			case 65296:
				// Result 0 confirms the deletion; any other result drops the pending index so a
				// later confirm cannot delete it.
				if (dialogResult == 0)
				    deleteRecord();
				else
					pendingDeleteIndex = -1;
				break;
			}
		}
	};
	
	/**
	 * Removes both the file at the record's session path and its list entry, then refreshes the
	 * list 100 later through message 65280.
	 */
	public void deleteRecord(){
	    if (pendingDeleteIndex >= 0){
	        Record rec = recordController.files.get(pendingDeleteIndex);
	        File file = new File(rec.session.filePath);
	        file.delete();
	        recordController.files.remove(pendingDeleteIndex);
	        pendingDeleteIndex = -1;
			messageHandler.sendEmptyMessageDelayed(65280, 100);	    	
	    }
	}

	public void askDeleteConfirm(int index){
		pendingDeleteIndex = index;
		dialogManager.showConfirm(65296, getString(R.string.log_record_delete_sure), confirmListener);
	}
    
	// =============================================================

    @Override
    public void finish(){
		super.finish();
	};

	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For 801, cases 0 and 1 break out to the refresh below, so the list is redrawn after
			// each record added.
			switch(msg.what){
            case 801:
                switch(msg.arg1){
                case 0:
                    recordController.files.clear();
                    break;
                case 1:
                    Record rec = (Record) msg.obj;
                    recordController.addFile(rec);
                    break;
                case 2:                    
                    recordController.sortFiles();
                    recordController.adapter.notifyDataSetChanged();
                    fileLoader = null;
                    // -1 scrolls to the last entry, -2 keeps the current position
                    if (scrollTarget == -1)
                    	recordList.smoothScrollToPosition(recordController.files.size()-1);
                    else if (scrollTarget != -2){
                    	recordList.smoothScrollToPosition(scrollTarget);
                    }
                    // Case 2 has already refreshed the list, so it returns rather than falling
                    // through to a second refresh.
                    return;
                default:
                    return;
                }
                recordController.adapter.notifyDataSetChanged();
                break;
			// Posted by deleteRecord; 65280 is also a dialog id here, but the two uses are
			// separate.
			case 65280:
				recordController.adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	// =========================================================================
    // Overridden Activity later
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.log_local_list_display);
        // init
        
        selfActivity = this;

        initViews();
        // Set after initViews, since the handler uses recordController and recordList.
        handler = messageHandler;
	}

	@Override
	protected void onResume(){
		initLoader();
        super.onResume();
	}    
	// =========================================================================
	
    @Override
    public void onClickPageBtnClose(View v){	
        finish();
        super.onClickPageBtnClose(v);
    }

    // =====================================================================

    public void onClickBtnDeviceInfo(View v){
    };

    // =====================================================================
	
	public void onClickBtnDeviceImport(View v){
	    if (app.bleManager.state == 6){
            // -1 makes the reload after returning from the device pages scroll to the last entry.
            scrollTarget = -1;
            app.openPage(LogDeviceListDisplay.class);
	    } else {
            // Dialog 65280 is not handled in confirmListener's switch, so choosing on it only
            // dismisses it.
            dialogManager.showMessage(65280, getString(R.string.device_not_ready), "", confirmListener);
	    }
	}

    // =====================================================================

};
