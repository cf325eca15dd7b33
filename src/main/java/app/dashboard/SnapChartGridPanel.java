/*
 * Shows detailed readings for one selected cell: its voltage, its recorded maximum and minimum,
 * and its deviation from the average, plus a slide-down chart of that cell's history taken from
 * the sample rows. The constructor binds views first and then selects cell 0. After that,
 * selectCell stores the index and calls refreshValues, which fills the text and then calls
 * refreshChart; refreshChart draws only while the chart layer is visible. A font size menu opens
 * digit-entry dialogs. Their results are handled by one shared listener, which updates settings,
 * reapplies the sizes and saves.
 */
package app.dashboard;

import android.graphics.Color;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DigitEntryDialog;
import app.dialog.ImageGridDialog;
import com.brarevio.neptune15.R;
import com.brarevio.neptune15.app.AppClass;
import com.brarevio.neptune15.display.HomeDisplay;
import com.jalmevio.lib.element.SPTSnapChartView;
import app.register.AppSettings;
import app.register.DeviceState;

import java.util.Locale;

public class SnapChartGridPanel {

	/**
	 * These references come from the display passed to the constructor: settings is app.config and
	 * dataModel is display.data.
	 */
	HomeDisplay display = null;
	AppClass app = null;
	AppSettings settings = null;
	DeviceState dataModel = null;

	TextView titleView = null;
	TextView voltageTitleView = null;
	TextView voltageUnitView = null;
	TextView voltageValueView = null;
	TextView maxTitleView = null;
	TextView maxUnitView = null;
	TextView maxValueView = null;
	TextView minTitleView = null;
	TextView minUnitView = null;
	TextView minValueView = null;
	TextView dpTitleView = null;
	TextView dpUnitView = null;
	TextView dpValueView = null;

	LinearLayout chartLayer = null;
	SPTSnapChartView snapChart = null;
	TextView titleView2 = null;
	/**
	 * Gates refreshChart and is switched only by showChart and hideChart.
	 */
	public boolean chartVisible = false;
	TranslateAnimation showAnimation = null;
	TranslateAnimation hideAnimation = null;
	
	int greenColor = Color.argb(255, 24, 197, 20);
	int grayColor = Color.argb(255, 104, 103, 103);
	
	/**
	 * Indexes cellValues, cellMaxVoltages, cellMinVoltages and each sample row; a negative value
	 * makes refreshValues show a dash and zeros.
	 */
	public int selectedIndex = -1;
	public float firstOffset = 0;
	public float secondOffset = 0;
	public float thirdOffset = 0;
	/**
	 * Signed difference between the selected cell and the average, kept from the last
	 * refreshValues.
	 */
	public float voltageDiff = 0;

	public SnapChartGridPanel(HomeDisplay display) {
		this.display = display;
		this.app = display.app;
		this.settings = app.config;
		this.dataModel = display.data;
		
		// bindViews must run before selectCell, because refreshValues writes into the views that
		// bindViews looks up.
		bindViews();
		selectCell(0);		
	}

	public void applyFontSizes(){
		// Unit labels are drawn 3 smaller than the title size, so a title size of 14 gives units
		// at 11.
		voltageTitleView.setTextSize(settings.cellTitleFontSize);
		voltageUnitView.setTextSize(settings.cellTitleFontSize - 3);
		voltageValueView.setTextSize(settings.cellValueFontSize);
		maxTitleView.setTextSize(settings.cellTitleFontSize);
		maxUnitView.setTextSize(settings.cellTitleFontSize - 3);
		maxValueView.setTextSize(settings.cellValueFontSize);
		minTitleView.setTextSize(settings.cellTitleFontSize);
		minUnitView.setTextSize(settings.cellTitleFontSize - 3);
		minValueView.setTextSize(settings.cellValueFontSize);
		dpTitleView.setTextSize(settings.cellTitleFontSize);
		dpUnitView.setTextSize(settings.cellTitleFontSize - 3);
		dpValueView.setTextSize(settings.cellValueFontSize);
	}

