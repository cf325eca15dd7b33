/*
 * Android settings page that shows device values held in the shared data object, lets the user
 * edit them through list and digit-entry dialogs, and sends them back. onCreate binds the views
 * and installs messageHandler; onResume fills the views through refreshValues and, when
 * bleManager.state is 6, queues packet 18 and shows a sync dialog. Cell count, margin, current and
 * voltages live only in the text views until saveSettings parses them into data, sets mode 1 and
 * queues packet 18 again. Tire length, battery type and the flat-start flag are written straight
 * into data by their listeners. When the reply arrives, messageHandler reloads the views and
 * confirms the save.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.jalmevio.lib.element.SPTImgButton;
import com.jalmevio.lib.element.SPTSwitchButton;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.dialog.DigitEntryDialog;
import app.dialog.ListDialog;
import app.page.BasePageActivity;

public class SettingDeviceDisplay extends BasePageActivity {
	//class views and data definition
	
	//log start on flat
	TextView logStartFlatLabel = null;
	/**
	 * Hidden in initViews, but its labels and listener are still set, so toggling it through code
	 * still runs switchListener.
	 */
	SPTSwitchButton logStartFlatSwitch = null;
	//ride data
	TextView odoValue = null;
	Button resetOdoButton = null;
	TextView ahfValue = null;
	Button resetAhfButton = null;
	TextView ahrValue = null;
	Button resetAhrButton = null;
	//system
	TextView sleepTitle = null;
	Button sleepButton = null;
	//wheel
	TextView tireLengthTitle = null;
	TextView tireLengthValue = null;
	TextView tireUnit = null;
	TextView tireCircumferenceText = null;
	//battery
	TextView batteryTypeTitle = null;
	TextView batteryTypeValue = null;
	TextView batteryCellNumberTitle = null;
	TextView batteryCellNumberValue = null;
	TextView cellOvMarginTitle = null;
	TextView cellOvMarginValue = null;
	TextView steadyCurrentTitle = null;
	TextView steadyCurrentValue = null;
	TextView cellVoltageHighTitle = null;
	TextView cellVoltageHighValue = null;
	TextView cellVoltageLowTitle = null;
	TextView cellVoltageLowValue = null;

	SPTImgButton saveButton = null;


	/**
	 * Filled once in initViews with "10" to "15", so list index equals cell count minus 10.
	 */
	ArrayList<String> cellNumberOptions = new ArrayList<String>();
	
	/**
	 * Set from the filter by refreshValues and to the raw typed value by digitDialogListener
	 * before clamping, so they can differ from the shown text: typing 4.50 sets
	 * cellVoltageHighLimit to 4.5 while the view shows 4.30.
	 */
	public float cellVoltageHighLimit, cellVoltageLowLimit;
	
	/**
	 * String.format uses the default locale and may write "3,70", which Float.valueOf rejects;
	 * replace(char, char) swaps every comma, giving "3.70", and input without a comma is returned
	 * as is.
	 */
	public String toDotDecimal(String in) {
		String out = in;
		int pos = in.indexOf(",");
		if (pos >= 0)
			out = in.replace(in.charAt(pos), '.');
		return out;
	}
	
	private void initViews() {
		setPageTitle(getString(R.string.option_device_setup).toUpperCase(Locale.ENGLISH));
		logStartFlatLabel = (TextView) findViewById(R.id.textLogStartFlat);
		logStartFlatSwitch = (SPTSwitchButton) findViewById(R.id.switchBtnLogStartFlat);
		logStartFlatLabel.setVisibility(View.GONE);
		logStartFlatSwitch.setVisibility(View.GONE);
		
		odoValue = (TextView) findViewById(R.id.textDeviceODOValue);
		resetOdoButton = (Button) findViewById(R.id.btnResetDeviceODO);
		ahfValue = (TextView) findViewById(R.id.textDeviceAHFValue);
		resetAhfButton = (Button) findViewById(R.id.btnResetDeviceAHF);
		ahrValue = (TextView) findViewById(R.id.textDeviceAHRValue);
		resetAhrButton = (Button) findViewById(R.id.btnResetDeviceAHR);
		
		sleepTitle = (TextView) findViewById(R.id.textDeviceSleepTitle);
		sleepButton = (Button) findViewById(R.id.btnDeviceSleep);
		
		tireLengthTitle = (TextView) findViewById(R.id.textTireLengthTitle);
		tireLengthValue = (TextView) findViewById(R.id.textSetTirelengthValue);
		tireUnit = (TextView) findViewById(R.id.textSetTireUnit);
		tireCircumferenceText = (TextView) findViewById(R.id.textTireLengthValue);
		batteryTypeTitle = (TextView) findViewById(R.id.textBATTypeTitle);
		batteryTypeValue = (TextView) findViewById(R.id.textBATTypeValue);
		cellVoltageHighTitle = (TextView) findViewById(R.id.textCellVoltageHighTitle);
		cellVoltageHighValue = (TextView) findViewById(R.id.btnCellVoltageHighValue);
		cellVoltageLowTitle = (TextView) findViewById(R.id.textCellVoltageLowTitle);
		cellVoltageLowValue = (TextView) findViewById(R.id.btnCellVoltageLowValue);
		cellOvMarginTitle = (TextView) findViewById(R.id.textCellOVMarginTitle);
		cellOvMarginValue = (TextView) findViewById(R.id.btnCellOVMarginValue);
		steadyCurrentTitle = (TextView) findViewById(R.id.textSteadyCurrentTitle);
		steadyCurrentValue = (TextView) findViewById(R.id.btnSteadyCurrentValue);

		saveButton = (SPTImgButton) findViewById(R.id.imgBtnSave);
		logStartFlatLabel.setTypeface(titleTypeface);
		odoValue.setTypeface(valueTypeface);
		ahfValue.setTypeface(valueTypeface);
		ahrValue.setTypeface(valueTypeface);
		
		tireLengthTitle.setTypeface(titleTypeface);
		tireLengthValue.setTypeface(valueTypeface);
		tireUnit.setTypeface(titleTypeface);
		tireCircumferenceText.setTypeface(valueTypeface);
		batteryTypeTitle.setTypeface(titleTypeface);
		batteryTypeValue.setTypeface(titleTypeface);
		cellVoltageHighTitle.setTypeface(titleTypeface);
		cellVoltageLowTitle.setTypeface(titleTypeface);
		cellVoltageHighValue.setTypeface(valueTypeface);
		cellVoltageLowValue.setTypeface(valueTypeface);
		cellOvMarginTitle.setTypeface(titleTypeface);
		steadyCurrentTitle.setTypeface(titleTypeface);
		sleepTitle.setTypeface(titleTypeface);
		cellOvMarginValue.setTypeface(valueTypeface);
		steadyCurrentValue.setTypeface(valueTypeface);

		resetOdoButton.setTypeface(titleTypeface);
		resetAhfButton.setTypeface(titleTypeface);
		resetAhrButton.setTypeface(titleTypeface);
		sleepButton.setTypeface(titleTypeface);
		
		// The switch starts in the state held by data.logStartOnFlat, with upper-case ON/OFF
		// labels.
		logStartFlatSwitch.setLabels(data.logStartOnFlat, getString(R.string.str_on).toUpperCase(Locale.ENGLISH),
				getString(R.string.str_off).toUpperCase(Locale.ENGLISH), titleTypeface);
		logStartFlatSwitch.listener = switchListener;
		saveButton.setTypefaceAndSize(titleTypeface, 12.0F);
		cellNumberOptions.add("10");
		cellNumberOptions.add("11");
		cellNumberOptions.add("12");
		cellNumberOptions.add("13");
		cellNumberOptions.add("14");
		cellNumberOptions.add("15");
		batteryCellNumberTitle = (TextView) findViewById(R.id.textBATCellNumber);
		batteryCellNumberValue = (TextView) findViewById(R.id.textBATCellNumberValue);
		batteryCellNumberTitle.setTypeface(titleTypeface);
		batteryCellNumberValue.setTypeface(valueTypeface);
		
		// Only saving is blocked on a locked device; the dialogs still edit the shown values.
		if (data.locked)
			saveButton.setEnabled(false);
		
	}
