/*
 * Shows a battery charge and balance page: pack voltage, charge current, cell delta, one chosen
 * cell's voltage, elapsed charge time and status in a ViewFlipper placed inside the ring of a
 * processing view, plus a per-cell voltage bar chart. onCreate resets the BLE manager, wires the
 * views in initViews and installs messageHandler as the page handler. Messages 0x6600 with arg1 32
 * or 49 redraw the page from the shared data object, and 0x5501/20 shows a not-ready dialog. The
 * action buttons write data.mode and data.chgCommand, queue packet 49 and show a sync dialog.
 * Horizontal flings page the flipper, and tapping a bar jumps to that cell.
 */
package com.brarevio.neptune15.display;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTCellBarVoltageAniView;
import com.jalmevio.lib.element.SPTCryProcessingView;
import com.jalmevio.lib.element.SPTFitSizeTextView;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.Locale;

import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;
import app.util.ValueFormat;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class CHGBALDisplay extends BasePageActivity {
	
	SPTCryProcessingView cryView = null;
	ViewFlipper flipper = null;
	TextView voltageValue = null;
	TextView voltageUnit = null;
	TextView currentValue = null;
	TextView currentUnit = null;
	TextView cellDeltaValue = null;
	TextView cellDeltaUnit = null;
	TextView cellValue = null;
	TextView cellUnit = null;
	TextView chgTimeValue = null;
	TextView statusValue = null;
	Button stopButton = null;
	SPTCellBarVoltageAniView cellBarView = null;
	
	SPTImgButton balanceButton = null;
	SPTImgButton chgSetButton = null;
	SPTImgButton chgBalButton = null;
	
	public GestureDetector gestureDetector = null;
	
	public float voltageDiff;
	RectF bounds = null;
	// One-based number of the cell shown in cellValue. refreshValues reads
	// cellValues[cellIndex-1].
	int cellIndex = 1;
	
	// Starts at 99 so the first refreshValues sees a change and sets the status text and
	// animation, unless the data also holds 99.
	int prevChargeStatus = 99;
	byte prevSubStatus = 99;
	
	SPTCryProcessingView.CryListener cryListener = new SPTCryProcessingView.CryListener() {
		
		@Override
		public void onTouch(MotionEvent e) {}
		
		@Override
		public void onResized() {
			// Hides the flipper while the ring changes size. Message 0xF001, 100 ms later, runs
			// positionFlipper, which fits the flipper to the new ring and shows it again.
			flipper.setVisibility(View.INVISIBLE);
			messageHandler.sendEmptyMessageDelayed(0xF001, 100);
		}
	};
	
	SPTCellBarVoltageAniView.CellBarListener cellBarListener = new SPTCellBarVoltageAniView.CellBarListener() {
		
		@Override
		public void onTouch(MotionEvent e) {}
		
		@Override
		public void onBarSelected(int index) {
			// Bar indices start at 0 and cell numbers at 1, so bar 0 becomes cell #1. The page is
			// then redrawn and the flipper switches to child 3.
			cellIndex = index + 1;
			refreshValues();
			flipper.setDisplayedChild(3);
		}

		@Override
		public void onBarLongPress() {}
	};
	
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e2 != null) {
				// Only horizontal travel over 80 pixels pages the flipper, and velocity is
				// ignored. A move from x=300 to x=200 is 100 pixels left and shows the next child
				// with push-left animations. Shorter swipes do nothing.
				if (e1.getX() - e2.getX() > 80) {
					flipper.setInAnimation(
							AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_left_in));
					flipper.setOutAnimation(
							AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_left_out));
					flipper.showNext();
				} else if (e2.getX() - e1.getX() > 80) {
					flipper.setInAnimation(
							AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_right_in));
					flipper.setOutAnimation(
							AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_right_out));
					flipper.showPrevious();
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};
	
	SPTFitSizeTextView.TextSizeListener textFitListener = new SPTFitSizeTextView.TextSizeListener() {
		
		@Override
		public void onTextSizeFitted(float textSize) {
			// voltageValue fits its own size and reports it here. The other values copy it, the
			// unit labels use a third, and the status uses two thirds: 48 gives units of 16 and a
			// status of 32.
			voltageUnit.setTextSize(textSize/3);
			currentValue.setTextSize(textSize);
			currentUnit.setTextSize(textSize/3);
			cellDeltaValue.setTextSize(textSize);
			cellDeltaUnit.setTextSize(textSize/3);
			cellValue.setTextSize(textSize);
			cellUnit.setTextSize(textSize/3);
			chgTimeValue.setTextSize(textSize);
			statusValue.setTextSize(textSize/1.5f);
			
		}
	};
	
	public void checkVoltageDiff() {
		// Alerts only when the gap is strictly over 2.5. For example, 50.0 against 47.0 gives 3.0
		// and alerts, while exactly 2.5 does not. In the shown code this runs only from initViews.
		voltageDiff = Math.abs(data.referenceVoltage - data.voltage);
		if (voltageDiff > 2.5) {
			showVoltageDiffAlert();
		}
	}
	
	public void updateCellBar() {
		int count = data.cellCount;
		// With no cells reported, the bar view keeps its previous configuration, but the listener
		// is attached either way.
		if (count > 0) {
			cellBarView.configure(
					count, 0, app.config.homeCellMax,
					app.config.homeCellHigh, app.config.homeCellLow);
		}
		cellBarView.listener = cellBarListener;
	}
	
	public void initViews() {
		
		setPageTitle(getString(R.string.battery_charging).toUpperCase(Locale.ENGLISH));
		
		cryView = (SPTCryProcessingView)findViewById(R.id.selfCryProcessingView);
		flipper = (ViewFlipper)findViewById(R.id.selfVF);
		
		voltageValue = (TextView)findViewById(R.id.textVoltageValue);
		voltageUnit = (TextView)findViewById(R.id.textVoltageUnit);
		currentValue = (TextView)findViewById(R.id.textCurrentValue);
		currentUnit = (TextView)findViewById(R.id.textCurrentUnit);
		cellDeltaValue = (TextView)findViewById(R.id.textCellDeltaValue);
		cellDeltaUnit = (TextView)findViewById(R.id.textCellDeltaUnit);
		cellValue = (TextView)findViewById(R.id.textCellValue);
		cellUnit = (TextView)findViewById(R.id.textCellUnit);
		chgTimeValue = (TextView)findViewById(R.id.textCHGTimeValue);
		statusValue = (TextView)findViewById(R.id.textStatusValue);
		
		stopButton = (Button)findViewById(R.id.btnCHGStop);
		cellBarView = (SPTCellBarVoltageAniView)findViewById(R.id.selfCellBarVoltageView);
		
		balanceButton = (SPTImgButton)findViewById(R.id.imgBtnBalance);
		chgSetButton = (SPTImgButton)findViewById(R.id.imgBtnCHGSet);
		chgBalButton = (SPTImgButton)findViewById(R.id.imgBtnCHGBAL);
		
		voltageValue.setTypeface(valueTypeface);
		voltageUnit.setTypeface(titleTypeface);
		currentValue.setTypeface(valueTypeface);
		currentUnit.setTypeface(titleTypeface);
		cellDeltaValue.setTypeface(valueTypeface);
		cellDeltaUnit.setTypeface(titleTypeface);
		cellValue.setTypeface(valueTypeface);
		cellUnit.setTypeface(titleTypeface);
		chgTimeValue.setTypeface(valueTypeface);
		statusValue.setTypeface(titleTypeface);
		stopButton.setTypeface(titleTypeface);
		
		balanceButton.setTypefaceAndSize(titleTypeface, 12.0f);
		chgSetButton.setTypefaceAndSize(titleTypeface, 12.0f);
		chgBalButton.setTypefaceAndSize(titleTypeface, 12.0f);
		
		// Each unit label shows two lines: the unit, then the caption.
		voltageUnit.setText(getString(R.string.unit_v) + "\n" + getString(R.string.voltage));
		currentUnit.setText(getString(R.string.unit_a) + "\n" + getString(R.string.chart_current_chg));
		cellDeltaUnit.setText(getString(R.string.unit_v) + "\n" + getString(R.string.cell_delta));
		cellValue.setText(getString(R.string.unit_v) + "\n" + 
				String.format("%s # %d", getString(R.string.cell_voltage), cellIndex));
		
		gestureDetector = new GestureDetector(this, gestureListener);
		
		cryView.listener = cryListener;
		((SPTFitSizeTextView)voltageValue).listener = textFitListener;
		((SPTFitSizeTextView)voltageValue).sizeStep = 0;
		
		updateCellBar();
		
		checkVoltageDiff();
		
		// A locked device disables the three mode buttons. The stop button is left alone.
		if (data.locked) {
			balanceButton.setEnabled(false);
			chgSetButton.setEnabled(false);
			chgBalButton.setEnabled(false);
		}
		
	}
	
	public void positionFlipper() {
		
		// Margins centre the flipper in the ring. With a width and height of 1000, a radius of
		// 400, a stroke of 10 and density 2, left and right are 500-400+10=110, top is 100+20=120
		// and bottom is 100+60=160. The cast requires the flipper's parent to be a RelativeLayout.
		float deviceDensity = getResources().getDisplayMetrics().density;
		float ringRadius = cryView.radius;
		
		// Fit the flipper inside the ring drawn by the processing view.
		ViewGroup.MarginLayoutParams lp = (RelativeLayout.LayoutParams)flipper.getLayoutParams();
		
		lp.setMargins(
				(int)(cryView.getWidth()/2 - ringRadius + cryView.strokeWidth*deviceDensity/2),
				(int)(cryView.getHeight()/2 - ringRadius + cryView.strokeWidth*deviceDensity),
				(int)(cryView.getWidth()/2 - ringRadius + cryView.strokeWidth*deviceDensity/2),
				(int)(cryView.getHeight()/2 - ringRadius + cryView.strokeWidth*deviceDensity*3));
		flipper.setLayoutParams(lp);
		
		flipper.setVisibility(View.VISIBLE);
		
	}
	
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0xF001:
				positionFlipper();
				break;
			
			case 0x6600:
				{
					switch (msg.arg1) {
					
					case 32:
						refreshValues();
						break;
						
					// Falls through into default, which only breaks.
					case 49:
						refreshValues();
						pageHelper.dismiss();
						
					default:
						
						break;
					}
				}
				break;
			
			case 0x5501:
				{
					switch (msg.arg1) {
					
					case 20:
						// Shown only while bleManager.state is not 6, matching the check in
						// onResume.
						if (app.bleManager.state != 6) {	
							pageHelper.showNotReady(dialogListener);
						}
						break;
						
					default:
						break;
					}
				}
				break;
			}
		}
	};
	
	public void showVoltageDiffAlert() {
		// Closes any open dialog first. The request code 61703 matches neither case in
		// dialogListener.onChoice, so choosing only closes the alert.
		dialogManager.dismiss();
		dialogManager.showAlert(
				61703, getString(R.string.pack_volt_diff), dialogListener);
	}
	
	public void refreshValues() {
		
		// String.format uses the default locale, so the decimal separator follows the device. For
		// example, 12.3 shows as "12.30" in an English locale.
		voltageValue.setText(String.format("%.02f", data.voltage));
		
		currentValue.setText(String.format("%.02f", data.current));
		cellDeltaValue.setText(String.format("%.02f", data.cellDelta));
		
		chgTimeValue.setText(ValueFormat.formatHoursMinutes(data.chargeElapsed));
		
		// Status text, animation and the stop button change only when chargeStatus or subStatus
		// differs from the last call, so repeated refreshes do not restart the animation.
		boolean restartAni = (prevChargeStatus != data.chargeStatus) || (prevSubStatus != data.subStatus);
		if (restartAni) {
			if (prevChargeStatus != data.chargeStatus) prevChargeStatus = data.chargeStatus;
			if (prevSubStatus != data.subStatus) prevSubStatus = data.subStatus;
			
			switch (data.chargeStatus) {
			
			// Statuses 0 and 3 also clear data.chargeActive. Status values not listed leave the
			// display as it was but are still recorded as previous.
			case 0:
			case 3:
				cryView.stopAnimation();
				statusValue.setText(getString(R.string.chg_status_stopped).toUpperCase(Locale.ENGLISH));
				stopButton.setEnabled(false);
				stopButton.setText(getText(R.string.chg_stopped));
				data.chargeActive = false;
				break;
				
			case 1:
				cryView.setState(true, false, true);
				cryView.startAnimation();
				statusValue.setText(getString(R.string.chg_status_balance).toUpperCase(Locale.ENGLISH));
				stopButton.setEnabled(true);
				stopButton.setText(getText(R.string.chg_off));
				break;
				
			case 2:
				cryView.setState(true, true, true);
				cryView.startAnimation();
				
				switch (data.subStatus) {
				
				case 20:
					statusValue.setText(getString(R.string.chg_status_charger).toUpperCase(Locale.ENGLISH));
					cryView.startAnimation();
					break;
					
				case 21:
					statusValue.setText(getString(R.string.chg_status_balance).toUpperCase(Locale.ENGLISH));
					cryView.startAnimation();
					break;
					
				// Any other sub-status keeps the previous status text.
				default:
					break;
				}
				
				stopButton.setEnabled(true);
				stopButton.setText(getText(R.string.chg_off));
				break;
				
			default:
				break;
			}
		}
		
		cellBarView.highlightMask = data.cellFlags;
		cellBarView.setValues(data.cellValues);
		
		cellUnit.setText(getString(R.string.unit_v) + "\n" +
				String.format("%s # %d", getString(R.string.cell_voltage), cellIndex));
		// cellValues must hold at least cellIndex entries, so it must not be empty.
		cellValue.setText(String.format("%.02f", data.cellValues[cellIndex-1]));
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	public void onClickBtnBalance(View v) {
		
		app.bleManager.reset();
		
		data.chargeActive = true;
		// Setting subStatus to 99 makes the next refreshValues see a change, unless prevSubStatus
		// is already 99. The three buttons differ only in chgCommand: 1 here, 2 for CHGBAL and 0
		// for stop.
		data.subStatus = 99;
		
		data.mode = 1;
		data.chgCommand = 1;
		app.protocol.addPacket(49);
		pageHelper.showSyncData(dialogListener);
		
		flipper.setDisplayedChild(5);
		
	}

	public void onClickBtnCHGBAL(View v) {
		
		app.bleManager.reset();
		
		data.chargeActive = true;
		data.subStatus = 99;
		
		data.mode = 1;
		data.chgCommand = 2;
		app.protocol.addPacket(49);
		pageHelper.showSyncData(dialogListener);
		
		flipper.setDisplayedChild(5);
		
	}
	
	public void onClickBtnCHGSet(View v) {
		openActivity(SettingCHGBALDisplay.class);
	}

	public void onClickBtnCHGStop(View v) {
		
		// Unlike the start buttons, this neither resets the BLE manager nor sets chargeActive. It
		// stops the animation at once, then redraws.
		data.mode = 1;
		data.chgCommand = 0;
		
		app.protocol.addPacket(49);
		pageHelper.showSyncData(dialogListener);
		
		cryView.stopAnimation();
		refreshValues();
		 
	}
	
	ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener() {
		
		@Override
		public void onTimeout(int action, ChoiceDialog2 v) {
			// On timeout the page helper shows the sync error.
			pageHelper.showSyncError(this);
		}
		
		@Override
		public void onChoice(int action, int requestCode, ChoiceDialog2 v) {
			
			// The dialog is cancelled before acting. Only codes 0x6000 and 0x6003 close the page.
			v.cancel();
			
			switch (requestCode) {

			case 0x6000:
				finish();
				break;
			
			case 0x6003:
				finish();
				break;
				
			}
			
		}
	};
	
	@Override
	public void onClickPageBtnClose(View v) {
		super.onClickPageBtnClose(v);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chg_bal_display);
		app.bleManager.reset();
		initViews();
		// Installed after initViews because the handler's cases use the views it sets up.
		this.handler = messageHandler;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// gestureDetector is created in initViews, so this relies on onCreate having run.
		return gestureDetector.onTouchEvent(e);
	}
	
	@Override
	protected void onResume() {
		// Redraws from the current data before the base class resumes, then warns when the BLE
		// state is not 6.
		refreshValues();
		if (app.bleManager.state != 6) {
			pageHelper.showNotReady(dialogListener);
		} 
		super.onResume();
	}
	
}
