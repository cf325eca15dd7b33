/*
 * Edits charge settings held in data (timer, balance delta, CV current, pack topping) and
 * exchanges them with the device through packet 50. On resume it draws the current data, then with
 * bleManager.state 6 queues packet 50 and shows a sync dialog. Each arg1 50 reply refreshes the
 * fields, resets mode and dismisses the dialog, and shows sync-done when mode was 1 (set by save).
 * Value buttons open DigitEntryDialogs whose results only change button text; data is written from
 * that text only in onClickBtnSave.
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

public class SettingCHGBALDisplay extends BasePageActivity{

	TextView typeTitle = null;
	TextView typeValue = null;
	TextView timerTitle = null;
	Button timerValue = null;
	TextView deltaTitle = null;
	Button deltaValue = null;
	TextView cvCurrentTitle = null;
	Button cvCurrentValue = null;
	TextView toppingTitle = null;
	SPTSwitchButton toppingSwitch = null;
	SPTImgButton saveButton = null;
	
	/**
	 * Replaces every comma with a period, because replace(char, char) replaces all matches. For
	 * example, "0,50" becomes "0.50", and text without a comma is returned unchanged. A null input
	 * throws at indexOf.
	 */
	public String normalizeDecimal(String input){
		
		int pos = input.indexOf(",");
		if( pos >= 0 ){
			input = input.replace(input.charAt(pos), '.');
		}
		return input;
	}
	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	public void initViews(){
		
		this.setPageTitle(this.getString(R.string.battery_charging).toUpperCase(Locale.ENGLISH));
		this.typeTitle = (TextView) this.findViewById(R.id.textCHGBALTypeTitle);
		this.typeValue = (TextView) this.findViewById(R.id.textCHGBALTypeValue);
		this.timerTitle = (TextView) this.findViewById(R.id.textCHGTimerTitle);
		this.timerValue = (Button) this.findViewById(R.id.btnCHGTimerValue);
		this.deltaTitle = (TextView) this.findViewById(R.id.textCHGBALDeltaTitle);
		this.deltaValue = (Button) this.findViewById(R.id.btnCHGBALDeltaValue);
		this.cvCurrentTitle = (TextView) this.findViewById(R.id.textCHGBALCVCurrentTitle);
		this.cvCurrentValue = (Button) this.findViewById(R.id.btnCHGBALCVCurrentValue);
		this.toppingTitle = (TextView) this.findViewById(R.id.textPackTopping);
		this.toppingSwitch = (SPTSwitchButton) this.findViewById(R.id.switchBtnPackTopping);

		this.typeTitle.setTypeface(this.titleTypeface);
		this.typeValue.setTypeface(this.titleTypeface);
		this.timerTitle.setTypeface(this.titleTypeface);
		this.timerValue.setTypeface(this.valueTypeface);
		this.deltaTitle.setTypeface(this.titleTypeface);
		this.deltaValue.setTypeface(this.valueTypeface);
		this.cvCurrentTitle.setTypeface(this.titleTypeface);
		this.cvCurrentValue.setTypeface(this.valueTypeface);
		this.toppingTitle.setTypeface(this.titleTypeface);
		// The switch starts from data.packTopping, with upper-cased yes/no labels.
		this.toppingSwitch.setLabels(
				this.data.packTopping
				, this.getString(R.string.pt_yes).toUpperCase(Locale.ENGLISH)
				, this.getString(R.string.pt_no).toUpperCase(Locale.ENGLISH)
				, this.titleTypeface);
		this.toppingSwitch.listener = this.toppingListener;
		
		this.saveButton = (SPTImgButton) this.findViewById(R.id.imgBtnSave);
		this.saveButton.setTypefaceAndSize(this.titleTypeface, 12);
	}
	public void refreshValues(){

		// chargeStatus 1 and 2 have labels. Any other value shows IDLE.
		switch(this.data.chargeStatus){
		case 1:
			this.typeValue.setText("BALANCE");
			break;
		case 2:
			this.typeValue.setText("BALANCE CHARGE");
			break;
		default:
			this.typeValue.setText("IDLE");
		}
		// The timer text is written in the same form that parseHoursMinutes reads back in
		// onClickBtnSave.
		this.timerValue.setText(ValueFormat.formatHoursMinutes(this.data.chargeTimer));
		// The delta is shown at ten times the stored value; for example, balanceDelta 3 is shown
		// as "30".
		this.deltaValue.setText(String.format("%d", 10 * this.data.balanceDelta));
		// %.02f uses the default locale and can produce "0,50", which is why normalizeDecimal runs
		// before this text is parsed.
		this.cvCurrentValue.setText(String.format("%.02f", this.data.cvCurrent));
		this.toppingSwitch.setChecked(this.data.packTopping);
		
		// Every refresh, including a topping toggle, resets mode and dismisses the pageHelper
		// dialog.
		this.data.mode = 0;
		this.pageHelper.dismiss();
	}
	
	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	@Override
	public void finish() {
		super.finish();
	}
	public void onClickBtnCHGTimerValue(View v){
		
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		// The result code routes the entry back to the timer case in valueListener. The range runs
		// from 00'00 to 99'59, and the current button text is the starting value.
		dialog.config.resultCode = 61696;
		dialog.config.listener = this.valueListener;
		dialog.config.titleTypeface = this.app.config.dosisTypeface;
		dialog.config.typeface = this.valueTypeface;
		dialog.config.title = this.app.getString(R.string.chg_timer);
		dialog.config.maxValues = "99\'59";
		dialog.config.minValues = "00\'00";
		dialog.config.values = this.timerValue.getText().toString();
		dialog.refresh();
		dialog.show();	
	}
	public void onClickBtnSave(View v){
		
		// Set values into protocol
		this.data.mode = 1;
		// Each field is parsed from button text rather than from the dialog results. Text that is
		// not a number makes Integer.valueOf or Float.valueOf throw.
		this.data.chargeTimer = ValueFormat.parseHoursMinutes(this.timerValue.getText().toString());
		// Integer division stores the shown value divided by ten; for example, "30" stores 3 and
		// "35" also stores 3.
		this.data.balanceDelta = Integer.valueOf(this.deltaValue.getText().toString()) / 10;
		String text = this.normalizeDecimal(this.cvCurrentValue.getText().toString());
		this.data.cvCurrent = Float.valueOf(text);
		
		// The command goes out before sync begins. Mode 1 makes its arg1 50 reply show the sync-done
		// dialog.
		this.app.protocol.addPacket(50);
		this.pageHelper.showSyncData(this.commandListener);
	}
	public void onClickCHGBALDeltaValue(View v){
		
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61697;
		dialog.config.listener = this.valueListener;
		dialog.config.titleTypeface = this.app.config.dosisTypeface;
		dialog.config.typeface = this.valueTypeface;
		dialog.config.title = this.app.getString(R.string.chg_bal_cell_delta);
		dialog.config.maxValues = "990";
		dialog.config.minValues = "000";
		// Zero-padding fits the three-digit range "000" to "990"; for example, "30" becomes "030".
		dialog.config.values = String.format("%03d", Integer.valueOf(this.deltaValue.getText().toString()));
		dialog.refresh();
		dialog.show();	
	}
	public void onClickCHGCVCurrentValue(View v){
		
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61702;
		dialog.config.listener = this.valueListener;
		dialog.config.titleTypeface = this.app.config.dosisTypeface;
		dialog.config.typeface = this.valueTypeface;
		dialog.config.title = this.app.getString(R.string.chg_bal_cv_current);
		dialog.config.maxValues = "0.99";
		dialog.config.minValues = "0.00";
		// The starting value is the shown text, which may contain a comma in some locales.
		dialog.config.values = this.cvCurrentValue.getText().toString();
		dialog.refresh();
		dialog.show();	
	}
	@Override
	public void onClickPageBtnClose(View v){
		
		this.finish();
		super.onClickPageBtnClose(v);
	}

	@Override
	public void onClickPageBtnOption(View v){
		
		super.onClickPageBtnOption(v);
	}

	/******************************************************************************************
	 * Android Activity Lifecycle
	 ******************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_chg_bal_display);
		this.initViews();

		// Set app message handler
		super.handler = this.handler;
	}

	@Override
	protected void onResume() {

		// Draws the cached data first, then asks the device; the arg1 50 reply refreshes the
		// fields again.
		this.refreshValues();
		if( this.app.bleManager.state == 6 ){
			
			this.app.protocol.addPacket(50);
			this.pageHelper.showSyncData(this.commandListener);
		}
		else{
			
			this.pageHelper.showNotReady(this.commandListener);
		}
		
		super.onResume();
	}

	/******************************************************************************************
	 * Listeners
	 ******************************************************************************************/
	SPTSwitchButton.OnSwitchChangeListener toppingListener = new SPTSwitchButton.OnSwitchChangeListener(){

		@Override
		public void onSwitched(SPTSwitchButton button) {
			
			// The topping change is stored in data and shown at once, but it reaches the device
			// only through save.
			data.packTopping = button.checked;
			refreshValues();
		}
		
	};
	
	DigitEntryDialog.ResultListener valueListener = new DigitEntryDialog.ResultListener(){

		@Override
		public void onResult(int resultCode, String text, DigitEntryDialog dialog) {
			
			switch(resultCode){
			case 61696:

				timerValue.setText(text);
				break;
				
			case 61697:
				
				// Parsing drops leading zeros from the entry, so "030" is shown as "30".
				deltaValue.setText(String.format("%d", Integer.valueOf(text)));
				break;
				
			case 61702:
				
				// The entry is normalised and reformatted to two decimals; for example, "0.5"
				// becomes "0.50".
				text = normalizeDecimal(text);
				cvCurrentValue.setText(String.format("%.02f", Float.valueOf(text)));
				break;
			}
		}
	};
	/******************************************************************************************
	 * Dialog Controller
	 ******************************************************************************************/
	ChoiceDialog2.ChoiceListener commandListener = new ChoiceDialog2.ChoiceListener() {
		@Override
		public void onTimeout(int resultCode, ChoiceDialog2 dialog) {
			
			// A timed-out command shows the sync error.
			pageHelper.showSyncError(commandListener);
		}
		@Override
		public void onChoice(int choice, int resultCode, ChoiceDialog2 dialog) {

			// Every choice closes the dialog, and only 24576 and 24579 also finish the activity.
			dialog.cancel();

			switch(resultCode){
			case 24576:
			case 24579:

				finish();
				break;
			}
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
				
				if( msg.arg1 == 20 ){
					
					// A message with arg1 20 shows not-ready only when bleManager.state is no
					// longer 6.
					if( app.bleManager.state != 6 ){
						
						pageHelper.showNotReady(commandListener);
					}
				}
				break;

			case 26112:
				
				switch(msg.arg1){
				case 50: //------------------------------
					
					// Read and refresh screen
					byte mode = data.mode;
					refreshValues();
					
					// Wait for response
					if( mode == 1 ){
						pageHelper.showSyncDone(commandListener);
					}
					break;
				}
				break;
			}
		}
	};

}
