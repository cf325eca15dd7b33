/*
 * Builds a grid of data cells from a CellGridModel: one horizontal row layout per model row, each
 * cell holding a title, a unit label and a value label, with 2-pixel accent-coloured dividers
 * between rows and columns. rebuildGrid works only once the view has a size, and retries itself
 * through redrawHandler until it does. Each value TextView is handed to its DataCell as valueView,
 * so refreshCells can have the cells update from a DeviceState without rebuilding the layout.
 * Touches and long presses on any cell go to eventListener, and a long press also records
 * selectedCell. bindUnit reads settings for speed, distance and temperature titles, so settings
 * must be set before a rebuild that contains them.
 */
package com.brarevio.neptune15.datafield;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.CellGridModel;
import app.display.DataCell;
import app.register.AppSettings;
import app.register.DeviceState;
import app.util.TextFit;

import com.brarevio.neptune15.R;

@SuppressLint("ClickableViewAccessibility")
public class SPTDataGridView extends LinearLayout {

	/**
	 * Receives every raw touch on a cell and the DataCell behind a long press.
	 */
	public interface CellEventListener {
		void onCellTouch(MotionEvent e);
		void onCellLongClick(DataCell cell);
	}
	
	public CellGridModel model = null;
	public int valueTextSize = -1;
	/**
	 * Set by the long-click listener to the pressed cell and never cleared in this class.
	 */
	public DataCell selectedCell = null;
	public CellEventListener eventListener = null;
	
	public AppSettings settings = null;
	
	float density = 1.0f;
	
