/*
 * Lists strings as tappable rows in a scrolling dialog, colors the row at selectedPosition
 * differently, and reports the tapped index to an ItemListener before cancelling. Both
 * constructors bind the views, build one row per item through addRow, and post a delayed message
 * that scrollHandler turns into a scroll to the selected row. The second constructor differs only
 * in also taking a typeface for the row text and a row text size in sp. rows grows in step with
 * addRow, so a row's position in that list is the index reported when it is tapped.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ListDialog extends Dialog {
	
	public Context context = null;
	public ListDialog dialog = null;
	public int requestCode = -1;
	public ItemListener listener = null;
	public ArrayList<String> items = null;
	public int selectedPosition = -1;
	public boolean cancelable = false;
	
	ImageView iconView = null;
	ImageView closeButton = null;
	TextView titleView = null;
	LinearLayout itemContainer = null;
	ScrollView scrollView = null;
	/**
	 * Row views in the order they were added; the click listener finds the tapped row here by
	 * identity.
	 */
	ArrayList<LinearLayout> rows = null;
	float density = 1.0f;
	Typeface typeface = null;
	Typeface selectedTypeface = null;
	/**
	 * Row text size in sp; the first constructor leaves it at 18.
	 */
	float rowTextSize = 18;
	
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener, a tap does nothing and the dialog stays open.
			if(listener == null)
				return;
			
			for (int i = 0; i < rows.size(); i++) {
				if(v == rows.get(i)) {
					// The listener runs before cancel, so the dialog has not yet been cancelled
					// when it is called.
					listener.onItemSelected(requestCode, i, dialog);
					dialog.cancel();
					break;
				}
			}
		}
	};
	
	public interface ItemListener {
		public void onItemSelected(int requestCode, int index, ListDialog dialog);
	}
	
	public ListDialog(Context context, int requestCode, ItemListener listener, ArrayList<String> items, String title, int selectedPosition, Typeface typeface) {
		super(context, StyleRes.dialogTheme);
		this.setContentView(LayoutRes.listDialog);
		this.dialog = this;
		this.context = context;
		this.requestCode = requestCode;
		this.items = items;
		this.rows = new ArrayList<LinearLayout>();
		this.listener = listener;
		this.selectedPosition = selectedPosition;
		this.typeface = typeface;
		
		DisplayMetrics metrics = new DisplayMetrics();
		density = this.context.getResources().getDisplayMetrics().density;
		closeButton = (ImageView) this.findViewById(IdRes.closeButton);
		titleView = (TextView) this.findViewById(IdRes.title);
		titleView.setTypeface(typeface);
		titleView.setText(title.toUpperCase());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		scrollView = (ScrollView) this.findViewById(IdRes.scrollView);
		itemContainer = (LinearLayout) this.findViewById(IdRes.itemContainer);
		itemContainer.removeAllViews();
		// A null list gives a dialog with no rows; the scroll message is still posted.
		if(items != null){
			for (int i = 0; i < items.size(); i++) {
				addRow(items.get(i));
			}
		}
		// The delayed message runs the scroll on the handler's thread later, after the constructor
		// has returned and all rows exist.
		scrollHandler.sendEmptyMessageDelayed(0xff00, 100);
	}
	
	public ListDialog(Context context, int requestCode, ItemListener listener, ArrayList<String> items, String title, int selectedPosition, Typeface typeface, Typeface selectedTypeface, float rowTextSize) {
		super(context, StyleRes.dialogTheme);
		this.setContentView(LayoutRes.listDialog);
		this.dialog = this;
		this.context = context;
		this.requestCode = requestCode;
		this.items = items;
		this.rows = new ArrayList<LinearLayout>();
		this.listener = listener;
		this.selectedPosition = selectedPosition;
		this.typeface = typeface;
		this.selectedTypeface = selectedTypeface;
		this.rowTextSize = rowTextSize;
		
		DisplayMetrics metrics = new DisplayMetrics();
		density = this.context.getResources().getDisplayMetrics().density;
		closeButton = (ImageView) this.findViewById(IdRes.closeButton);
		titleView = (TextView) this.findViewById(IdRes.title);
		titleView.setTypeface(typeface);
		titleView.setText(title.toUpperCase());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		scrollView = (ScrollView) this.findViewById(IdRes.scrollView);
		itemContainer = (LinearLayout) this.findViewById(IdRes.itemContainer);
		itemContainer.removeAllViews();
		if(items != null){
			for (int i = 0; i < items.size(); i++) {
				addRow(items.get(i));
			}
		}
		scrollHandler.sendEmptyMessageDelayed(0xff00, 100);
	}
	
	/**
	 * Appends one row: a 50 dp tall vertical layout holding the text, which is 50 dp minus 1 px
	 * tall, above a 1 dp divider view. It can also be called after construction to add more rows.
	 */
	public void addRow(String item) {
		LinearLayout.LayoutParams param = null;
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(50.0f * density));
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setBackgroundResource(DrawableRes.iconPlaceholder);
		row.setClickable(true);
		row.setOnClickListener(rowClickListener);
		
		itemContainer.addView(row, param);
		
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int)(50.0f * density))-1);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// Every row uses selectedTypeface when one is given, not just the selected row; otherwise
		// the row uses typeface.
		textView.setTypeface(selectedTypeface != null ? selectedTypeface : typeface);
		textView.setText(item);
		// rows.size() is the index this row is about to take, so only the row whose index equals
		// selectedPosition gets the selected color; selectedPosition 2 colors the third row.
		if(selectedPosition == rows.size())
			textView.setTextColor(context.getResources().getColor(ColorRes.selectedItemText));
		else
			textView.setTextColor(context.getResources().getColor(ColorRes.itemText));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rowTextSize);
		row.addView(textView, param);
		
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int)(1.0f * density)));
		View shadow = new View(context);
		shadow.setBackgroundResource(ColorRes.divider);
		
		row.addView(shadow, param);
		rows.add(row);
	}
	
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Only the 0xff00 message that the constructors post triggers the scroll.
			if (message.what == 0xff00) {
				// Example: selectedPosition 3 at density 2.0 scrolls to 100 * 3 = 300 px, the top of
				// row 3. The -1 default gives a negative target.
				scrollView.smoothScrollTo(0, (int) (50.0f * density) * selectedPosition);
			}
		}
	};
}