@Override
	public void finish() {	
		super.finish();
	}

	/**
	 * Reads back only text the page itself wrote with %d or %.02f, so the integer parses succeed;
	 * battery type and tire length are not read here because their listeners already stored them
	 * in data.
	 */
	public void saveSettings() {
		// 1: setting mode
		data.mode = 1;
		data.cellCount = Integer.valueOf(batteryCellNumberValue.getText().toString());
		data.sensorSetting = Integer.valueOf(cellOvMarginValue.getText().toString());
		data.currentLimit = Integer.valueOf(steadyCurrentValue.getText().toString());
		String voltString = toDotDecimal(cellVoltageHighValue.getText().toString());
		// Overrides the voltages the chosen battery type put into the filter with whatever the
		// views now show.
		data.filter.maxVoltage = Float.valueOf(voltString);
		voltString = toDotDecimal(cellVoltageLowValue.getText().toString());
		data.filter.minVoltage = Float.valueOf(voltString);
		app.protocol.addPacket(18);
		pageHelper.showSyncData(deviceListener);
	}
	
	public void showBatteryCellNumberDialog() {
		// Preselects by index = current count minus 10, e.g. "13" opens on row 3; results come
		// back to optionDialogListener with code 61443.
		ListDialog listDialog = new ListDialog(this,
				61443, optionDialogListener, cellNumberOptions,
				getString(R.string.battery_cell_number).toUpperCase(Locale.ENGLISH),
				Integer.valueOf(batteryCellNumberValue.getText().toString()) - 10, titleTypeface, valueTypeface, 13.0F);
		listDialog.show();
	}
	
	public void showBatteryTypeDialog() {
		ListDialog listDialog = new ListDialog(this,
				61442, optionDialogListener, data.filter.typeNames,
				getString(R.string.battery_type).toUpperCase(Locale.ENGLISH),
				data.filter.typeIndex, titleTypeface);
		listDialog.show();
	}
	/**
	 * Entry padded to the two digits of the min/max strings, e.g. 5 becomes "05"; the result
	 * reaches digitDialogListener with code 61444.
	 */
	public void showCellOvMarginDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61444;
		dialog.config.listener = digitDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = valueTypeface;
		dialog.config.title = app.getString(R.string.cell_ov_margin);
		dialog.config.maxValues = "99";
		dialog.config.minValues = "00";
		dialog.config.values = String.format("%02d", Integer.valueOf(cellOvMarginValue.getText().toString()));
		dialog.refresh();
		dialog.show();
	}
	
	/**
	 * The dialog allows 3.00 to 4.99, but digitDialogListener then clamps the value to 3.75 to
	 * 4.30.
	 */
	public void showCellVoltageHighDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61445;
		dialog.config.listener = digitDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = valueTypeface;
		dialog.config.title = app.getString(R.string.cell_voltage_high);
		dialog.config.maxValues = "4.99";
		dialog.config.minValues = "3.00";
		dialog.config.values = cellVoltageHighValue.getText().toString();
		dialog.refresh();
		dialog.show();
	}
	
	/**
	 * The dialog allows 2.00 to 3.99, but digitDialogListener then clamps the value to 2.5 to 3.7.
	 */
	public void showCellVoltageLowDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61446;
		dialog.config.listener = digitDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = valueTypeface;
		dialog.config.title = app.getString(R.string.cell_voltage_low);
		dialog.config.maxValues = "3.99";
		dialog.config.minValues = "2.00";
		dialog.config.values = cellVoltageLowValue.getText().toString();
		dialog.refresh();
		dialog.show();
	}
	/**
	 * Padded to three digits, e.g. 45 becomes "045", to match the "000" to "990" range.
	 */
	public void showSteadyCurrentDialog() {
        DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61449;
		dialog.config.listener = digitDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = valueTypeface;
		dialog.config.title = app.getString(R.string.steady_current);
		dialog.config.maxValues = "990";
		dialog.config.minValues = "000";
		dialog.config.values = String.format("%03d", Integer.valueOf(steadyCurrentValue.getText().toString()));
		dialog.refresh();
		dialog.show();
	}
	/**
	 * Preselects the row that indexForLength finds for the shown length; the choice returns with
	 * code 61440.
	 */
	public void showTireLengthDialog() {
		ListDialog listDialog = new ListDialog(this,
				61440, optionDialogListener, data.tireSizes.labels,
				app.getString(R.string.tire_circumference).toUpperCase(Locale.ENGLISH),
				data.tireSizes.indexForLength(Integer.valueOf(tireLengthValue.getText().toString())), titleTypeface, valueTypeface, 13.0F);
		listDialog.show();
	}
	
	/**
	 * Opened only when row 0 of the tire list is chosen; the typed length goes directly into
	 * data.tireLength.
	 */
	public void showTireCircumferenceDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(this, null);
		dialog.config.resultCode = 61441;
		dialog.config.listener = digitDialogListener;
		dialog.config.titleTypeface = titleTypeface;
		dialog.config.typeface = valueTypeface;
		dialog.config.title = app.getString(R.string.tire_circumference).toUpperCase(Locale.ENGLISH);
		dialog.config.maxValues = "2999";
		dialog.config.minValues = "0000";
		dialog.config.values = String.format("%04d", Integer.valueOf(tireLengthValue.getText().toString()));
		dialog.refresh();
		dialog.show();
	}

	/**
	 * Clears status, so reset flags set by the reset buttons and not yet sent are dropped, and
	 * discards any unsaved edits in the views. Called from onResume, switchListener and the reply
	 * handler.
	 */
	public void refreshValues() {
		//data from device
		data.status = 0;
		data.mode = 0;
		//start on flat
		logStartFlatSwitch.setChecked(data.logStartOnFlat);
		//ride data
		odoValue.setText(String.format("%.01f", Float.valueOf((float) data.odometer/100)));
		// Divided by 3600 then by 100: 7200000 gives 2000 then "20.00".
		ahfValue.setText(String.format("%.02f", Float.valueOf(data.ahf / 3600L / 100.0F)));
		ahrValue.setText(String.format("%.02f", Float.valueOf(data.ahr / 3600L / 100.0F)));
		//system
		tireCircumferenceText.setText(String.format("%s", data.tireSizes.labelForLength(data.tireLength)));
		tireLengthValue.setText(String.format("%d", data.tireLength));
		batteryTypeValue.setText(data.filter.typeName());
		batteryCellNumberValue.setText(String.format("%d", data.cellCount));
		cellOvMarginValue.setText(String.format("%d", data.sensorSetting));
		steadyCurrentValue.setText(String.format("%d", data.currentLimit));
		cellVoltageHighValue.setText(String.format("%.02f", Float.valueOf(data.filter.maxVoltage)));
		cellVoltageLowValue.setText(String.format("%.02f", Float.valueOf(data.filter.minVoltage)));
		data.mode = 0;
		// Closes whatever sync dialog pageHelper is showing, so a plain read on resume ends
		// silently.
		pageHelper.dismiss();
		cellVoltageHighLimit = data.filter.maxVoltage;
		cellVoltageLowLimit = data.filter.minVoltage;
	}

	public void onClickBtnSave(View v) {
		saveSettings();
	}
	public void onClickBtnBATCellNumber(View v) {
		showBatteryCellNumberDialog();
	}
	public void onClickBtnBATType(View v) {
		showBatteryTypeDialog();
	}
	
	public void onClickCellVoltageLowValue(View v) {
		showCellVoltageLowDialog();
	}
	public void onClickCellVoltageHighValue(View v) {
		showCellVoltageHighDialog();
	}
	public void onClickSteadyCurrentValue(View v) {
		showSteadyCurrentDialog();
	}

	/**
	 * Only the view and the status bit change; bits 1, 2 and 4 are OR-ed so several resets can be
	 * pending at once until refreshValues clears them.
	 */
	public void onClickBtnResetODO(View v) {
		odoValue.setText(String.format("%.01f", Float.valueOf(0.0f)));
		data.status |= 1;
	}

	public void onClickBtnResetAHF(View v) {
		ahfValue.setText(String.format("%.02f", Float.valueOf(0.0f)));
		data.status |= 2;
	}

	public void onClickBtnResetAHR(View v) {
		ahrValue.setText(String.format("%.02f", Float.valueOf(0.0f)));
		data.status |= 4;
	}

	public void onClickBtnTireLength(View v) {
		showTireLengthDialog();
	}

	public void onClickCellOVMarginValue(View v) {
		showCellOvMarginDialog();
	}
	/**
	 * Only sets the flag; nothing else on this page reacts to it.
	 */
	public void onClickDeviceSleep(View v) {
		data.ready = true;
	}

	//listeners
	SPTSwitchButton.OnSwitchChangeListener switchListener = new SPTSwitchButton.OnSwitchChangeListener() {
		@Override
		public void onSwitched(SPTSwitchButton sb){
			// Stored in data at once, then refreshValues redraws every view from data, also wiping
			// unsaved edits and pending reset bits.
			data.logStartOnFlat = sb.checked;
			refreshValues();
		}
	};

	DigitEntryDialog.ResultListener digitDialogListener = new DigitEntryDialog.ResultListener() {
		@Override
		public void onResult(int code, String values, DigitEntryDialog dialog) {
			switch(code) {
			case 61446: // cell voltage low
				values = toDotDecimal(values);
				// The limit keeps the raw value while only the shown text is clamped: 3.9 shows
				// "3.70", 2.2 shows "2.50".
				cellVoltageLowLimit = Float.valueOf(values);
				if (cellVoltageLowLimit > 3.7) {
					values = "3.7";
				}
				if (cellVoltageLowLimit < 2.5) {
					values = "2.5";
				}
				cellVoltageLowValue.setText(String.format("%.02f", Float.valueOf(values)));
				break;
			case 61445: // cell voltage high
				values = toDotDecimal(values);
				cellVoltageHighLimit = Float.valueOf(values);
				// Same clamping for the high limit: 4.5 shows "4.30", 3.5 shows "3.75".
				if (cellVoltageHighLimit <3.75) {
					values = "3.75";
				}
				if (cellVoltageHighLimit >4.3) {
					values = "4.3";
				}
				cellVoltageHighValue.setText(String.format("%.02f", Float.valueOf(values)));
				break;
			case 61444: // cell OV margin
				// Parsing drops the dialog's zero padding, e.g. "05" is shown as "5".
				cellOvMarginValue.setText(String.format("%d", Integer.valueOf(values)));
				break;
			case 61449: // steady current
				steadyCurrentValue.setText(String.format("%d", Integer.valueOf(values)));
				break;
			case 61441: // tire circumference
				// The raw string is shown, so "0680" keeps its zeros on screen while
				// data.tireLength gets 680; later parses still succeed.
				tireLengthValue.setText(values);
				data.tireLength = Integer.valueOf(values);
				break;
			default:
				break;
			}
		}
	};

	ListDialog.ItemListener optionDialogListener = new ListDialog.ItemListener() {
		@Override
		public void onItemSelected(int code, int selected, ListDialog dialog) {
			switch (code) {
			case 61442: // battery type
				// selectType also sets the filter voltages, which replace any voltages typed
				// earlier in the views.
				data.filter.selectType(selected);
				batteryTypeValue.setText(data.filter.typeName());
				cellVoltageHighValue.setText(String.format("%.02f", Float.valueOf(data.filter.maxVoltage)));
				cellVoltageLowValue.setText(String.format("%.02f", Float.valueOf(data.filter.minVoltage)));
				break;
			case 61443: // battery cell number
				// Only the view changes; saveSettings copies it into data.cellCount.
				batteryCellNumberValue.setText(cellNumberOptions.get(selected));
				break;
			case 61440: // tire length
				// Row 0 shows its label and then hands over to the manual digit dialog; other rows
				// carry a preset length.
				if (selected == 0) {
					// first entry: enter the circumference by hand
					tireCircumferenceText.setText(String.format("%s", data.tireSizes.labelAt(selected)));
					showTireCircumferenceDialog();
				} else {
					data.tireLength = data.tireSizes.lengthAt(selected);
					tireCircumferenceText.setText(String.format("%s", data.tireSizes.labelAt(selected)));
					tireLengthValue.setText(String.format("%d", data.tireLength));
				}
				break;
			default:
					break;
			}
		}
	};

	ChoiceDialog2.ChoiceListener deviceListener = new ChoiceDialog2.ChoiceListener() {
		@Override
		public void onTimeout(int code, ChoiceDialog2 dialog) {
			// Shows the error dialog with this same listener, so its choices are handled below.
			pageHelper.showSyncError(deviceListener);
		}
		@Override
		public void onChoice(int selection, int code, ChoiceDialog2 dialog) {
			// Every choice closes the dialog, but only these two codes also leave the page.
			dialog.cancel();
			switch(code) {
			// These two codes close the page; any other code only closes the dialog.
			case 24576:
			case 24579:
				finish();
				break;
			}
		}
	};