	public SPTDataGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.spt_white));
		
		density = context.getResources().getDisplayMetrics().density;
		
	}
	
	/**
	 * Picks the unit text by exact, case-sensitive title match. The three speed titles show KM/H
	 * or MPH and DISTANCE shows KM or MILE, following settings.unitSpeed. The four temperature
	 * titles show °C or °F, following settings.unitTemperature. Any other title, such as "Speed",
	 * falls back to cell.unit.
	 */
	public void bindUnit(DataCell cell, TextView v) {
		
		if ("SPEED".equals(cell.title)) {
			if (settings.unitSpeed) {
				v.setText("KM/H");
			} else {
				v.setText("MPH");
			}
		} else 
		if ("SPEED MAX.".equals(cell.title)) {
			if (settings.unitSpeed) {
				v.setText("KM/H");
			} else {
				v.setText("MPH");
			}
		} else 
		if ("SPEED AVG.".equals(cell.title)) {
			if (settings.unitSpeed) {
				v.setText("KM/H");
			} else {
				v.setText("MPH");
			}
		} else 
		if ("DISTANCE".equals(cell.title)) {
			if (settings.unitSpeed) {
				v.setText("KM");
			} else {
				v.setText("MILE");
			}
		} else 
		
		if ("TEMPERATURE".equals(cell.title)) {
			if (settings.unitTemperature) {
				v.setText("°C");
			} else {
				v.setText("°F");
			}
		} else 
		if ("TEMPERATURE MAX.".equals(cell.title)) {
			if (settings.unitTemperature) {
				v.setText("°C");
			} else {
				v.setText("°F");
			}
		} else 
		
		if ("FET TEMPERATURE".equals(cell.title)) {
			if (settings.unitTemperature) {
				v.setText("°C");
			} else {
				v.setText("°F");
			}
		} else 
		if ("FET TEMPERATURE MAX.".equals(cell.title)) {
			if (settings.unitTemperature) {
				v.setText("°C");
			} else {
				v.setText("°F");
			}
		} else 
		{
			v.setText(cell.unit);
		}
		
	}
	
	/**
	 * Ignores the message contents and just calls rebuildGrid again, which gives the delayed retry
	 * used while the view has no size.
	 */
	Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			rebuildGrid();
		}
	};
	
	OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			CellEventListener listener = eventListener;
			if (listener != null) {
				listener.onCellTouch(e);
			}
			// Returning false leaves the event unconsumed, so the view's own long-press detection
			// still runs and can reach longClickListener.
			return false;
		}
	};
	
	OnLongClickListener longClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			// The tag is the DataCell stored on each cell layout by rebuildGrid.
			DataCell cell = (DataCell)v.getTag();
			selectedCell = cell;
			CellEventListener listener = eventListener;
			if (listener != null) {
				listener.onCellLongClick(cell);
			}
			
			return false;
		}
	};

	public void setSettings(AppSettings newSettings) {
		this.settings = newSettings;
	}
	
	public void refreshCells(DeviceState data) {
		
		// Walks rows*columns entries, so model.cells must hold at least that many. Unlike
		// rebuildGrid, this does not check model for null.
		for (int i = 0; i < model.rows*model.columns; i ++) {
			model.cells.get(i).updateValue(data);
		}
		
	}
	
	public void rebuildGrid() {
		
		if (model == null) return;
		
		int w = this.getWidth();
		int h = this.getHeight();
		// Not laid out yet; try again shortly.
		if (w < 10 || h < 10) {
			// Repeats every 500 ms until the view is at least 10 pixels in each direction.
			redrawHandler.sendEmptyMessageDelayed(0, 500);
			return;
		}
		
		// Drops the previous rows before the new ones are added. The addView calls below request
		// the new layout.
		this.removeAllViewsInLayout();
		
		// Integer pixel size of one cell, used only for font fitting. For example, 1080x1200 with
		// 2 columns and 3 rows gives 540x400.
		int cw = w/model.columns;
		int ch = h/model.rows;
		
		int titleSize = model.titleSize;
		int valueSize = model.valueSize;
		
		// No fixed sizes given: fit the fonts to the cell size.
		if (titleSize == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float deviceDensity = metrics.density;
			
			Rect textFrame = new Rect();
			textFrame.left = 0;
			// The title frame is 3/4 of the cell width minus 10 dp and 2/5 of its height minus 40
			// dp. For example, cw=540, ch=400 and density 3 give 405-30=375 by 160-120=40. The
			// fitted size is divided by density before it is passed to setTextSize.
			textFrame.right = (int)(cw*3/4 - 10*deviceDensity);
			textFrame.top = 0;
			textFrame.bottom = (int)(ch*2/5 - 40*deviceDensity);
			titleSize = (int)(TextFit.fitTextSize(
					textFrame, "CURRENT CHG", 10, 2, model.valueTypeface)/deviceDensity);
			
			textFrame = new Rect();
			textFrame.left = 0;
			textFrame.right = (int)(cw - 10*deviceDensity);
			textFrame.top = 0;
			textFrame.bottom = (int)(ch*3/5 - 30*deviceDensity);
			valueSize = (int)(TextFit.fitTextSize(
					textFrame, "888.88", 10, 3, model.valueTypeface)/deviceDensity);
			
		}
		
		// Unit text is 4/5 of the title size with a floor of 5. A title of 12 gives 9, and a title
		// of 5 gives 4, which is raised to 5.
		int unitSize = titleSize*4/5;
		if (unitSize < 5) unitSize = 5;
		
		for (int r = 0; r < model.rows; r ++) {
			
			LinearLayout lineLayout = new LinearLayout(getContext());
			addView(lineLayout);
			// A height of 0 with weight 1 gives every row an equal share of the height left after
			// the fixed 2-pixel dividers.
			lineLayout.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							0,
							1.0f));
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			
			for (int c = 0; c < model.columns; c ++) {
				
				// Cells are stored row by row: with 3 columns, row 1 column 2 is index 5.
				DataCell cell = model.cells.get(r*model.columns + c);
				
				LinearLayout cellLayout = new LinearLayout(getContext());
				lineLayout.addView(cellLayout);
				cellLayout.setLayoutParams(
						new LinearLayout.LayoutParams(
								0,
								LinearLayout.LayoutParams.MATCH_PARENT,
								1.0f));
				cellLayout.setOrientation(LinearLayout.VERTICAL);
				cellLayout.setTag(cell);
				// setOnLongClickListener on the next line makes the view long-clickable again, so
				// long presses still reach longClickListener.
				cellLayout.setLongClickable(false);
				cellLayout.setOnLongClickListener(longClickListener);
				cellLayout.setOnTouchListener(touchListener);
				
				cellLayout.setFocusable(true);
				cellLayout.setFocusableInTouchMode(true);
				
				{
					LinearLayout titleLayout = new LinearLayout(getContext());
					cellLayout.addView(titleLayout);
					titleLayout.setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									0,
									1.0f));
					titleLayout.setOrientation(LinearLayout.HORIZONTAL);
					
					{
						
						TextView titleLabel = new TextView(getContext());
						titleLayout.addView(titleLabel);
						// The weights 5 and 2 split the title row so the title gets 5/7 of the
						// width and the unit gets 2/7.
						titleLabel.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										LinearLayout.LayoutParams.MATCH_PARENT,
										5.0f));
						
						titleLabel.setText(cell.title);
						titleLabel.setPadding(5, 0, 3, 0);
						titleLabel.setGravity(Gravity.BOTTOM);
						titleLabel.setTextSize(titleSize);
						titleLabel.setTextColor(model.titleColor);
						titleLabel.setTypeface(model.titleTypeface);
						
					}
					
					{
						
						TextView unitLabel = new TextView(getContext());
						titleLayout.addView(unitLabel);
						unitLabel.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										LinearLayout.LayoutParams.MATCH_PARENT,
										2.0f));
						
						bindUnit(cell, unitLabel);
						
						unitLabel.setPadding(3, 0, 5, 0);
						unitLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						unitLabel.setTextSize(unitSize);
						unitLabel.setTextColor(model.titleColor);
						unitLabel.setTypeface(model.titleTypeface);
						
					}
				}
				
				{
					
					TextView valueLabel = new TextView(getContext());
					cellLayout.addView(valueLabel);
					// Weight 2 against the title row's weight 1 gives the value two thirds of the
					// cell height.
					valueLabel.setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									0,
									2.0f));
					
					valueLabel.setText(cell.defaultValue);
					valueLabel.setPadding(10, 5, 10, 5);
					valueLabel.setGravity(Gravity.CENTER);
					valueLabel.setTextSize(valueSize);
					valueLabel.setTextColor(model.accentColor);
					valueLabel.setTypeface(model.valueTypeface);
					
					// Each rebuild overwrites this with the newly created label.
					cell.valueView = valueLabel;
					
				}
				
				// Dividers go only between columns, so n columns get n-1 vertical dividers, and
				// rows work the same way below.
				if (c < model.columns - 1) {
					
					TextView vDivider = new TextView(getContext());
					vDivider.setBackgroundColor(model.accentColor);
					lineLayout.addView(vDivider);
					vDivider.setLayoutParams(
							new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
					
				}
				
			}
			
			if (r < model.rows - 1) {
				
				TextView hDivider = new TextView(getContext());
				hDivider.setBackgroundColor(model.accentColor);
				addView(hDivider);
				hDivider.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
				
			}
			
		}
		
	}
	
	/**
	 * Only defers to the superclass, so after a resize the grid keeps the font sizes from the last
	 * rebuildGrid.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	}
	
}
