/*
 * Shows and edits protection settings kept in the shared data object: five on/off switches plus
 * numeric limits, each limit stored as a road and an off-road pair. onResume first redraws the
 * cached values with refreshValues, then, when app.bleManager.state is 6, queues packet 23 and
 * shows a waiting dialog; messageHandler answers message 26112 with arg1 23 by redrawing again.
 * Switch listeners and digit dialogs write into data, with numeric results routed by the road
 * switch, and then call refreshValues, which clamps values, redraws them, resets data.mode and
 * dismisses the waiting dialog. Saving sets data.mode to 1 and queues packet 23, so the next reply
 * ends in a sync-done dialog.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import app.page.BasePageActivity;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.jalmevio.lib.element.SPTImgButton;
import com.jalmevio.lib.element.SPTSwitchButton;

import java.util.Locale;

public class SettingProtectionDisplay extends BasePageActivity {

	/**
	 * View references stay null until initViews runs from onCreate. Each limit has a Title, Value
	 * and Unit text. The Value texts are written by refreshValues and are also parsed back as the
	 * starting digits of each dialog, so they must always hold plain integers.
	 */
	TextView deviceLockText = null;
	TextView roadTypeText = null;
	TextView poRoadTypeText = null;
	TextView latchText = null;
	TextView bleLockText = null;
	SPTSwitchButton deviceLockSwitch = null;
	SPTSwitchButton roadTypeSwitch = null;
	SPTSwitchButton poRoadTypeSwitch = null;
	SPTSwitchButton latchSwitch = null;
	SPTSwitchButton bleLockSwitch = null;
	TextView blePassCodeTitle = null;
	TextView blePassCodeValue = null;
	TextView speedLimitTitle = null;
	TextView speedLimitValue = null;
	TextView speedLimitUnit=null;
	TextView currentRLimitTitle = null;
	TextView currentRLimitValue = null;
	TextView currentRLimitUnit=null;
	TextView currentFLimitTitle = null;
	TextView currentFLimitValue = null;
	TextView currentFLimitUnit=null;
	TextView scdLimitTitle = null;
	TextView scdLimitValue = null;
	TextView scdLimitUnit=null;
	TextView scdTimeTitle = null;
	TextView scdTimeValue = null;
	TextView scdTimeUnit=null;
	TextView scdTValue = null;
	TextView ocdFhwLimitTitle = null;
	TextView ocdFhwLimitValue = null;
	TextView ocdFhwLimitUnit=null;
	TextView wattFLimitTitle = null;
	TextView wattFLimitValue = null;
	TextView wattFLimitUnit=null;
	TextView wattRLimitTitle = null;
	TextView wattRLimitValue = null;
	TextView wattRLimitUnit=null;
	TextView temperatureLimitTitle = null;
	TextView temperatureLimitValue = null;
	TextView temperatureLimitUnit=null;
	TextView temperatureOBLimitTitle = null;
	TextView temperatureOBLimitValue = null;
	TextView temperatureOBLimitUnit=null;
	SPTImgButton saveButton = null;
	LinearLayout bleLockLayout=null;
	View bleLockLine=null;

	/**
	 * Each switch listener copies the new checked state into its data flag and then calls
	 * refreshValues, which sets every switch from data again and redraws the limits.
	 */
	SPTSwitchButton.OnSwitchChangeListener deviceLockListener = new SPTSwitchButton.OnSwitchChangeListener() {

		@Override
		public void onSwitched(SPTSwitchButton button) {
			data.firstOption = button.checked;
			refreshValues();
		}
	};
	/**
	 * Flipping this switch changes which set refreshValues shows, road or off-road, and which set
	 * later dialog results are written into.
	 */
	SPTSwitchButton.OnSwitchChangeListener roadTypeListener = new SPTSwitchButton.OnSwitchChangeListener() {

		@Override
		public void onSwitched(SPTSwitchButton button) {
			data.secondOption = button.checked;
			refreshValues();
		}
	};
	SPTSwitchButton.OnSwitchChangeListener poRoadTypeListener = new SPTSwitchButton.OnSwitchChangeListener() {

		@Override
		public void onSwitched(SPTSwitchButton button) {
			data.thirdOption = button.checked;
			refreshValues();
		}
	};
	SPTSwitchButton.OnSwitchChangeListener latchListener = new SPTSwitchButton.OnSwitchChangeListener() {

		@Override
		public void onSwitched(SPTSwitchButton button) {
			data.fourthOption = button.checked;
			refreshValues();
		}
	};
	SPTSwitchButton.OnSwitchChangeListener bleLockListener = new SPTSwitchButton.OnSwitchChangeListener() {

		@Override
		public void onSwitched(SPTSwitchButton button) {
			data.bleLockType = button.checked;
			refreshValues();
		}
	};
	// Values entered in the dialogs go to the road set when the road switch is on, else to the off-road set
	DigitEntryDialog.ResultListener numericInputListener = new DigitEntryDialog.ResultListener() {

		@Override
		public void onResult(int requestCode, String text,
				DigitEntryDialog dialog) {
			// The request codes match the resultCode that each show*Dialog method sets, so each
			// dialog's result lands in its own case. A code that matches no case changes nothing
			// but still reaches refreshValues.
			switch (requestCode) {
			case 0xF000:
				if (roadTypeSwitch.checked) {
					// The entered speed is converted by data.config.distanceToMetric, truncated to
					// int and capped at 99 before it is stored, so storage is always in the
					// converted unit whatever unit the dialog showed.
					data.roadSpeedLimit = (int)data.config.distanceToMetric(Float.valueOf(text));
					if (data.roadSpeedLimit >= 99)
						data.roadSpeedLimit = 99;
				} else {
					data.offRoadSpeedLimit = (int)data.config.distanceToMetric(Float.valueOf(text));
					if (data.offRoadSpeedLimit >= 99)
						data.offRoadSpeedLimit = 99;
				}
				break;
			case 0xF001:
				if (roadTypeSwitch.checked) {
					// Current, SCD and watt values are stored exactly as entered. Range rules for
					// discharge current and SCD limit are applied later, in refreshValues.
					data.roadDischargeCurrentLimit = Integer.valueOf(text);
				} else {
					data.offRoadDischargeCurrentLimit = Integer.valueOf(text);
				}
				break;
			case 0xF002:
				if (roadTypeSwitch.checked) {
					data.roadChargeCurrentLimit = Integer.valueOf(text);
				} else {
					data.offRoadChargeCurrentLimit = Integer.valueOf(text);
				}
				break;
			case 0xF003:
				if (roadTypeSwitch.checked) {
					data.roadScdLimit = Integer.valueOf(text);
				} else {
					data.offRoadScdLimit = Integer.valueOf(text);
				}
				break;
			case 0xF004:
				if (roadTypeSwitch.checked) {
					data.roadScdTime = Integer.valueOf(text);
				} else {
					data.offRoadScdTime = Integer.valueOf(text);
				}
				break;
			case 0xF005:
				if (roadTypeSwitch.checked) {
					data.roadChargeWattLimit = Integer.valueOf(text);
				} else {
					data.offRoadChargeWattLimit = Integer.valueOf(text);
				}
				break;
			case 0xF006:
				if (roadTypeSwitch.checked) {
					data.roadDischargeWattLimit = Integer.valueOf(text);
				} else {
					data.offRoadDischargeWattLimit = Integer.valueOf(text);
				}
				break;
			case 0xF007:
			
				if (roadTypeSwitch.checked) {
					// Temperatures go through temperatureToCelsius, are truncated to int and
					// capped at 99, the same as speed.
					data.roadTemperatureLimit = (int)data.config.temperatureToCelsius(Float.valueOf(text));
					if (data.roadTemperatureLimit >= 99)
						data.roadTemperatureLimit = 99;
				} else {
					data.offRoadTemperatureLimit = (int)data.config.temperatureToCelsius(Float.valueOf(text));
					if (data.offRoadTemperatureLimit >= 99)
						data.offRoadTemperatureLimit = 99;
				}
				break;
			case 0xF008:
				if (roadTypeSwitch.checked) {
					data.roadTemperatureOBLimit =(int) data.config.temperatureToCelsius(Float.valueOf(text));
					if (data.roadTemperatureOBLimit >=99)
						data.roadTemperatureOBLimit = 99;
				} else {
					data.offRoadTemperatureOBLimit = (int)data.config.temperatureToCelsius(Float.valueOf(text));
					if (data.offRoadTemperatureOBLimit >= 99)
						data.offRoadTemperatureOBLimit = 99;
				}
				break;
			case 0xF009:
				// The comparison uses the unclamped entry, because refreshValues caps
				// enteredPassCode at 9990 only afterwards. A wrong code stores the entry but
				// leaves the BLE controls and the save button unchanged.
				data.enteredPassCode = Integer.valueOf(text);
				// The right pass code unlocks the BLE lock controls
				if (data.enteredPassCode == data.correctPassCode) {
				
					bleLockLayout.setVisibility(View.VISIBLE);
					bleLockLine.setVisibility(View.VISIBLE);
					saveButton.setEnabled(true);
				}
				break;

			}
			// Every result ends here, so the clamps in refreshValues run at once and the view
			// shows the value as it will be kept.
			refreshValues();
		}
	};

	/**
	 * The BLE switch's working value is copied into extraOption only on save. Mode 1 marks the
	 * save, so the handler shows sync-done when packet 23 is answered. refreshValues puts mode
	 * back to 0.
	 */
	public void onClickBtnSave(View view) {
		data.extraOption=data.bleLockType;
		data.mode = 1;
		app.protocol.addPacket(23);

		pageHelper.showSyncData(protocolListener);
	}

	/**
	 * Each onClickBtn method ignores the clicked View and opens a single dialog.
	 */
	public void onClickBtnCurrentRLimit(View view) {
		showCurrentRLimitDialog();
	}

	public void onClickBtnSpeedLimit(View view) {
		showSpeedLimitDialog();
	}

	public void onClickBtnCurrentFLimit(View view) {
		showCurrentFLimitDialog();
	}

	public void onClickBtnSCDLimit(View view) {
		showSCDLimitDialog();
	}

	public void onClickBtnSCDTime(View view) {
		showSCDTimeDialog();
	}

	public void onClickBtnWattFLimit(View view) {
		showWattFLimitDialog();
	}

	public void onClickBtnWattRLimit(View view) {
		showWattRLimitDialog();
	}

	public void onClickBtnTemperatureLimit(View view) {
		showTemperatureLimitDialog();
	}

	public void onClickBtnTemperatureOBLimit(View view){
		showTemperatureOBLimitDialog();
	}
	public void onClickBtnBLEPassCode(View view) {
		showBlePassCodeDialog();
	}

	/**
	 * Each show*Dialog method builds a new DigitEntryDialog whose resultCode selects the case in
	 * numericInputListener. minValues and maxValues have the same digit count as the starting
	 * value. This one allows 000 to 099 when unitTemperature is set, the flag under which
	 * initViews shows the Celsius label, and 000 to 299 otherwise.
	 */
	public void showTemperatureLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(SettingProtectionDisplay.this, null);
		digitDlg.config.resultCode = 0xF007;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.temperature_limit)
				.toUpperCase(Locale.ENGLISH);

		if (app.config.unitTemperature)
		digitDlg.config.maxValues = "099";
		else digitDlg.config.maxValues = "299";

		digitDlg.config.minValues = "000";
		// The starting value is the displayed number, zero-padded to three digits; for example
		// "45" becomes "045". The displayed number is already converted to the display unit.
		digitDlg.config.values = String.format("%03d",
				Integer.valueOf(temperatureLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	public void showTemperatureOBLimitDialog(){
		DigitEntryDialog digitDlg =
				new DigitEntryDialog(SettingProtectionDisplay.this, null);
		digitDlg.config.resultCode = 0xF008;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.temperature_OB_limit).toUpperCase(Locale.ENGLISH);
		
		if (app.config.unitTemperature)
			digitDlg.config.maxValues = "099";
			else digitDlg.config.maxValues = "299";
		
		digitDlg.config.minValues = "000";
		digitDlg.config.values =
				String.format("%03d", Integer.valueOf(temperatureOBLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * Charge current runs from 00 to 39, two digits.
	 */
	public void showCurrentRLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF002;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.charge_current_limit)
				.toUpperCase(Locale.ENGLISH);
		digitDlg.config.maxValues = "39";
		digitDlg.config.minValues = "00";
		digitDlg.config.values = String.format("%02d",
				Integer.valueOf(currentRLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * The dialog accepts up to 199, but refreshValues then clamps the discharge current to
	 * 32..178, so an entry of 190 is kept as 178.
	 */
	public void showCurrentFLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF001;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.discharge_current_limit)
				.toUpperCase(Locale.ENGLISH);
		digitDlg.config.maxValues = "199";
		digitDlg.config.minValues = "000";
		digitDlg.config.values = String.format("%03d",
				Integer.valueOf(currentFLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * The dialog accepts up to 299, but refreshValues caps the SCD limit at 255 and raises it to
	 * at least the discharge current.
	 */
	public void showSCDLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF003;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.scd_limit).toUpperCase(
				Locale.ENGLISH);
		digitDlg.config.maxValues = "299";
		digitDlg.config.minValues = "000";
		digitDlg.config.values = String.format("%03d",
				Integer.valueOf(scdLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * A single digit from 0 to 3, exactly the range that refreshValues maps to a T value.
	 */
	public void showSCDTimeDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF004;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.scd_time).toUpperCase(
				Locale.ENGLISH);
		digitDlg.config.maxValues = "3";
		digitDlg.config.minValues = "0";
		digitDlg.config.values = String.format("%01d",
				Integer.valueOf(scdTimeValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * Charge watt limit, four digits from 0000 to 9999.
	 */
	public void showWattFLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF005;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.charge_watt_limit)
				.toUpperCase(Locale.ENGLISH);
		digitDlg.config.maxValues = "9999";
		digitDlg.config.minValues = "0000";
		digitDlg.config.values = String.format("%04d",
				Integer.valueOf(wattFLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * Discharge watt limit, with the same four-digit range.
	 */
	public void showWattRLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF006;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.discharge_watt_limit)
				.toUpperCase(Locale.ENGLISH);
		digitDlg.config.maxValues = "9999";
		digitDlg.config.minValues = "0000";
		digitDlg.config.values = String.format("%04d",
				Integer.valueOf(wattRLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * Up to 99 when unitSpeed is set, the flag under which initViews shows the km label, and up to
	 * 69 otherwise.
	 */
	public void showSpeedLimitDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF000;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.speed_limit)
				.toUpperCase(Locale.ENGLISH);
		if (app.config.unitSpeed)
			digitDlg.config.maxValues = "99";
			else digitDlg.config.maxValues = "69";

		digitDlg.config.minValues = "00";
		digitDlg.config.values = String.format("%02d",
				Integer.valueOf(speedLimitValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * The starting value is the last entered code, which initViews resets to 0, so a fresh page
	 * opens on "0000".
	 */
	public void showBlePassCodeDialog() {
		DigitEntryDialog digitDlg = new DigitEntryDialog(this, null);
		digitDlg.config.resultCode = 0xF009;
		digitDlg.config.listener = numericInputListener;
		digitDlg.config.titleTypeface = app.config.dosisTypeface;
		digitDlg.config.typeface = valueTypeface;
		digitDlg.config.title = app.getString(R.string.ble_passcode)
				.toUpperCase(Locale.ENGLISH);
		digitDlg.config.maxValues = "9999";
		digitDlg.config.minValues = "0000";
		digitDlg.config.values = String.format("%04d",
				Integer.valueOf(blePassCodeValue.getText().toString()));
		digitDlg.refresh();
		digitDlg.show();
	}

	/**
	 * Redraws every control from data and writes the clamped limits back into data, so the values
	 * kept are the ones shown. It only reads data, never the views, apart from setting the
	 * switches. It always ends by resetting data.mode and dismissing the page helper's dialog,
	 * which callers must allow for.
	 */
	public void refreshValues() {
		// For example an entry of 9995 is shown, and kept, as 9990.
		if (data.enteredPassCode >= 9990) {
			data.enteredPassCode = 9990;
		}
		blePassCodeValue.setText(String.format("%d", data.enteredPassCode));
		deviceLockSwitch.setChecked(data.firstOption);
		roadTypeSwitch.setChecked(data.secondOption);
		poRoadTypeSwitch.setChecked(data.thirdOption);
		latchSwitch.setChecked(data.fourthOption);
		bleLockSwitch.setChecked(data.bleLockType);

		// This branch follows data.secondOption, while the dialog results are routed by
		// roadTypeSwitch.checked. The road listener and setChecked below keep the two equal.
		if (data.secondOption == true) {
			currentRLimitValue.setText(String.format("%d", data.roadChargeCurrentLimit));
			// Keeps the discharge current within 32..178: 200 becomes 178 and 10 becomes 32. This
			// runs before the SCD rule below, which depends on the clamped value.
			if (data.roadDischargeCurrentLimit > 178)
				data.roadDischargeCurrentLimit = 178;
			else if (data.roadDischargeCurrentLimit < 32)
				data.roadDischargeCurrentLimit = 32;
			currentFLimitValue.setText(String.format("%d", data.roadDischargeCurrentLimit));
			ocdFhwLimitValue
					.setText(String.format("%d", data.roadOcdFhwLimit));
			// Keeps the SCD limit at or above the discharge current and at most 255. With
			// discharge 120 and SCD 100 it becomes 120, and an SCD of 300 becomes 255.
			if (data.roadScdLimit <= data.roadDischargeCurrentLimit)
				data.roadScdLimit = data.roadDischargeCurrentLimit;
			if (data.roadScdLimit >= 255)
				data.roadScdLimit = 255;
			scdLimitValue.setText(String.format("%d", data.roadScdLimit));
			scdTimeValue.setText(String.format("%d", data.roadScdTime));
			// scdTime 0..3 maps to 70, 100, 200 and 400. Any other value leaves the previous
			// T value in place. The dialog only allows 0..3.
			if(data.roadScdTime == 0)
				data.roadScdTValue = 70;
			else if(data.roadScdTime == 1)
				data.roadScdTValue = 100;
			else if(data.roadScdTime == 2)
				data.roadScdTValue = 200;
			else if(data.roadScdTime == 3)
				data.roadScdTValue = 400;
			scdTValue.setText(String.format("%d", data.roadScdTValue));
			wattFLimitValue
					.setText(String.format("%d", data.roadChargeWattLimit));
			wattRLimitValue
					.setText(String.format("%d", data.roadDischargeWattLimit));

			// Stored speed and temperatures are converted back to the display unit with
			// data.config and truncated, which is also what the dialogs start from.
			speedLimitValue
					.setText(String.format("%d",(int) data.config.distance(data.roadSpeedLimit)));
			temperatureLimitValue.setText(String.format("%d",(int) data.config.temperature(data.roadTemperatureLimit)));
			temperatureOBLimitValue.setText(String.format("%d",(int)data.config.temperature( data.roadTemperatureOBLimit)));

		} else {
			// The off-road set gets the same clamps in the same order as the road set.
			currentRLimitValue.setText(String.format("%d", data.offRoadChargeCurrentLimit));
			if (data.offRoadDischargeCurrentLimit > 178)
				data.offRoadDischargeCurrentLimit = 178;
			else if (data.offRoadDischargeCurrentLimit < 32)
				data.offRoadDischargeCurrentLimit = 32;
			currentFLimitValue.setText(String.format("%d", data.offRoadDischargeCurrentLimit));
			ocdFhwLimitValue
					.setText(String.format("%d", data.offRoadOcdFhwLimit));
			if (data.offRoadScdLimit <= data.offRoadDischargeCurrentLimit)
				data.offRoadScdLimit = data.offRoadDischargeCurrentLimit;
			if (data.offRoadScdLimit >= 255)
				data.offRoadScdLimit = 255;
			scdLimitValue.setText(String.format("%d", data.offRoadScdLimit));
			scdTimeValue.setText(String.format("%d", data.offRoadScdTime));
			// This is the same mapping as the road set. An out-of-range time keeps the old
			// T value.
			if(data.offRoadScdTime == 0)
				data.offRoadScdTValue = 70;
			else if(data.offRoadScdTime == 1)
				data.offRoadScdTValue = 100;
			else if(data.offRoadScdTime == 2)
				data.offRoadScdTValue = 200;
			else if(data.offRoadScdTime == 3)
				data.offRoadScdTValue = 400;
			scdTValue.setText(String.format("%d", data.offRoadScdTValue));
			wattFLimitValue.setText(String.format("%d", data.offRoadChargeWattLimit));
			wattRLimitValue.setText(String.format("%d", data.offRoadDischargeWattLimit));
			speedLimitValue.setText(String.format("%d", (int)data.config.distance(data.offRoadSpeedLimit)));
			temperatureLimitValue.setText(String.format("%d",(int) data.config.temperature(data.offRoadTemperatureLimit)));
			temperatureOBLimitValue.setText(String.format("%d",(int) data.config.temperature(data.offRoadTemperatureOBLimit)));
		}
		// Resetting mode here is why messageHandler reads data.mode before calling this method.
		data.mode = 0;
		pageHelper.dismiss();
	}

	@Override
	public void onClickPageBtnClose(View view) {
		// Finishes the page before handing the close click to the base class.
		finish();
		super.onClickPageBtnClose(view);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Used by every waiting, error and not-ready dialog on this page, so their timeouts and
	 * choices all come back here.
	 */
	ChoiceDialog2.ChoiceListener protocolListener = new ChoiceDialog2.ChoiceListener() {

		@Override
		public void onTimeout(int requestCode, ChoiceDialog2 dialog) {
			// A timeout replaces the waiting dialog with a sync error that uses this same
			// listener.
			pageHelper.showSyncError(protocolListener);
		}

		@Override
		public void onChoice(int index, int requestCode,
				ChoiceDialog2 dialog) {
			// Every choice closes the dialog. Only request codes 24576 and 24579 also close the
			// page.
			dialog.cancel();
			if (requestCode == 24576
					|| requestCode == 24579)
				SettingProtectionDisplay.this.finish();
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this activity.
	 * Messages reach it only after onCreate sets handler.
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For message 21761 with arg1 20, a not-ready dialog appears whenever
			// app.bleManager.state is not 6, the state onResume requires before it requests data.
			case 21761:
				if (msg.arg1 == 20) {
					if (app.bleManager.state != 6) {
						pageHelper.showNotReady(protocolListener);
					}
				}

				break;
			case 26112:
				// 23 is the same value passed to app.protocol.addPacket, on load and on save.
				if (msg.arg1 == 23) {
					// Mode is read before refreshValues, because refreshValues always sets it back
					// to 0; without this copy a save would never show sync-done.
					byte mode = data.mode;
					refreshValues();
					// A non-zero mode means the settings were just saved
					if (mode != 0) {

						pageHelper.showSyncDone(protocolListener);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		// refreshValues first shows the cached values. It must run before showSyncData, since
		// it dismisses the waiting dialog and would close the new one at once.
		refreshValues();
		// Data is requested only when app.bleManager.state is 6. Otherwise only the not-ready
		// dialog is shown, and the page keeps the cached values.
		if (app.bleManager.state == 6) {
			app.protocol.addPacket(23);
			pageHelper.showSyncData(protocolListener);
		}
		else
			this.pageHelper.showNotReady(protocolListener);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view, and onCreate runs
		// before onResume, whose refreshValues uses those views.
		setContentView(R.layout.setting_protection_display);
		initViews();
		// Assigns the inherited handler field so that messages for this page are handled by
		// messageHandler.
		handler = messageHandler;
	}

	public void initViews() {
		this.setPageTitle(getString(R.string.option_device_protection)
				.toUpperCase(Locale.ENGLISH));
		deviceLockText = (TextView) findViewById(R.id.textDeviceLock);
		deviceLockSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnDeviceLock);
		bleLockText = (TextView) findViewById(R.id.textBLELock);
		bleLockSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnBLELock);
		roadTypeText = (TextView) findViewById(R.id.textRoadType);
		roadTypeSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnRoadType);
		poRoadTypeText = (TextView) findViewById(R.id.textPORoadType);
		poRoadTypeSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnPORoadType);
		latchText = (TextView) findViewById(R.id.textLatch);
		latchSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnLatch);
		blePassCodeTitle = (TextView) findViewById(R.id.textBLEPassCodeTitle);
		blePassCodeValue = (TextView) findViewById(R.id.textBLEPassCodeValue);
		speedLimitTitle = (TextView) findViewById(R.id.textSpeedLimitTitle);
		speedLimitValue = (TextView) findViewById(R.id.textSpeedLimitValue);
		
		speedLimitUnit=(TextView) findViewById(R.id.textSpeedLimitUnit);
		currentRLimitTitle = (TextView) findViewById(R.id.textCurrentRLimitTitle);
		currentRLimitValue = (TextView) findViewById(R.id.textCurrentRLimitValue);
		currentRLimitUnit=(TextView) findViewById(R.id.textCurrentRLimitUnit);
		currentFLimitTitle = (TextView) findViewById(R.id.textCurrentFLimitTitle);
		currentFLimitValue = (TextView) findViewById(R.id.textCurrentFLimitValue);
		currentFLimitUnit=(TextView) findViewById(R.id.textCurrentFLimitUnit);
		scdLimitTitle = (TextView) findViewById(R.id.textSCDLimitTitle);
		scdLimitValue = (TextView) findViewById(R.id.textSCDLimitValue);
		scdLimitUnit=(TextView) findViewById(R.id.textSCDLimitUnit);
		scdTimeTitle = (TextView) findViewById(R.id.textSCDTimeTitle);
		scdTimeValue = (TextView) findViewById(R.id.textSCDTimeValue);
		scdTimeUnit=(TextView) findViewById(R.id.textSCDTimeUnit);
		scdTValue = (TextView) findViewById(R.id.textSCDTValue);
		ocdFhwLimitTitle = (TextView) findViewById(R.id.textOCDFHWLimitTitle);
		ocdFhwLimitValue = (TextView) findViewById(R.id.textOCDFHWLimitValue);
		ocdFhwLimitUnit=(TextView) findViewById(R.id.textOCDFHWLimitUnit);
		wattFLimitTitle = (TextView) findViewById(R.id.textWattFLimitTitle);
		wattFLimitValue = (TextView) findViewById(R.id.textWattFLimitValue);
		wattFLimitUnit=(TextView) findViewById(R.id.textWattFLimitUnit);
		wattRLimitTitle = (TextView) findViewById(R.id.textWattRLimitTitle);
		wattRLimitValue = (TextView) findViewById(R.id.textWattRLimitValue);
		wattRLimitUnit=(TextView) findViewById(R.id.textWattRLimitUnit);
		temperatureLimitTitle = (TextView) findViewById(R.id.textTemperatureLimitTitle);
		temperatureLimitValue = (TextView) findViewById(R.id.textTemperatureLimitValue);
		temperatureLimitUnit=(TextView) findViewById(R.id.textTemperatureLimitUnit);
		temperatureOBLimitTitle = (TextView) findViewById(R.id.textTemperatureOBLimitTitle);
		temperatureOBLimitValue = (TextView) findViewById(R.id.textTemperatureOBLimitValue);
		temperatureOBLimitUnit=(TextView) findViewById(R.id.textTemperatureOBLimitUnit);
		saveButton = (SPTImgButton) findViewById(R.id.imgBtnSave);
		deviceLockText.setTypeface(titleTypeface);
		roadTypeText.setTypeface(titleTypeface);
		poRoadTypeText.setTypeface(titleTypeface);
		latchText.setTypeface(titleTypeface);
		bleLockText.setTypeface(titleTypeface);
		blePassCodeTitle.setTypeface(titleTypeface);
		blePassCodeValue.setTypeface(valueTypeface);
		speedLimitTitle.setTypeface(titleTypeface);
		speedLimitValue.setTypeface(valueTypeface);
		speedLimitUnit.setTypeface(titleTypeface);
		currentRLimitTitle.setTypeface(titleTypeface);
		currentRLimitValue.setTypeface(valueTypeface);
		currentRLimitUnit.setTypeface(titleTypeface);
		currentFLimitTitle.setTypeface(titleTypeface);
		currentFLimitValue.setTypeface(valueTypeface);
		currentFLimitUnit.setTypeface(titleTypeface);
		scdLimitTitle.setTypeface(titleTypeface);
		scdLimitValue.setTypeface(valueTypeface);
		scdLimitUnit.setTypeface(titleTypeface);
		scdTimeTitle.setTypeface(titleTypeface);
		scdTimeValue.setTypeface(valueTypeface);
		scdTimeUnit.setTypeface(titleTypeface);
		scdTValue.setTypeface(valueTypeface);
		ocdFhwLimitTitle.setTypeface(titleTypeface);
		ocdFhwLimitValue.setTypeface(valueTypeface);
		ocdFhwLimitUnit.setTypeface(titleTypeface);
		wattFLimitTitle.setTypeface(titleTypeface);
		wattFLimitValue.setTypeface(valueTypeface);
		wattFLimitUnit.setTypeface(titleTypeface);
		wattRLimitTitle.setTypeface(titleTypeface);
		wattRLimitValue.setTypeface(valueTypeface);
		wattRLimitUnit.setTypeface(titleTypeface);
		temperatureLimitTitle.setTypeface(titleTypeface);
		temperatureLimitValue.setTypeface(valueTypeface);
		temperatureLimitUnit.setTypeface(titleTypeface);
		temperatureOBLimitTitle.setTypeface(titleTypeface);
		temperatureOBLimitValue.setTypeface(valueTypeface);
		temperatureOBLimitUnit.setTypeface(titleTypeface);
		

		// Each switch starts from its data flag and labels, and gets its listener, so later
		// toggles write back into data.
		deviceLockSwitch.setLabels(data.firstOption,
				getString(R.string.lock_on).toUpperCase(Locale.ENGLISH),
				getString(R.string.lock_off).toUpperCase(Locale.ENGLISH),
				titleTypeface);
		deviceLockSwitch.listener = deviceLockListener;
		roadTypeSwitch.setLabels(data.secondOption,
				getString(R.string.road_on).toUpperCase(Locale.ENGLISH),
				getString(R.string.road_off).toUpperCase(Locale.ENGLISH),
				titleTypeface);
		roadTypeSwitch.listener = roadTypeListener;
		poRoadTypeSwitch.setLabels(data.thirdOption,
				getString(R.string.po_yes).toUpperCase(Locale.ENGLISH),
				getString(R.string.po_no).toUpperCase(Locale.ENGLISH),
				titleTypeface);
		poRoadTypeSwitch.listener = poRoadTypeListener;
		latchSwitch.setLabels(data.fourthOption,
				getString(R.string.latch_yes).toUpperCase(Locale.ENGLISH),
				getString(R.string.latch_no).toUpperCase(Locale.ENGLISH),
				titleTypeface);
		latchSwitch.listener = latchListener;
		// The working BLE lock value starts from the saved extraOption each time the page is
		// built. Changes go back to extraOption only through the save button.
		data.bleLockType=data.extraOption;
			bleLockSwitch
					.setLabels(data.bleLockType,
							getString(R.string.ble_yes).toUpperCase(
									Locale.ENGLISH),
							getString(R.string.ble_no).toUpperCase(
									Locale.ENGLISH),
							titleTypeface);
			bleLockSwitch.listener = bleLockListener;
			saveButton.setTypefaceAndSize(titleTypeface, 12.0F);
		bleLockLayout=(LinearLayout) this.findViewById(R.id.layoutBLELock);
		bleLockLine=findViewById(R.id.viewBLELockLine);
		// data.config is given the unit flags here, before refreshValues and the dialog results
		// use its distance and temperature conversions.
		data.config.setDistanceMetric(app.config.unitSpeed);
		if(app.config.unitSpeed)
		speedLimitUnit.setText(R.string.unit_speed_km);
		else 
		speedLimitUnit.setText(R.string.unit_speed_mile);
		
		data.config.setTemperatureCelsius(app.config.unitTemperature);
		if(app.config.unitTemperature)
			temperatureLimitUnit.setText(R.string.unit_temperature_c);
			else 
			temperatureLimitUnit.setText(R.string.unit_temperature_f);
		
	
		if(app.config.unitTemperature)
			temperatureOBLimitUnit.setText(R.string.unit_temperature_c);
			else 
			temperatureOBLimitUnit.setText(R.string.unit_temperature_f);
		
		
		
			Log.d("nep-15","  boolBLELocked    "+data.extraOption);
			Log.d("nep-15"," boolBLELockType     "+data.bleLockType);
			// Resetting the entered code means the pass code must be entered again on every new
			// page.
			data.enteredPassCode =0;
			// While the BLE lock is on, saving needs the pass code first
			if(data.extraOption==true)
				saveButton.setEnabled(false);
	}
}
