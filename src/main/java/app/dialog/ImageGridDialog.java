/*
 * Presents labelled icons in a grid with a caller-chosen number of columns, with separator lines
 * between rows and after the first cell of a row. Items are queued with addItem() and become views
 * only when layoutItems() runs; that call appends to the container without clearing it, so it
 * belongs after the last addItem(). Each cell carries its position in items as its tag, and a tap
 * reports that index and the request code to the listener and then cancels the dialog. Sizes are
 * scaled by scaledDensity, which also follows the user's font-size setting.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.brarevio.neptune15.R;

@SuppressLint("DefaultLocale")
public class ImageGridDialog extends Dialog {

	public static interface GridListener{
		public void onItemSelected(int requestCode, int itemIndex, ImageGridDialog dialog);
	}

	public class GridItem{
		public Drawable icon;
		public String label;
		
		public GridItem(String label, Drawable icon){
			this.label = label;
			this.icon = icon;
		}
	}


	Context context = null;
	ImageGridDialog self = null;
	Typeface typeface = null;
	int requestCode = -1;
	ArrayList<GridItem> items = null;
	float scale = 1.0f;
	GridListener listener = null;
	
	TextView titleView = null;
	LinearLayout container = null;
	
	/**
	 * Must be at least 1, because layoutItems() divides by it.
	 */
	int columns = 2;
	
	
	public ImageGridDialog(Context context, int requestCode, GridListener callbackObject, String title, Typeface typeface, int columns) {
		super(context, StyleRes.alertTheme);
		
		setContentView(R.layout.dialog_image_grid);
		
		this.context = context;
		self = this;
		listener = callbackObject;
		this.typeface = typeface;
		this.requestCode = requestCode;
		
		items = new ArrayList<GridItem>();

		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		scale = metrics.scaledDensity;
		
		this.columns = columns;
		
		titleView = (TextView)findViewById(R.id.dialogTitle);
		titleView.setTypeface(this.typeface);
		// Uppercased with the device's default locale.
		titleView.setText(title.toUpperCase());
		
		container = (LinearLayout)findViewById(R.id.dialogContainer);
	}

	
	public void addItem(String label, Drawable icon){
		GridItem item = new GridItem(label, icon);
		items.add(item);
	}
	
	
	public void layoutItems(){
		
		ViewGroup.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(0,0);
		
		// Index of the final row, e.g. 5 items in 2 columns gives (5-1)/2 = 2.
		int lastRow = (items.size()-1)/columns;
		int currentRow = 0;
		LinearLayout currentRowContainer = null;
		
		for(int i = 0; i < items.size(); i++){
			GridItem item = items.get(i);
			
			// A new row starts at every multiple of columns, including index 0, so
			// currentRowContainer is set before the first cell is added.
			if(i % columns == 0){
				currentRowContainer = new LinearLayout(context);
				currentRowContainer.setOrientation(LinearLayout.HORIZONTAL);
				
				// Rows are 80 times scale pixels tall, e.g. 160 pixels at a scaledDensity of 2.0.
				container.addView(currentRowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(80.0 * scale)));
				
				((LinearLayout.LayoutParams)container.getChildAt(container.getChildCount()-1).getLayoutParams()).setMargins(0, 10, 0, 10);
				// These margins are raw pixels, not scaled: rows get 10 above and below, the first
				// row drops its top gap and the last its bottom; a single row takes the first-row
				// branch and keeps 10 below.
				if(currentRow==0){
					((LinearLayout.LayoutParams)container.getChildAt(container.getChildCount()-1).getLayoutParams()).setMargins(0, 0, 0, 10);
				}else if(currentRow==lastRow){
					((LinearLayout.LayoutParams)container.getChildAt(container.getChildCount()-1).getLayoutParams()).setMargins(0, 10, 0, 0);
				}
				
				currentRow++;
				
				//horizontal divider below every row but the last
				if(i<items.size()-columns){
					// Reached only when items remain past this row, i.e. i + columns < size; with
					// 5 items in 2 columns, lines follow the rows starting at 0 and 2 but not the
					// one at 4.
					View lineView = new View(context);
					lineView.setBackgroundResource(ColorRes.separator);
					
					LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1*scale));
					container.addView(lineView, lineViewParams);
				}
			}
			
			if(currentRowContainer != null){
				LinearLayout cellLayout = new LinearLayout(context);
				cellLayout.setOrientation(LinearLayout.VERTICAL);
				
				cellLayout.setBackgroundResource(DrawableRes.gridCellBackground);
				
				cellLayout.setGravity(Gravity.CENTER);
				cellLayout.setClickable(true);
				
				// Equal weights split the row width among its cells, so a lone cell in the last
				// row fills the whole width.
				currentRowContainer.addView(cellLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				
				cellLayout.setTag(i);
				cellLayout.setOnClickListener(itemClickListener);
				
				
				//add image view
				
				ImageView imageView = new ImageView(context);
				imageView.setImageDrawable(item.icon);
				imageView.setPadding((int)(5*scale), (int)(10*scale), (int)(5*scale), (int)(5*scale));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				// Image and label share the cell height 3 to 2, giving the icon three fifths.
				cellLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3));
				
				//add text view
				
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setText(item.label);
				textView.setTextColor(Color.BLACK);
				
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				
				textView.setTypeface(typeface);
				
				cellLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
				
				
				//vertical divider after the first cell of a row
				if(columns>1 && ((i % columns) == 0)&& i<items.size()-1){
					// Only one vertical line per row, and none when that first cell is the last
					// item; with three columns nothing separates the second and third cells.
					View lineView = new View(context);
					lineView.setBackgroundResource(ColorRes.separator);
					
					LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams((int)(1*scale), ViewGroup.LayoutParams.MATCH_PARENT);
					currentRowContainer.addView(lineView, lineViewParams);
				}
			}
			
			
		}
		
		
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener!=null){
				// The tag is the Integer index stored by layoutItems().
				listener.onItemSelected(requestCode, (Integer)v.getTag(), self);
			}
			
			// The dialog closes after every tap, with or without a listener.
			self.cancel();
		}
	};

}
