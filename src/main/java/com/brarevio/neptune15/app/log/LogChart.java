/*
 * Provides the legend for a log chart: a list of ChartEntry rows, each with a color, title, unit,
 * value text and checked flag, shown through an inner BaseAdapter. Callers add rows with addEntry,
 * which also keeps the newest one in lastEntry so it can be changed afterwards. The adapter draws
 * each row's color marker, passing its checked flag to setFilled. All text is sized from a value
 * scaled once in the constructor. Row views are reused through a holder in the view's tag, so
 * fonts and sizes are set only when a row is inflated.
 */
package com.brarevio.neptune15.app.log;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTCryColorRadioView;

import java.util.ArrayList;
import java.util.List;

public class LogChart {

	public List<ChartEntry> entries = new ArrayList<LogChart.ChartEntry>();
	public boolean visible = false;
	public ChartAdapter adapter;
	public ChartEntry lastEntry;

	Typeface titleTypeface = null;
	Typeface valueTypeface = null;
	float textSize = 10.0f;

	float density = 1.0f;

	public class ChartEntry {
		public int index;
		String title;
		String unit;
		int color = 0;
		String value = "Value";
		public boolean checked = false;

		/**
		 * Goes through the setters, so the default of Value is always replaced by the argument,
		 * even when that argument is null.
		 */
		public ChartEntry(int index, int color, String title, String unit, String value, boolean checked) {
			this.index = index;
			this.title = title;
			this.unit = unit;
			setColor(color);
			setValue(value);
			setChecked(checked);
		}

		public boolean isChecked() {
			return this.checked;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public LogChart(Context context, Typeface titleFont, Typeface valueFont, float textSize) {
		Resources resource = context.getResources();
		this.density = resource.getDisplayMetrics().density;

		this.adapter = new ChartAdapter(context);

		this.titleTypeface = titleFont;
		this.valueTypeface = valueFont;

		// The given size is scaled by screen density and reduced by a fifth: a size of 10 at
		// density 2.0 gives 10 × 2.0 × 0.8 = 16.
		this.textSize = textSize * this.density * 0.8f;
	}

	public void addEntry(int index, int color, String title, String unit, String value, boolean checked) {
		lastEntry = new ChartEntry(index, color, title, unit, value, checked);
		entries.add(lastEntry);
	}

	public class ChartAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = null;

		public ChartAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ChartItemHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.log_chart_item_view, null);

				holder = new ChartItemHolder();

				holder.colorRadio = (SPTCryColorRadioView) view.findViewById(R.id.cryColorRadioSel);
				holder.titleView = (TextView) view.findViewById(R.id.textTitle);
				holder.unitView = (TextView) view.findViewById(R.id.textUnit);
				holder.valueView = (TextView) view.findViewById(R.id.textValue);

				view.setTag(holder);

				holder.titleView.setTypeface(titleTypeface);
				holder.unitView.setTypeface(titleTypeface);
				holder.valueView.setTypeface(valueTypeface);

				holder.titleView.setTextSize(textSize);
				// Unit text is one less than the others, 15 in the example above.
				holder.unitView.setTextSize(textSize - 1);
				holder.valueView.setTextSize(textSize);

			} else {
				holder = (ChartItemHolder) view.getTag();
			}

			// Every field is reread on each bind, so a change made through lastEntry or the
			// setters shows once the adapter redraws the row, for example after
			// notifyDataSetChanged.
			holder.colorRadio.setColor(entries.get(position).color);
			holder.colorRadio.setFilled(entries.get(position).checked);
			holder.titleView.setText(entries.get(position).title);
			holder.unitView.setText(entries.get(position).unit);
			holder.valueView.setText(entries.get(position).value);

			return view;
		}

	}

	public class ChartItemHolder {
		public SPTCryColorRadioView colorRadio;
		public TextView titleView;
		public TextView unitView;
		public TextView valueView;
	}

}
