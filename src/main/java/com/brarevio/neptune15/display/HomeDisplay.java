/*
 * Hosts swipeable pages in a ViewFlipper and keeps the page title and page content in step with
 * whichever child is on display. onCreate sets the layout, then initViews builds the four panel
 * objects that every later method dereferences, so no click, message or resume code can run safely
 * before it. Horizontal flings step between children and the home button jumps to child 0, each
 * followed by a title update. Messages reach handler, which onCreate installs into the base class,
 * and update the bluetooth icon or refresh the shown page. onResume copies unit settings into
 * data.config and then refreshes the dashboard, the grid and the visible page.
 */
package com.brarevio.neptune15.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTImgButton;

import java.util.Locale;

import app.dashboard.DashboardController;
import app.dashboard.GridSettingsPanel;
import app.dashboard.HomeMenuPanel;
import app.dashboard.SnapChartGridPanel;
import app.dialog.ChoiceDialog2;
import app.page.BasePageActivity;

public class HomeDisplay extends BasePageActivity {
	
	SPTImgButton homeButton = null;
	SPTImgButton optionButton = null;
	
	/**
	 * Child indexes 0, 1 and 2 are the only ones that updateTitle, refreshCurrentPage and
	 * onClickPageBtnOption act on; any other index keeps the old title, skips the page refresh and
	 * opens no menu.
	 */
	public ViewFlipper pageFlipper = null;
	public DashboardController dashboardPage = null;
	public GridSettingsPanel dataViewPage = null;
	public SnapChartGridPanel cellDetailPage = null;
	public HomeMenuPanel optionPage = null;
	public GestureDetector gestureDetector = null;
	/**
	 * Compared with data.cellCount on every resume so the cell bar is rebuilt only when that
	 * value changes. Starting at 0 means a first resume with cellCount 0 skips the rebuild.
	 */
	int lastCellCount = 0;

	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	private void initViews() {

		// Upper-casing with Locale.ENGLISH gives the same title whatever the device locale, so
		// letters such as i are not turned into locale-specific capitals.
		this.setPageTitle(this.getString(R.string.app_name).toUpperCase(Locale.ENGLISH));
		
		this.homeButton = (SPTImgButton) this.findViewById(R.id.imtBtnHome);
		this.homeButton.setTypefaceAndSize(this.titleTypeface, 13);
		this.optionButton = (SPTImgButton) this.findViewById(R.id.imgBtnOption);
		this.optionButton.setTypefaceAndSize(this.titleTypeface, 13);

		// Get the view flipper
		this.pageFlipper = (ViewFlipper)this.findViewById(R.id.selfViewFlipper);
		
		// Initialize gesture detector
		this.gestureDetector = new GestureDetector(this, gestureListener);
		
		// These panels are built only here, after setContentView in onCreate; until then the
		// fields are null.
		this.dashboardPage = new DashboardController(this);
		this.dataViewPage = new GridSettingsPanel(this);
		this.cellDetailPage = new SnapChartGridPanel(this);
		this.optionPage = new HomeMenuPanel(this);
	}

	/**
	 * Maps the displayed child to a title string and returns early for any other child. For
	 * example, after a fling to child 1 the title becomes the upper-cased data_view string.
	 */
	public void updateTitle(){
		int pageId = this.pageFlipper.getDisplayedChild();
		int stringResId = R.string.dashboard;
		switch(pageId){
		case 0:
			stringResId = R.string.dashboard;
			break;
		case 1:
			stringResId = R.string.data_view;
			break;
		case 2:
			stringResId = R.string.cell_detail;
			break;
		default:
			return;
		}				
		this.setPageTitle(this.getString(stringResId).toUpperCase(Locale.ENGLISH));
	}

	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	public void refreshCurrentPage(){
		// Only the visible page gets its own refresh, but the cell voltage bar and lock icon below
		// are updated on every call, whichever child is showing.
		int pageId = this.pageFlipper.getDisplayedChild();
		switch(pageId){
		case 0:
			this.dashboardPage.updateMidBall();
			break;
		case 1:
			this.dataViewPage.gridView.refreshCells(this.data);
			break;
		case 2:
			this.cellDetailPage.refreshValues();
			break;
		default:
			break;
		}

		// Cell voltage bar
		this.dashboardPage.cellVoltageBar.highlightMask = this.data.cellFlags;
		this.dashboardPage.cellVoltageBar.setValues(this.data.cellValues);
		
		// Active cell badge
		this.dashboardPage.updateLockIcon();
	}
	
