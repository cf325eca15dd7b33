/*
 * Shows the device's recording memory as a used/free chart with durations, and drives start/stop
 * recording, erase and log import. On resume with bleManager.state 6 it sets protocol.pendingId to
 * 35 and opens a sync dialog. The arg1 35 reply closes that dialog and calls refreshStatus, which
 * recomputes times into the shared app.dataHolder. initialReadPending tells that first reply apart
 * from one that follows a record toggle, which sets data.mode to 1. Erase runs from a confirm
 * dialog (result 63746) to packet 112, and each arg1 112 message updates a percentage until
 * eraseCount reaches eraseTotal.
 */
package com.brarevio.neptune15.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.log.LogDeviceListDisplay;
import com.jalmevio.lib.element.SPTCryChartView;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.register.DeviceState;
import app.page.BasePageActivity;
import app.util.ValueFormat;

public class MemoryDisplay extends BasePageActivity {

	TextView usedText = null;
	TextView freeText = null;
	TextView usedTitle = null;
	TextView freeTitle = null;
	TextView usedTime = null;
	TextView freeTime = null;

	SPTImgButton importButton = null;
	SPTImgButton controlButton = null;
	SPTImgButton eraseButton = null;
	
	SPTCryChartView chartView = null;

	boolean statusReady = false;
	/**
	 * Set in onResume when the first sync starts. The first arg1 35 reply clears it and dismisses
	 * the dialog instead of showing sync-done.
	 */
	boolean initialReadPending = false;
	/**
	 * The recording state last drawn on controlButton; updateRecordButton redraws only when
	 * data.logRecording differs from it.
	 */
	boolean isRecording = false;
	
	/**
	 * Converts memory spans into record counts by dividing by recordSize and writes them into the
	 * app-wide dataHolder. For example, start 0, position 600, end 1000 and recordSize 10 give
	 * total 100, used 60 and free 40. With recordSize 0 or less, the fields keep their previous
	 * values.
	 */
	public void updateRecordTimes(){

		DeviceState state = this.app.dataHolder;
		if( state.recordSize > 0 ){
			state.totalRecordTime = (state.memoryEnd - state.memoryStart) / state.recordSize;
			state.usedRecordTime = (state.memoryPosition - state.memoryStart) / state.recordSize;
			state.freeRecordTime = (state.memoryEnd - state.memoryPosition) / state.recordSize;
		}
	}
	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	public void initViews(){
		
		this.setPageTitle(this.getString(R.string.memory_status).toUpperCase(Locale.ENGLISH));
		this.importButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceLogImport);
		this.importButton.setTypefaceAndSize(this.titleTypeface, 12);
		// The button's existing label is upper-cased in place, so no string resource is read here.
		this.importButton.setText(this.importButton.text.toUpperCase(Locale.ENGLISH));
		