public Handler messageHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 26112:
			switch(msg.arg1) {
			case 18: // settings reply from the device
				// Captured before refreshValues resets mode to 0; mode 1 means the reply answers
				// saveSettings.
				byte lastMode = data.mode;
				refreshValues();
				if (lastMode == 1) {
					pageHelper.showSyncDone(deviceListener);
				}
				break;
			default:
				break;
			}
			break;
		case 21761:
			switch(msg.arg1) {
			case 20:
				// Same state 6 test as onResume; any other state shows the not-ready dialog.
				if (app.bleManager.state != 6)
					pageHelper.showNotReady(deviceListener);
				break;
				default:
					break;
			}
			break;
		}
	}
};
//END messageHandler

	//app methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_device_display);
		initViews();
		// Installed after initViews so replies that call refreshValues find the views already
		// bound.
		handler = messageHandler;
	}

	@Override
	protected void onResume() {
		// Views are filled from cached data first, then refreshed again when the packet 18 reply
		// arrives.
		refreshValues();
		if (app.bleManager.state == 6) {
			app.protocol.addPacket(18);
			pageHelper.showSyncData(deviceListener);
		} else {
			pageHelper.showNotReady(deviceListener);
		}
		super.onResume();
	}

@Override
	public void onClickPageBtnOption(View v) {
		super.onClickPageBtnOption(v);
	}

	@Override
	public void onClickPageBtnClose(View v) {
		// Finishes the page before the base close handler runs.
		finish();
		super.onClickPageBtnClose(v);
	}

}