	/******************************************************************************************
	 * View Actions
	 ******************************************************************************************/
	@Override
	public void finish() {
		
		super.finish();
	}
	public void onClickBtnBT(View v) {
		// Only bleManager.state 2 starts a connection; in any other state the tap does nothing.
		// Auto-connect is switched on before connect is called.
		if( this.app.bleManager.state == 2 ){
			this.app.bleManager.setAutoConnect(true);
			this.app.bleManager.connect();
		}
	}
	public void onClickBtnHome(View v){
		int pageId = this.pageFlipper.getDisplayedChild();
		// Title and child change only when not already on child 0. setDisplayedChild plays
		// whatever in and out animations the last fling set.
		if( pageId != 0 ){
			this.pageFlipper.setDisplayedChild(0);
			this.updateTitle();
		}
	}
	public void onClickBtnLock(View v){
		
	}
	public void onClickBtnOption(View v){
		this.optionPage.showMainMenu();
	}
	@Override
	public void onClickPageBtnClose(View v){
		super.onClickPageBtnClose(v);
	}

	@Override
	public void onClickPageBtnOption(View v){
		
		// Case 2 has no break, but it is the last case, so nothing falls through. The base option
		// handler runs after the page menu for every child.
		int pageId = this.pageFlipper.getDisplayedChild();
		switch(pageId){
		case 0:
			this.dashboardPage.showMainMenu();
			break;
		case 1:
			this.dataViewPage.showMenu();
			break;
		case 2:
			this.cellDetailPage.showFontSizeMenu();
		}
		
		super.onClickPageBtnOption(v);
	}
	
	/******************************************************************************************
	 * Android Activity Lifecycle
	 ******************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_display);

		// Initialize
		this.shutdownOnFinish = true;
		// Registers this activity as the app's foreground activity before the views and panels are
		// built.
		this.app.foregroundActivity = this;
		// initViews looks views up by id, so it must follow setContentView or findViewById would
		// return null.
		this.initViews();

		// Set app message handler
		super.handler = this.handler;
	}
	@Override
	protected void onResume() {

		// The cell bar is rebuilt only when cellCount differs from the value seen at the last
		// resume.
		if( this.lastCellCount != this.data.cellCount ){
			this.lastCellCount = this.data.cellCount;
			this.dashboardPage.updateCellBar();
		}
		// Update status
		this.updateTitle();
		// updateTitle and the bluetooth icon run on every resume, even when the cell count is
		// unchanged.
		this.dashboardPage.updateBluetoothIcon();

		// Unit choices are copied from app.config into data.config before refreshCurrentPage and
		// rebuildGrid run below.
		this.data.config.setDistanceMetric(this.app.config.unitSpeed);
		this.data.config.setTemperatureCelsius(this.app.config.unitTemperature);
		this.refreshCurrentPage();
		this.dataViewPage.gridView.rebuildGrid();
		this.dashboardPage.updateCryBall();
		// The base onResume runs last, after all page state has been refreshed.
		super.onResume();
	}

	/**
	 * Every touch the activity receives goes through the gesture detector, and the detector's
	 * result is returned as whether the event was consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Detect gesture
		return this.gestureDetector.onTouchEvent(event);
	}

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown makes the detector keep tracking the gesture, which
			// onFling needs.
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
	        // A fling can arrive with a null start or end event; it is consumed without changing
	        // the page.
	        if (e1 == null || e2 == null) return true;

	        // Only horizontal distance counts, with an 80-pixel threshold, and velocity is
	        // ignored. A move from x 300 to x 200 (100 > 80) shows the next child; a 50-pixel move
	        // changes nothing. showNext and showPrevious wrap around at the ends.
	        if (e1.getX() - e2.getX() > 80) { // Fling left
	        	pageFlipper.setInAnimation(AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_left_in));
	        	pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_left_out));
	        	pageFlipper.showNext();
	        }
	        else if (e2.getX() - e1.getX() > 80) { // Fling right
	        	pageFlipper.setInAnimation(AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_right_in));
	        	pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(app, R.anim.spt_fv_push_right_out));
	        	pageFlipper.showPrevious();
	        }
			// Runs after every fling, including ones too short to change the page.
			updateTitle();
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e){
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		
	};
	/******************************************************************************************
	 * Dialog Controller
	 ******************************************************************************************/
	ChoiceDialog2.ChoiceListener dialogListener = new ChoiceDialog2.ChoiceListener() {
			@Override
			public void onTimeout(int resultCode, ChoiceDialog2 dialog) {}
			@Override
			public void onChoice(int choice, int resultCode, ChoiceDialog2 dialog) {

				// Every choice closes the dialog and nothing else, whatever the choice or result
				// code.
				dialog.cancel();
			}
		};

	/******************************************************************************************
	 * Message Handler
	 ******************************************************************************************/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Only three msg.what values are handled. 21761 updates the icon only when arg1 is 20,
			// 26112 refreshes the page only when arg1 is 32, and 61937 updates the icon
			// unconditionally. Anything else is ignored.
			switch (msg.what) {
			case 21761:
				if( msg.arg1 == 20 ){
					dashboardPage.updateBluetoothIcon();
				}
				break;
			case 26112:
				if( msg.arg1 == 32 ){
					refreshCurrentPage();
				}
				break;
			case 61937:
				dashboardPage.updateBluetoothIcon();
				break;
			}
		}
	};

}
