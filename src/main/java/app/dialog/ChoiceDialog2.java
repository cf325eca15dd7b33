/*
 * Shows a centered dialog with a title, a message, an optional progress bar and one button per
 * option string, and reports the pressed button or an expired timer to a ChoiceListener. Callers
 * set the public fields and then call applyLayout, which resizes the window, refreshes the views,
 * restarts the timer and rebuilds the buttons; the constructor runs it once with the defaults.
 * Button presses go through buttonClickListener and the timer through timeoutHandler, and both
 * hand the listener the request code kept in selectedIndex.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ChoiceDialog2 extends Dialog {

	/**
	 * Static, so the size is shared by every instance. Values are in dp and multiplied by density
	 * in applyLayout; 300 at density 2.0 gives a 600 px wide window.
	 */
	private static int dialogWidth = 300;
	private static int dialogHeight = 200;

	public Context context = null;
	public ChoiceDialog2.ChoiceListener listener = null;
	/**
	 * Holds the initiator passed to the constructor and goes back to the listener as its
	 * requestCode; button presses do not change it.
	 */
	public int selectedIndex = -1;
	public String title = "Brarevio";
	public String message = "Brarevio";
	public boolean cancelable = false;
	public boolean showProgress = false;
	public boolean timeoutEnabled = false;
	public int timeoutMillis = 15000;
	public ArrayList<String> options = new ArrayList<String>();
	public Typeface typeface = null;
	public float density = 1.0f;

	public ChoiceDialog2 self;
	
	TextView titleView = null;
	TextView messageView = null;
	ProgressBar progressBar = null;
	LinearLayout buttonContainer = null;
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener == null)
				return;
			
			for(int i = 0; i< options.size(); i++) {
				// Buttons are matched by their tag, which is the option text, so with two equal
				// labels the first index is reported.
				if(v.getTag().equals(options.get(i))) {
					listener.onChoice(i, selectedIndex, self);
					break;
				}
			}
		}
	};
	
	public interface ChoiceListener {
		public void onChoice(int index, int requestCode, ChoiceDialog2 dialog);
		public void onTimeout(int requestCode, ChoiceDialog2 dialog);
	}
	
	/**
	 * Runs when the delayed message from applyLayout arrives. With a listener, a timeout is
	 * reported only while timeoutEnabled is still set; with no listener, the dialog is cancelled
	 * instead.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(listener != null) {
				if(timeoutEnabled) {
					listener.onTimeout(selectedIndex, self);
				}
			} else {
				self.cancel();
			}
		}
	};
	
	/**
	 * Clearing the flag as well as the queued message means a message already being delivered is
	 * ignored when a listener is set.
	 */
	public void cancelTimeout() {
		this.timeoutEnabled = false;
		timeoutHandler.removeMessages(0xff00); 
	}
	
	public void setMessageText(String message) {
		this.message = message;
		this.messageView.setText(message);
	}
	
	/**
	 * The title is shown as given here, while applyLayout upper-cases it, so a later applyLayout
	 * changes how it looks.
	 */
	public void setTitleText(String title) {
		this.title = title;
		this.titleView.setText(title);
	}

	public ChoiceDialog2(Context context, int initiator, ChoiceDialog2.ChoiceListener listener) {
		super(context, StyleRes.dialogTheme);
		this.setContentView(LayoutRes.choiceDialog);
		this.self = this;
		this.context = context;
		this.selectedIndex = initiator;
		this.listener = listener;
		this.titleView = (TextView)findViewById(IdRes.title);
		this.messageView = (TextView)findViewById(IdRes.message);
		this.progressBar = (ProgressBar)findViewById(IdRes.progressBar);
		this.buttonContainer = (LinearLayout) findViewById(IdRes.buttonContainer);
		this.density = this.context.getResources().getDisplayMetrics().density;
		
		applyLayout();
	}
	
	public void applyLayout() {
		
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int)((float)dialogWidth * this.density);
		params.height = (int)((float)dialogHeight * this.density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		this.titleView.setTypeface(this.typeface);
		this.messageView.setTypeface(this.typeface);
		this.titleView.setText(this.title.toUpperCase(Locale.ENGLISH));
		this.messageView.setText(this.message);
		this.messageView.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_INHERIT);
		this.setCancelable(cancelable);
		
		if(showProgress)
			progressBar.setVisibility(LinearLayout.VISIBLE);
		else
			progressBar.setVisibility(LinearLayout.GONE);
		
		// A timeout left from an earlier call is dropped, so one dialog times out once.
		timeoutHandler.removeMessages(0xff00);
		if(timeoutEnabled)
			timeoutHandler.sendEmptyMessageDelayed(0xff00, this.timeoutMillis);
		
		this.buttonContainer.removeAllViews();
		
		// At density 2.0, each button is 160 px wide with 10 px side margins and 10 px padding. A
		// null or empty list hides the container.
		if(this.options != null && this.options.size() > 0) {
			for (int i = 0; i< this.options.size(); i++){
				Button button = new Button(context);
				LinearLayout.LayoutParams linlayParam = new LinearLayout.LayoutParams((int)(80.0f * density), LinearLayout.LayoutParams.WRAP_CONTENT);
				linlayParam.setMargins((int)(5.0f * density), 0, (int)(5.0f * density), 0);
				button.setLayoutParams(linlayParam);
				button.setText(this.options.get(i));
				button.setPadding((int)(5.0f * density), (int)(5.0f * density), (int)(5.0f * density), (int)(5.0f * density));
				button.setBackground(this.context.getResources().getDrawable(DrawableRes.buttonBackground));
				button.setTextColor(this.context.getResources().getColor(ColorRes.buttonText));
				button.setTypeface(this.typeface);
				button.setTag(this.options.get(i));
				button.setOnClickListener(this.buttonClickListener);
				this.buttonContainer.addView(button);
			}
			this.buttonContainer.setVisibility(LinearLayout.VISIBLE);
		} else 
			this.buttonContainer.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Like setLayoutWidth, this changes the static height for every dialog at the next
	 * applyLayout; 0 restores 200 dp.
	 */
	public void setDialogHeight(int height) {
		if(height == 0)
			dialogHeight = 200;
		else
			dialogHeight = height;
	}

	/**
	 * Changes the static width for every dialog, applied at the next applyLayout. 0 restores the
	 * 300 dp default.
	 */
	public void setLayoutWidth(int width) {
		if(width == 0)
			dialogWidth = 300;
		else
			dialogWidth = width;
	}
}