		this.controlButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceLogCtrl);
		this.controlButton.setTypefaceAndSize(this.titleTypeface, 12);
		this.controlButton.setText(this.controlButton.text.toUpperCase(Locale.ENGLISH));
		
		this.eraseButton = (SPTImgButton) this.findViewById(R.id.imgBtnDeviceLogErase);
		this.eraseButton.setTypefaceAndSize(this.titleTypeface, 12);
		this.eraseButton.setText(this.eraseButton.text.toUpperCase(Locale.ENGLISH));

		this.usedText = (TextView) this.findViewById(R.id.textColorUsed);
		this.freeText = (TextView) this.findViewById(R.id.textColorFree);
		this.usedTitle = (TextView) this.findViewById(R.id.textTimeUsedTitle);
		this.freeTitle = (TextView) this.findViewById(R.id.textTimeFreeTitle);
		this.usedTime = (TextView) this.findViewById(R.id.textTimeUsed);
		this.freeTime = (TextView) this.findViewById(R.id.textTimeFree);
		
		this.usedText.setTypeface(this.titleTypeface);
		this.freeText.setTypeface(this.titleTypeface);
		this.usedTitle.setTypeface(this.titleTypeface);
		this.freeTitle.setTypeface(this.titleTypeface);
		this.usedTime.setTypeface(this.valueTypeface);
		this.freeTime.setTypeface(this.valueTypeface);
		this.usedText.setText(this.usedText.getText().toString().toUpperCase(Locale.ENGLISH));
		this.freeText.setText(this.freeText.getText().toString().toUpperCase(Locale.ENGLISH));
		this.usedTitle.setText(this.usedTitle.getText().toString().toUpperCase(Locale.ENGLISH));
		this.freeTitle.setText(this.freeTitle.getText().toString().toUpperCase(Locale.ENGLISH));
		this.usedTime.setText(this.usedTime.getText().toString().toUpperCase(Locale.ENGLISH));
		this.freeTime.setText(this.freeTime.getText().toString().toUpperCase(Locale.ENGLISH));
		
		this.chartView = (SPTCryChartView)this.findViewById(R.id.selfMemoryChartView);
		this.chartView.listener = this.chartListener;
		
		// Disable controls if in read only mode
		if( this.data.locked ){
			// In locked mode all three device buttons are disabled, and nothing in this class
			// enables them again.
			this.eraseButton.setEnabled(false);
			this.importButton.setEnabled(false);
			this.controlButton.setEnabled(false);
		}
	}
	public void showEraseConfirm(){
		
		// The helper's current dialog is closed before the confirmation opens. The answer comes
		// back to dialogListener with result code 63746.
		this.dialogManager.dismiss();
		this.dialogManager.showConfirm(63746
				, this.getString(R.string.device_erase_ask)
				, this.dialogListener);
	}
	public void updateRecordButton(){
		
		// Nothing is decoded or redrawn unless the state changed since the last draw.
		if( this.isRecording != this.data.logRecording ){
			
			this.isRecording = this.data.logRecording;
			Bitmap bitmap = null;
			String text = null;
			
			if( this.isRecording ){
				// While recording, the button offers stop; otherwise it offers start.
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_record_stop);
				text = this.getString(R.string.log_stop).toUpperCase(Locale.ENGLISH);
			}
			else{
				
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_record_start);
				text = this.getString(R.string.log_start).toUpperCase(Locale.ENGLISH);
			}
			this.controlButton.setIconAndText(bitmap, text);
		}
	}
	public void refreshStatus(){
		
		// Only bleManager.state 6 reads dataHolder. In any other state the chart is drawn as 100
		// total with 0 used, and both durations show zero.
		if( this.app.bleManager.state == 6 ){
			
			this.updateRecordTimes();
			this.chartView.setProgress(this.app.dataHolder.totalRecordTime, this.app.dataHolder.usedRecordTime);
			this.freeTime.setText(ValueFormat.formatDuration((int)this.app.dataHolder.freeRecordTime));
			this.usedTime.setText(ValueFormat.formatDuration((int)this.app.dataHolder.usedRecordTime));
			this.updateRecordButton();
		}
		else{
			
			this.chartView.setProgress(100.0f, 0.0f);
			this.freeTime.setText(ValueFormat.formatDuration(0));
			this.usedTime.setText(ValueFormat.formatDuration(0));
		}
		// mode is reset in both branches, so a later arg1 35 reply shows no sync-done unless a
		// record toggle sets mode 1 again.
		this.data.mode = 0;
	}
	
	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	@Override
	public void finish() {
		// Every exit path goes through here, so pendingId is always set to 32 before the activity
		// finishes.
		this.app.protocol.pendingId = 32;
		super.finish();
	}
	public void onClickBtnDeviceLogCtrl(View v){
		
		// Only acts with bleManager.state 6. It requests the opposite of the current state; for
		// example, logRecording true gives logRecordRequest false. mode 1 makes the next arg1 35
		// reply show sync-done.
		if( this.app.bleManager.state == 6 ){
			this.pageHelper.showSyncData(this.dialogListener);
			this.data.mode = 1;
			this.data.logRecordRequest = !this.data.logRecording;
		}
	}
	public void onClickBtnDeviceLogErase(View v){
		
		this.showEraseConfirm();
	}
	public void onClickBtnDeviceLogImport(View v){
		
		// This activity finishes after opening the import list, which also sets pendingId 32
		// through finish.
		this.openActivity(LogDeviceListDisplay.class);
		this.finish();
	}
	@Override
	public void onClickPageBtnClose(View v){
		
		// finish runs before the base close handler, so pendingId is set first.
		this.finish();
		super.onClickPageBtnClose(v);
	}

	@Override
	public void onClickPageBtnOption(View v){
		
		super.onClickPageBtnOption(v);
	}
	
	/******************************************************************************************
	 * Dialog Controller
	 ******************************************************************************************/
	ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener() {
			@Override
			public void onTimeout(int resultCode, ChoiceDialog2 dialog) {
				// A timeout on any dialog here shows the sync error with the same listener.
				pageHelper.showSyncError(dialogListener);
			}
			@Override
			public void onChoice(int choice, int resultCode, ChoiceDialog2 dialog) {

				// Each choice closes the dialog before its result code is examined.
				dialog.cancel();

				switch(resultCode){
				// Both result codes close the activity through finish.
				case 24576:
				case 24579:
					
					finish();
					break;
					
				case 63746:
					
					// Choice 0 confirms the erase; any other choice only closes the dialogs.
					dialogManager.dismiss();

					// Erase if user confirmed
					if( choice == 0 ){
						
						// Send command first
	        			app.protocol.stopLive();
	        			// Live polling is stopped and the queue cleared before the erase command
	        			// 112 goes out.
	        			app.protocol.clearQueue();
						// The timed dialog opened next is the one that the arg1 112 messages
						// update with progress.
						app.protocol.addPacket(112);
						
						// show dialog
						dialogManager.showTimed(63744
								, getString(R.string.device_erase_in_process), dialogListener, 60);
					}
					break;
				}
			}
		};
	SPTCryChartView.ChartListener chartListener = new SPTCryChartView.ChartListener(){

		@Override
		public void onTap() {
		}
		@Override
		public void onTouch(MotionEvent event) {
		}
		@Override
		public void onLongPress() {
		}
		
	};

	/******************************************************************************************
	 * Message Handler
	 ******************************************************************************************/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 21761: //--------------------------------------------------
				
				// A message with arg1 20 shows the not-ready dialog only when bleManager.state is
				// no longer 6.
				if( msg.arg1 == 20 ){
					
					if( app.bleManager.state != 6 ){
						
						pageHelper.showNotReady(dialogListener);
					}
				}
				break;

			case 26112:
				
				switch(msg.arg1){
				case 35: //-----------------------------------------------
					
					// The reply to the resume read only closes the sync dialog, while a reply
					// after a record toggle (mode 1) shows sync-done. refreshStatus runs in both
					// cases.
					if( initialReadPending ){

						pageHelper.dismiss();
						initialReadPending = false;
					}
					else if( data.mode == 1 ){

						pageHelper.showSyncDone(dialogListener);
					}
					refreshStatus();
					break;
					
				case 112: //-----------------------------------
					
					// Response ready
					ChoiceDialog2 dialog = dialogManager.dialog;
					// The percentage uses the default locale. For example, eraseCount 25 of
					// eraseTotal 200 gives "[ 12.50 % ]".
					dialog.setMessageText(
							String.format("[ %.02f %% ]\n%s"
								, data.eraseCount * 100.0f / data.eraseTotal
								, getString(R.string.device_erase_in_process)));
					
					// Live polling restarts and the dialog closes only when the count exactly
					// equals the total.
					if( data.eraseCount == data.eraseTotal ){
						
						app.protocol.startLive();
						dialogManager.dismiss();
					}
					break;					
				}
				
				break;
			}
		}
	};

	/******************************************************************************************
	 * Android Activity Lifecycle
	 ******************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.memory_display);
		this.initViews();

		// Set app message handler
		super.handler = this.handler;
	}

	@Override
	protected void onResume() {
		
		// Setting isRecording to the opposite of logRecording makes the updateRecordButton call in
		// refreshStatus redraw the button on every resume.
		this.isRecording = !this.data.logRecording;
		this.refreshStatus();
		
		// With state 6, initialReadPending is set before the sync dialog opens, so the arg1 35
		// reply to pendingId 35 is handled as the initial read.
		if( this.app.bleManager.state == 6 ){
			
			this.initialReadPending = true;
			this.pageHelper.showSyncData(this.dialogListener);
			this.app.protocol.pendingId = 35;
		}
		else{
			
			this.pageHelper.showNotReady(this.dialogListener);
		}
		
		super.onResume();
	}

}