	public void bindViews() {
		// The casts assume each layout id is a TextView in the display's layout.
		titleView = (TextView) display.findViewById(R.id.textGridCellTitle);
		voltageTitleView = (TextView) display.findViewById(R.id.textGridCellVoltageTitle);
		voltageUnitView = (TextView) display.findViewById(R.id.textGridCellVoltageUnit);
		voltageValueView = (TextView) display.findViewById(R.id.textGridCellVoltageValue);
		maxTitleView = (TextView) display.findViewById(R.id.textGridCellMaxTitle);
		maxUnitView = (TextView) display.findViewById(R.id.textGridCellMaxUnit);
		maxValueView = (TextView) display.findViewById(R.id.textGridCellMaxValue);
		minTitleView = (TextView) display.findViewById(R.id.textGridCellMinTitle);
		minUnitView = (TextView) display.findViewById(R.id.textGridCellMinUnit);
		minValueView = (TextView) display.findViewById(R.id.textGridCellMinValue);
		dpTitleView = (TextView) display.findViewById(R.id.textGridCellDPTitle);
		dpUnitView = (TextView) display.findViewById(R.id.textGridCellDPUnit);
		dpValueView = (TextView) display.findViewById(R.id.textGridCellDPValue);

		titleView.setTypeface(display.titleTypeface);
		voltageTitleView.setTypeface(display.titleTypeface);
		voltageUnitView.setTypeface(display.titleTypeface);
		voltageValueView.setTypeface(display.valueTypeface);
		maxTitleView.setTypeface(display.titleTypeface);
		maxUnitView.setTypeface(display.titleTypeface);
		maxValueView.setTypeface(display.valueTypeface);
		minTitleView.setTypeface(display.titleTypeface);
		minUnitView.setTypeface(display.titleTypeface);
		minValueView.setTypeface(display.valueTypeface);
		dpTitleView.setTypeface(display.titleTypeface);
		dpUnitView.setTypeface(display.titleTypeface);
		dpValueView.setTypeface(display.valueTypeface);
		
		// Titles and units are green and values are gray; refreshValues later recolors dpValueView
		// by the sign of the difference.
		voltageTitleView.setTextColor(greenColor);
		voltageUnitView.setTextColor(greenColor);
		voltageValueView.setTextColor(grayColor);
		maxTitleView.setTextColor(greenColor);
		maxUnitView.setTextColor(greenColor);
		maxValueView.setTextColor(grayColor);
		minTitleView.setTextColor(greenColor);
		minUnitView.setTextColor(greenColor);
		minValueView.setTextColor(grayColor);
		dpTitleView.setTextColor(greenColor);
		dpUnitView.setTextColor(greenColor);
		dpValueView.setTextColor(grayColor);
		
		// Runs last so that the chart is set up and the sizes from settings apply when the panel
		// first appears.
		initChart();
        applyFontSizes();
	}

