/*
 * Turns a ListView into a looping number picker. The adapter reports Integer.MAX_VALUE rows, and
 * row i shows values at i modulo the list size, so the list can scroll far in either direction.
 * Each row is the view height divided by visibleCount, and onDraw shades the middle slot,
 * centerOffset rows down. setValue jumps deep into the list with the chosen value in that slot;
 * lifting a finger snaps the list and recomputes selectedIndex, which getValue reads.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class NumberWheel extends ListView {
	
	Context context = null;
	public BaseAdapter adapter = null;
	public ArrayList<Integer> values = null;
	NumberWheel wheel = null;
	Typeface typeface = null;
	public float density = 1.0f;
	public int itemTextSize = 20;
	public int visibleCount = 3;
	/**
	 * With the default of 3 visible rows, the offset is 1, which is the second visible row.
	 */
	public int centerOffset = visibleCount / 2;
	public int selectedIndex = 0;
	public String label = "";

	public NumberWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.wheel = this;
		density = this.context.getResources().getDisplayMetrics().density;
		values = new ArrayList<Integer>();
		values.add(0);
		values.add(1);
		values.add(2);
		values.add(3);
		values.add(4);
		values.add(5);
		values.add(6);
		values.add(7);
		values.add(8);
		values.add(9);
		adapter = new WheelAdapter(this.context);
		this.setAdapter(adapter);
		this.setSmoothScrollbarEnabled(true);
		this.setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
		this.setDividerHeight(0);
		setValue(0);
	}
	
	public String getValue() {
		return String.valueOf(values.get(selectedIndex));
	}
	
	public void setValue(int value) {
		selectedIndex = values.indexOf(value);
		// With ten values, value 7 and centerOffset 1, the position is 20000 + 7 - 1 = 20006, so
		// the top row shows 6 and the middle row shows 7.
		setSelection((values.size() * 2000) + selectedIndex - centerOffset);
	}
	
	/**
	 * Text size and typeface are read only when getView inflates a new item view; recycled views
	 * keep the settings they were created with.
	 */
	public void setItemTextSize(int size) {
		itemTextSize = size;
	}
	
	public void setWheelTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	/**
	 * Only centerOffset is recomputed here; the list keeps its position until the next setValue.
	 */
	public void setVisibleCount(int count) {
		visibleCount = count;
		centerOffset = visibleCount / 2;
	}
	
	class WheelAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		
		public WheelAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if(NumberWheel.this.values != null)
				return Integer.MAX_VALUE;
			else
				return 0;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup group) {
			ItemHolder holder = null;
			if(view == null) {
				holder = new ItemHolder();
				
				view = this.inflater.inflate(LayoutRes.wheelItem, null);
				holder.label = (TextView)view.findViewById(IdRes.wheelItemText);
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
				holder.label.setTypeface(NumberWheel.this.typeface);
				holder.label.setPadding(0, 0, 0, 0);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			
			// The height is set on every bind, so rows follow the current view height and
			// visibleCount.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, NumberWheel.this.wheel.getHeight() / NumberWheel.this.visibleCount));
			holder.label.setText(String.format("%d", NumberWheel.this.values.get(i % NumberWheel.this.values.size())));
			
			return view;
		}
	}
	
	class ItemHolder {
		TextView label = null;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		int layoutHeight = this.wheel.getHeight() / visibleCount;
		Paint selectorPaint = new Paint();
		selectorPaint.setColor(Color.argb(80, 216, 218, 224));
		selectorPaint.setStyle(Paint.Style.FILL);
		// The band is drawn before super.onDraw, so the rows paint over it. In a 300 px tall view
		// with 3 rows, it covers y 101 to 201.
		canvas.drawRect(new Rect(0, (layoutHeight * centerOffset) + 1, this.wheel.getWidth(), (layoutHeight * (centerOffset + 1)) + 1), selectorPaint);
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		invalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// Snaps to the first visible row and takes the value centerOffset rows below it;
				// position 20006 with offset 1 gives 20007 mod 10 = 7.
				int pos = this.getFirstVisiblePosition();
				smoothScrollToPosition(pos);
				selectedIndex = (pos + centerOffset) % values.size();
				break;
			// Other actions, such as moves, go to ListView so the list still scrolls.
			default:
				return super.onTouchEvent(ev);
		}
		
		return true;
	}
}
