/*
 * Shows download progress for a list of log records; each item.Item row carries title, time and
 * length text plus a progress value and a remaining time. Callers append rows with addEntry and
 * push progress with updateProgress, which changes the item and redraws the list through the inner
 * BaseAdapter. The adapter reuses row views through a holder stored in the view's tag. Fonts and
 * the progress bar range are therefore set once per inflation, while all text and the bar value
 * are rebound on each call.
 */
package com.brarevio.neptune15.app.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarevio.neptune15.R;
import com.jalmevio.lib.element.SPTPercentageBar;

import app.util.ValueFormat;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DownloadLogList {

	public List<item.Item> entries = null;
	public boolean visible = false;
	public DownloadLogAdapter adapter;
	Typeface titleTypeface = null;
	Typeface valueTypeface = null;

	Context context = null;

	public DownloadLogList(Context context, Typeface titleFont, Typeface valueFont) {
		this.adapter = new DownloadLogAdapter(context);
		this.titleTypeface = titleFont;
		this.valueTypeface = valueFont;
		this.entries = new ArrayList<item.Item>();
		this.context = context;
	}

	/**
	 * Adds the row without notifying the adapter, so it appears only after the next
	 * notifyDataSetChanged, such as the one updateProgress makes.
	 */
	public void addEntry(item.Item item) {
		this.entries.add(item);
	}

	/**
	 * position indexes entries directly, so it must be in range or get throws
	 * IndexOutOfBoundsException. The whole list is notified, not just the one row.
	 */
	public void updateProgress(int position, long progress) {
		this.entries.get(position).updateProgress(progress);

		this.adapter.notifyDataSetChanged();
	}

	public class DownloadLogAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = null;

		public DownloadLogAdapter(Context context) {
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

			DownloadCellHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.log_device_export_cell_view, null);

				holder = new DownloadCellHolder();

				holder.layerMain = (LinearLayout) view.findViewById(R.id.layerMain);
				holder.titleView = (TextView) view.findViewById(R.id.textLogTitle);
				holder.timeView = (TextView) view.findViewById(R.id.textLogTime);
				holder.timeLengthView = (TextView) view.findViewById(R.id.textLogTimeLen);

				view.setTag(holder);

				holder.downloadTitleView = (TextView) view.findViewById(R.id.textLogDownloadTitle);
				holder.downloadTimeLessTitleView = (TextView) view.findViewById(R.id.textLogDownloadTimeLessTitle);
				holder.downloadView = (TextView) view.findViewById(R.id.textLogDownload);
				holder.downloadTimeLessView = (TextView) view.findViewById(R.id.textLogDownloadTimeLess);
				holder.progressBar = (SPTPercentageBar) view.findViewById(R.id.percentageBarDownload);

				// Record titles and both download values use the title font, while the two
				// download labels use the value font.
				holder.titleView.setTypeface(titleTypeface);
				holder.timeView.setTypeface(titleTypeface);
				holder.timeLengthView.setTypeface(titleTypeface);

				holder.downloadTitleView.setTypeface(valueTypeface);
				holder.downloadTimeLessTitleView.setTypeface(valueTypeface);

				holder.downloadView.setTypeface(titleTypeface);
				holder.downloadTimeLessView.setTypeface(titleTypeface);

				// The bar spans 0 to 100, so progress is treated as a percentage: a progress of 42
				// shows the text 42 and fills 42 of 100.
				holder.progressBar.setRange(0.0f, 100.0f, 0.0f, 0.0f, false, false);

			} else {
				holder = (DownloadCellHolder) view.getTag();
			}

			holder.titleView.setText(entries.get(position).title);
			holder.timeView.setText(entries.get(position).time);
			holder.timeLengthView.setText(entries.get(position).timeLength);

			// The same progress field feeds both the text and the bar, so the two agree after
			// every bind.
			holder.downloadView.setText(String.format("%d", entries.get(position).progress));
			holder.downloadTimeLessView.setText(String.format("%s", ValueFormat.formatDuration(entries.get(position).timeLeft)));
			holder.progressBar.setValue(entries.get(position).progress);

			return view;
		}

	}

	public class DownloadCellHolder {
		public LinearLayout layerMain;
		public TextView titleView;
		public TextView timeView;
		public TextView timeLengthView;
		public TextView downloadTitleView;
		public TextView downloadTimeLessTitleView;
		public TextView downloadView;
		public TextView downloadTimeLessView;
		public SPTPercentageBar progressBar;
	}

}
