/*
 * Shows a centred dialog with an uppercased title, a caption, an editable text field and a row of
 * buttons built from a list of choice labels. Callers set the public fields and then call
 * refresh(), which resizes the window, copies the fields into the views and rebuilds the buttons.
 * The constructor runs refresh() once, so the defaults show even if nothing is set. A button click
 * looks up its label in choices and passes that index, the request code and the dialog to the
 * listener, which can read the typed text through getInputText().
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import com.brarevio.neptune15.R;

@SuppressLint("NewApi")
public class ChoiceDialog extends Dialog {

	/**
	 * Window size in density-independent pixels; refresh() multiplies both values by density, so
	 * at density 2.0 the window is 600 by 440 pixels.
	 */
	private static int WIDTH_DP = 300;
	private static int HEIGHT_DP = 220;

	public static interface ButtonSelectListener {
		void onSelect(int choice, int requestCode, ChoiceDialog dialog);
	}

	public Context context = null;
	public ButtonSelectListener listener = null;
	public int requestCode = -1;
	public String title = "Brarevio";
	public String caption = "Brarevio";
	public String inputText = "";
	public String inputHint = "";
	public boolean cancelable = false;
	public ArrayList<String> choices = new ArrayList<String>();
	public Typeface typeface = null;
	/**
	 * Read from the display metrics in the constructor and used to turn every dp size in this
	 * class into pixels.
	 */
	public float density = 1.0f;

	TextView titleView = null;
	TextView captionView = null;
	EditText inputView = null;
	LinearLayout buttonContainer = null;

	/**
	 * Lets the anonymous click listener hand this dialog to the callback.
	 */
	public ChoiceDialog self;

	public ChoiceDialog(Context context, int requestCode, ButtonSelectListener callbackObject) {
		super(context, StyleRes.dialogTheme);
		setContentView(R.layout.dialog_choice);
		
		self = this;
		this.context = context;
		this.requestCode = requestCode;
		this.listener = callbackObject;
		
		titleView = (TextView)findViewById(R.id.dialogTitle);
		captionView = (TextView)findViewById(R.id.choiceDialogCaption);
		inputView = (EditText)findViewById(R.id.dialogEdit);
		buttonContainer = (LinearLayout)findViewById(R.id.dialogButtonContainer);
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		density = metrics.density;
		
		refresh();
	}

	
	
	public String getInputText(){
		return inputView.getText().toString();
	}

	
	public void refresh(){
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		params.width = (int) (WIDTH_DP * density);
		params.height = (int) (HEIGHT_DP * density);
		params.gravity = Gravity.CENTER;
		
		window.setAttributes(params);
		
		titleView.setTypeface(typeface);
		captionView.setTypeface(typeface);
		inputView.setTypeface(typeface);

		titleView.setText(title.toUpperCase(Locale.ENGLISH));
		captionView.setText(caption);
		inputView.setText(inputText);
		inputView.setHint(inputHint);
		// With the default of false the back key does not dismiss the dialog, so cancelable must
		// be set before refresh() for it to take effect.
		setCancelable(cancelable);
		
		onCreateButtons();
	}

	
	void onCreateButtons(){
		
		// Cleared first so that each refresh() replaces the buttons instead of adding another set.
		buttonContainer.removeAllViews();
		
		// With a null or empty list the button row is hidden and takes no space.
		if(choices!=null && choices.size()>0){
			for(int i = 0; i < choices.size(); i++){
				Button button = new Button(context);
				
				// Each button is 80dp wide with 5dp side margins, e.g. 160 pixels wide plus 10
				// pixels on each side at density 2.0.
				ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams( (int)(80.0f * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins((int)(5.0f * density), 0, (int)(5.0f * density), 0);
				
				button.setLayoutParams(params);
				button.setText(choices.get(i));
				button.setPadding((int)(5.0f * density), (int)(5.0f * density), (int)(5.0f *density), (int)(8.0f * density));
				
				button.setBackground(context.getResources().getDrawable(DrawableRes.buttonBackground));
				
				button.setTextColor(context.getResources().getColor(ColorRes.buttonText));
				button.setTypeface(typeface);
				// The label is also the tag, which is how the click listener maps a button back to
				// its index.
				button.setTag(choices.get(i));
				button.setOnClickListener(choiceClickListener);
				
				buttonContainer.addView(button);
			}
			
			buttonContainer.setVisibility(View.VISIBLE);
			
		}else{
			buttonContainer.setVisibility(View.GONE);
		}
		
	}

	
	private View.OnClickListener choiceClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(listener != null){
				// Compares the tag with each current label, so if two labels are equal the first
				// index is reported, and nothing is reported if the label is no longer in choices.
				for(int i = 0; i < choices.size(); i++){
					if(v.getTag().equals(choices.get(i))){
						listener.onSelect(i, requestCode, self);
						break;
					}
				}
			}
			
		}
	};
	
	
}
