/*
 * Backs a checkable list of log records: an in-memory list of item.Item rows and an inner
 * BaseAdapter that reads that list directly. Callers append rows with addEntry. The adapter binds
 * each row's title, time and length text and mirrors its checked flag both ways, so ticking the
 * box or tapping the row writes back to the entry. Row views are recycled through a holder kept in
 * the view's tag, so fonts are set once per inflation while text, check state and listeners are
 * rebound on every call.
 */
package com.brarevio.neptune15.app.log;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceLogList {

	public List<item.Item> entries = new ArrayList<item.Item>();
	public boolean visible = false;
	public DeviceLogAdapter adapter;
	public item.Item lastEntry;

	Typeface typeface = null;

	Context context = null;

	public DeviceLogList(Context context, Typeface titleFont) {
		this.adapter = new DeviceLogAdapter(context);
		this.typeface = titleFont;
		this.context = context;
	}

	/**
	 * Appends a new row and also keeps it in lastEntry. The adapter is not notified here, so a
	 * list already on screen shows the row only after notifyDataSetChanged is called on adapter.
	 */
	public void addEntry(int index, boolean checked, long recordNumber, long dateSeconds, long startTime, long endTime, int interval) {
		lastEntry = new item.Item(index, checked, recordNumber, dateSeconds, startTime, endTime, interval);
		entries.add(lastEntry);
	}

	public class DeviceLogAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = null;

		public DeviceLogAdapter(Context context) {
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

			DeviceCellHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.log_device_list_cell_view, null);

				holder = new DeviceCellHolder();

				holder.layerMain = (LinearLayout) view.findViewById(R.id.layerMain);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxLogSelect);
				holder.titleView = (TextView) view.findViewById(R.id.textLogTitle);
				holder.timeView = (TextView) view.findViewById(R.id.textLogTime);
				holder.timeLengthView = (TextView) view.findViewById(R.id.textLogTimeLen);

				view.setTag(holder);

				// Fonts are set only on a fresh inflation because a recycled view keeps them along
				// with its holder.
				holder.titleView.setTypeface(typeface);
				holder.timeView.setTypeface(typeface);
				holder.timeLengthView.setTypeface(typeface);

			} else {
				holder = (DeviceCellHolder) view.getTag();
			}

			final int pos = position;
			final DeviceCellHolder holderCopy = holder;

			// Listeners are replaced on every bind, so a recycled row writes to the entry at its
			// current position. This must come before the setChecked call below; otherwise
			// setChecked would fire the previous listener and copy this row's state into the old
			// position's entry.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					entries.get(pos).checked = isChecked;
				}
			});

			holder.layerMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling the entry and then the box also fires the checked listener, which
					// writes the same value a second time.
					entries.get(pos).checked = !entries.get(pos).checked;
					holderCopy.checkBox.setChecked(entries.get(pos).checked);
				}
			});

			holder.checkBox.setChecked(entries.get(position).checked);
			holder.titleView.setText(entries.get(position).title);
			holder.timeView.setText(entries.get(position).time);
			holder.timeLengthView.setText(entries.get(position).timeLength);

			return view;
		}

	}

	public class DeviceCellHolder {
		public CheckBox checkBox;
		public LinearLayout layerMain;
		public TextView titleView;
		public TextView timeView;
		public TextView timeLengthView;
	}

}