	public void initChart(){
        titleView2 = (TextView) display.findViewById(R.id.textGridCellTitle2);
        titleView2.setTypeface(display.titleTypeface);
        chartLayer = (LinearLayout) display.findViewById(R.id.layerSnapChart);
        // The layer starts hidden, which matches chartVisible being false.
        chartLayer.setVisibility(View.GONE);
        createAnimations();
        snapChart = (SPTSnapChartView) display.findViewById(R.id.selfSnapChartView);
        snapChart.setChartStyle(165, display.titleTypeface, display.valueTypeface, display.getString(R.string.unit_v));
        // chartVisible is still false here, so this call draws nothing.
        refreshChart();      
        // A tap anywhere on the chart layer hides it again.
        chartLayer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hideChart();
			}
		});
	}
	
	public void createAnimations(){
		// Slides from one full own height above (Y -1.0) down into place over 500 ms;
		// hideAnimation runs the reverse path.
		showAnimation = new TranslateAnimation(
				  TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				  TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				);
		showAnimation.setDuration(500);
		
		hideAnimation = new TranslateAnimation(
				  TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				  TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
				);
		hideAnimation.setDuration(500);
	}
	
	public void showChart(){
		chartLayer.startAnimation(showAnimation);
		chartLayer.setVisibility(View.VISIBLE);
		chartVisible = true;
		// Refreshes after the flag is set, so refreshChart passes its guard and fills the chart
		// for the current cell.
		refreshChart();
	}
	
	public void hideChart(){
		chartLayer.startAnimation(hideAnimation);
		chartLayer.setVisibility(View.GONE);
		chartVisible = false;
	}
	
	public void refreshChart(){
		if (chartVisible){
			// The shown number is 1-based: index 0 shows "1".
			titleView2.setText(String.format("%d", selectedIndex + 1));
			snapChart.clearValues();
			// the first and last samples are skipped
			for(int i = 1 ; i < app.dataHolder.samples.size() - 1 ; i++){
				// Each sample is an array indexed by cell. With 5 samples, i runs from 1 to 3 and
				// adds three values; with two samples or fewer, nothing is added.
				snapChart.addValue(app.dataHolder.samples.get(i)[selectedIndex]);
			}
			snapChart.refresh();
		}		
	}

	public void refreshValues() {
		if (selectedIndex > -1) {
			titleView.setText(String.format("%d", selectedIndex + 1));
            voltageValueView.setText(String.format("%.02f", dataModel.cellValues[selectedIndex]));
            maxValueView.setText(String.format("%.02f", dataModel.cellMaxVoltages[selectedIndex]));
            minValueView.setText(String.format("%.02f", dataModel.cellMinVoltages[selectedIndex]));
            // Example: a cell at 3.47 with an average of 3.50 gives -0.03, which is shown as 0.03
            // in red; a cell at 3.52 gives 0.02 in green.
            voltageDiff = dataModel.cellValues[selectedIndex] - dataModel.cellAvg;
            if(voltageDiff < 0){
                dpValueView.setText(String.format("%.02f", -voltageDiff));
                dpValueView.setTextColor(display.getResources().getColor(R.color.spt_red_text));
            }else{
                dpValueView.setText(String.format("%.02f", voltageDiff));
                dpValueView.setTextColor(display.getResources().getColor(R.color.spt_green));
            }

        }else{
            titleView.setText(String.format("-"));
            voltageValueView.setText(String.format("%.02f", 0.0f));
            maxValueView.setText(String.format("%.02f", 0.0f));
            minValueView.setText(String.format("%.02f", 0.0f));
            dpValueView.setText(String.format("%.02f", 0.0f));
        }
        // Runs in both branches, so an open chart follows the newly selected cell.
        refreshChart();
	}

	public void selectCell(int index){
		selectedIndex = index;
		refreshValues();
	}

	//====================================================================
	// Font Size & Number Dialog
	//====================================================================
	
	//--------------------------------------------------------------------
	// show menu
	//--------------------------------------------------------------------
	
	public void showFontSizeMenu(){
		// 0xf000 is the request code that the listener checks; the listener maps id 0 to the title
		// size dialog and id 1 to the value size dialog.
		ImageGridDialog fontSizeMenu = new ImageGridDialog(display, 0xf000, fontSizeListener, "", display.titleTypeface, 1);
		fontSizeMenu.addItem(app.getString(R.string.title_font_size).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_font_size));
		fontSizeMenu.addItem(app.getString(R.string.value_font_size).toUpperCase(Locale.ENGLISH), display.getResources().getDrawable(R.drawable.icon_num_size));
		fontSizeMenu.layoutItems();
		fontSizeMenu.show();
	}
	
	ImageGridDialog.GridListener fontSizeListener = new ImageGridDialog.GridListener() {
		@Override
		public void onItemSelected(int n, int id, ImageGridDialog dialog) {
			// Results with any other request code are ignored.
			if (n != 0xf000) return;
			switch (id) {
				case 0: showTitleFontDialog(); break;				
				case 1: showValueFontDialog(); break;					
				case 2:
					showChart(); break;
			}
		}
	};
	
	//--------------------------------------------------------------------
	// show input dialog
	//--------------------------------------------------------------------
	
	public void showTitleFontDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(display, null);
		// This result code lets the shared sizeDialogListener tell a title size result from a
		// value size result (0xf002).
		dialog.config.resultCode = 0xf001;
		dialog.config.listener = sizeDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = settings.rulerTypeface;
		dialog.config.title = app.getString(R.string.title_font_size).toUpperCase(Locale.ENGLISH);
		// Bounds are passed as text from 10 to 99, and the current size is zero-padded to two
		// digits, so 9 becomes "09".
		dialog.config.maxValues = "99";
		dialog.config.minValues = "10";
		dialog.config.values =  String.format("%02d", settings.cellTitleFontSize);
		dialog.refresh();
		dialog.show();
	}
	
	public void showValueFontDialog() {
		DigitEntryDialog dialog = new DigitEntryDialog(display, null);
		dialog.config.resultCode = 0xf002;
		dialog.config.listener = sizeDialogListener;
		dialog.config.titleTypeface = app.config.dosisTypeface;
		dialog.config.typeface = settings.rulerTypeface;
		dialog.config.title = app.getString(R.string.value_font_size).toUpperCase(Locale.ENGLISH);
		dialog.config.maxValues = "99";
		dialog.config.minValues = "10";
		dialog.config.values =  String.format("%02d", settings.cellValueFontSize);
		dialog.refresh();
		dialog.show();
	}
	
	//=================================================================================
	//
	// DIALOG RESULT LISTENERS
	//
	//==================================================================================
	DigitEntryDialog.ResultListener sizeDialogListener = new DigitEntryDialog.ResultListener() {
		
		@Override
		public void onResult(int resultCode, String value, DigitEntryDialog dialog) {
			switch (resultCode) {
				case 0xf001: 
					// Integer.valueOf turns the entered digits into the new size, which
					// applyFontSizes then pushes to all twelve labels.
					settings.cellTitleFontSize = Integer.valueOf(value); 
					applyFontSizes();
					break;
				case 0xf002: 
					settings.cellValueFontSize = Integer.valueOf(value); 
					applyFontSizes();
					break;
			}
			// Saves after every result, including codes that match no case.
			settings.save();
		}
	};
	
}
