/*
 * Lets the user enter a fixed-format number one digit at a time on scrolling wheels. A Config
 * holds three templates of equal length: values gives the starting text, and at each digit
 * position minValues and maxValues give that wheel's range, while any other character is shown as
 * fixed text. refresh() must be called to build the row, recording a wheel or the literal
 * character for each position in config.cells. getResult() reads those cells back in the same
 * order. Cancelling, including through the close icon, first hands the resulting string to the
 * listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.brarevio.neptune15.R;

public class DigitEntryDialog  extends Dialog {

	public static interface ResultListener {
		public void onResult(int resultCode, String result, DigitEntryDialog dialog);
	}
	
	/**
	 * Being a non-static inner class, a Config can only be created through an existing dialog
	 * instance; passing null to the dialog's constructor gets these defaults instead.
	 */
	public class Config{
		public int weightSum;
		public int textSize;
		public String title;
		public String minValues;
		public String maxValues;
		public String values;
		public int resultCode;
		public ResultListener listener;
		public Typeface typeface;
		public Typeface titleTypeface;
		/**
		 * One entry per template character: a NumberWheel for a digit, otherwise the character as
		 * a String; getResult() tells them apart with the same digit test.
		 */
		ArrayList<Object> cells;
		
		public Config(){
			weightSum = 3;
			textSize = 26;
			resultCode = -1;
			title = "Dialog";
			listener = null;
			// With these defaults the wheels run 0 to 1, 0 to 2 and 0 to 3, then a fixed '.', then
			// two wheels of 0 to 9.
			maxValues = "123.99";
			minValues = "000.00";
			values = "111.11";//need matching limits for number of digits
			cells = new ArrayList<Object>();
		}

	}

	Context context = null;
	DigitEntryDialog self = null;
	public Config config = null;

	ImageView closeButton = null;
	TextView titleView = null;
	LinearLayout rowContainer = null;

	public DigitEntryDialog(Context context, Config config) {
		super(context, StyleRes.dialogTheme);
		setContentView(R.layout.dialog_digit_entry);
		
		this.context = context;
		self = this;
		this.config = config;
		
		if(this.config==null){
			this.config = new Config();
		}
		
		closeButton = (ImageView)findViewById(R.id.dialogCloseButton);
		titleView = (TextView)findViewById(R.id.dialogTitle);
		rowContainer = (LinearLayout)findViewById(R.id.dialogContainer);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.cancel();
			}
		});
	}
	
	public String getResult(){
		// Requires that refresh() built cells from the current values; if values changed since, an
		// index can fall outside cells or a cast can fail.
		int numDigits = config.values.length();
		String result = "";
		
		for(int i = 0; i < numDigits; i++){
			String digitChar = config.values.substring(i, i+1);
			
			// Untouched defaults give "111.11": five wheel values with the stored '.' in fourth
			// place.
			if(isDigit(digitChar)){
				result += ((NumberWheel)config.cells.get(i)).getValue();
			}else{
				result += (String)config.cells.get(i);
			}
		}
		
		return result;
	}

	
	public void refresh(){
		int len1 = config.values.length();
		int len2 = config.maxValues.length();
		int len3 = config.minValues.length();
		
		//confirm that all limits are the same length
		if(len1!=len2 || len1!=len3){
			// A mismatch leaves the dialog as it was, including any cells from an earlier build.
			return;
		}
		
		titleView.setTypeface(config.titleTypeface);
		titleView.setText(config.title.toUpperCase(Locale.ENGLISH));
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		
		rowContainer.removeAllViews();
		// Cleared together with the views so that each index in cells stays aligned with its
		// template character.
		config.cells.clear();
		
		// A weighted spacer on each side shares the leftover width equally, which centres the
		// fixed-width wheels.
		LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		LinearLayout frame = new LinearLayout(context);
		pLayoutParams.setMargins(0, (int)(10.0f * density), 0, (int)(15.0f * density));
		rowContainer.addView(frame, pLayoutParams);
		
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setGravity(Gravity.CENTER);
		// A single weight-1 child in a container of weightSum takes 1/weightSum of the height,
		// centred; with the default 3 that is a translucent band one third tall, matching wheels
		// that show weightSum items.
		frame.setWeightSum(config.weightSum);
		
		LinearLayout filler = new LinearLayout(context);
		LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		frame.addView(filler, fillerParams);
		
		filler.setBackgroundColor(Color.argb(80, 216, 218, 224));
		
		for(int i = 0; i < len1; i++){
			String valChar = config.values.substring(i, i+1);
			LinearLayout.LayoutParams linearLayoutParams = null;
			
			if(isDigit(valChar) ){
				// isDigit makes this parse succeed, but the limit strings must also hold a digit
				// here or Integer.valueOf throws NumberFormatException.
				int valInt = Integer.valueOf(valChar);
				int maxInt = Integer.valueOf(config.maxValues.substring(i, i+1));
				int minInt = Integer.valueOf(config.minValues.substring(i, i+1));
				
				//create number wheel
				NumberWheel numberWheel = new NumberWheel(context,null);
				
				linearLayoutParams = new LinearLayout.LayoutParams((int)(25.0f * density), ViewGroup.LayoutParams.MATCH_PARENT);
				linearLayoutParams.setMargins(0, (int)(10.0f * density), 0, (int)(15.0f * density));
				rowContainer.addView(numberWheel, linearLayoutParams);
				
				numberWheel.setWheelTypeface(config.typeface);
				numberWheel.setVisibleCount(config.weightSum);
				numberWheel.setItemTextSize(config.textSize);
				
				numberWheel.setCacheColorHint(0);
				numberWheel.values.clear();
				
				// The range is inclusive; if minInt is greater than maxInt the wheel gets no
				// values.
				for(int j = minInt; j <= maxInt; j++){
					numberWheel.values.add(Integer.valueOf(j));
				}
				
				numberWheel.setValue(valInt);
				
				config.cells.add(numberWheel);
			}else{
				//create text view
				linearLayoutParams = new LinearLayout.LayoutParams((int)(20.0f * density), ViewGroup.LayoutParams.MATCH_PARENT);
				// Separator columns are 20dp wide against 25dp for wheels and use the same centred
				// one-item band, so the character sits level with the wheels' middle row.
				LinearLayout linearLayout = new LinearLayout(context);
				
				linearLayoutParams.setMargins(0, (int)(10.0f * density), 0, (int)(15.0f * density));
				rowContainer.addView(linearLayout, linearLayoutParams);

				
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setWeightSum(config.weightSum);
				
				LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
				TextView textView = new TextView(context);
				linearLayout.addView(textView, textLayoutParams);
				
				textView.setBackgroundColor(Color.argb(80, 216, 218, 224));
				
				textView.setText(valChar);
				textView.setTypeface(config.typeface);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
				textView.setTextColor(context.getResources().getColor(ColorRes.separator));
				textView.setGravity(Gravity.CENTER);
				
				// Stores the character itself so getResult() copies it unchanged.
				config.cells.add(valChar);
			}
		}
		
		// Mirrors the left spacer so the wheels stay centred.
		LinearLayout.LayoutParams pLayoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		LinearLayout frame2 = new LinearLayout(context);
		pLayoutParams2.setMargins(0, (int)(10.0f * density), 0, (int)(15.0f * density));
		rowContainer.addView(frame2, pLayoutParams2);
		
		frame2.setOrientation(LinearLayout.VERTICAL);
		frame2.setGravity(Gravity.CENTER);
		frame2.setWeightSum(config.weightSum);
		
		LinearLayout filler2 = new LinearLayout(context);
		LinearLayout.LayoutParams fillerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		frame2.addView(filler2, fillerParams2);
		
		filler2.setBackgroundColor(Color.argb(80, 216, 218, 224));
	}
	
	
	public boolean isDigit(String digit){
		// Matches exactly one ASCII digit; empty or longer strings fail.
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher matcher = pattern.matcher(digit);
		
		return matcher.matches();
	}

	
	/**
	 * The listener runs before the dialog closes so it gets the current wheel values, and it runs
	 * on every cancel, not only on the close icon.
	 */
	@Override
	public void cancel(){
		if(config.listener!=null){
			config.listener.onResult(config.resultCode, getResult(), self);
		}
		
		super.cancel();
	}
	
}
