/*
 * Collects typed text and a choice in a taller centred dialog that adds a close icon and a confirm
 * icon to the title, caption, text field and labelled buttons. Callers set the public fields and
 * then call refresh(), which sizes the window, applies texts and typeface and rebuilds the
 * buttons; the constructor runs it once with the defaults. A button tap reports its index in
 * choices, the confirm icon reports a fixed value, and the close icon cancels without calling the
 * listener. The listener reads the typed text through getInputText().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import com.brarevio.neptune15.R;

@SuppressLint("NewApi")
public class InputChoiceDialog extends Dialog{
	/**
	 * Window size in dp; at density 3.0 refresh() sets 900 by 1080 pixels.
	 */
	private static int WIDTH_DP = 300;
	private static int HEIGHT_DP = 360;

	public static interface ChoiceListener {
		void onChoice(int choice, int requestCode, InputChoiceDialog dialog);
	}

	public Context context = null;
	public ChoiceListener listener = null;
	public int requestCode = -1;
	public String title = "Brarevio";
	public String caption = "Brarevio";
	public String inputText = "";
	public String inputHint = "";
	public boolean cancelable = false;
	public ArrayList<String> choices = new ArrayList<String>();
	public Typeface typeface = null;
	/**
	 * Read from the display metrics in the constructor and used for every dp size below.
	 */
	public float density = 1.0f;
	
	TextView titleView = null;
	TextView captionView = null;
	EditText inputView = null;
	LinearLayout buttonContainer = null;
	ImageView closeButton = null;
	ImageView confirmButton = null;
	
	public InputChoiceDialog self;
	
	public InputChoiceDialog(Context context, int requestCode, ChoiceListener callbackObject) {
		super(context, StyleRes.dialogTheme);
		setContentView(R.layout.dialog_input_choice);
		
		self = this;
		this.context = context;
		this.requestCode = requestCode;
		this.listener = callbackObject;
		
		titleView = (TextView)findViewById(R.id.dialogTitle);
		captionView = (TextView)findViewById(R.id.inputDialogCaption);
		inputView = (EditText)findViewById(R.id.dialogEdit);
		buttonContainer = (LinearLayout)findViewById(R.id.dialogButtonContainer);
		closeButton = (ImageView)findViewById(R.id.dialogCloseButton);
		confirmButton = (ImageView)findViewById(R.id.dialogConfirmButton);
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		density = metrics.density;
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes straight to Dialog.cancel(), so the listener hears nothing about this.
				self.cancel();
			}
		});
		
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
		// setTextSize(float) takes scaled pixels, so the caption is 9sp on every refresh,
		// overriding any size from the layout.
		captionView.setTextSize(9.0f);
		captionView.setText(caption);
		inputView.setText(inputText);
		inputView.setHint(inputHint);
		// With the default of false the back key does not dismiss, but the close icon still does,
		// since a direct cancel() is not blocked.
		setCancelable(cancelable);
		
		onCreateButtons();
	}

	
	void onCreateButtons(){
		
		// Cleared first so each refresh() replaces the buttons instead of adding another set.
		buttonContainer.removeAllViews();
		
		// A null or empty list hides the button row, while the confirm icon stays active.
		if(choices!=null && choices.size()>0){
			for(int i = 0; i < choices.size(); i++){
				Button button = new Button(context);
				
				ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams( (int)(80.0f * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins((int)(5.0f * density), 0, (int)(5.0f * density), 0);
				
				button.setLayoutParams(params);
				button.setText(choices.get(i));
				button.setPadding((int)(5.0f * density), (int)(5.0f * density), (int)(5.0f *density), (int)(8.0f * density));
				
				button.setBackground(context.getResources().getDrawable(DrawableRes.buttonBackground));
				
				button.setTextColor(context.getResources().getColor(ColorRes.buttonText));
				button.setTypeface(typeface);
				// The label is also the tag, which the click listener matches back to an index.
				button.setTag(choices.get(i));
				button.setOnClickListener(choiceClickListener);
				
				buttonContainer.addView(button);
			}
			
			buttonContainer.setVisibility(View.VISIBLE);
			
		}else{
			buttonContainer.setVisibility(View.GONE);
		}
		
		// The confirm icon gets its listener here, so it works only once refresh() has run, which
		// the constructor ensures.
		confirmButton.setOnClickListener(confirmListener);
		
	}

	
	// the confirm button is reported as choice 3
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener!=null){
				listener.onChoice(3, requestCode, self);
			}
		}
	};
	
	private View.OnClickListener choiceClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(listener != null){
				// If two labels are equal the first index is reported; a label no longer in
				// choices reports nothing.
				for(int i = 0; i < choices.size(); i++){
					if(v.getTag().equals(choices.get(i))){
						listener.onChoice(i, requestCode, self);
						break;
					}
				}
			}
			
		}
	};
	
}
