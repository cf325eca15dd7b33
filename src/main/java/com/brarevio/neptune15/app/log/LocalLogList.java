/*
 * Lists stored Record files as swipeable rows, each showing the upper-cased record name, a
 * formatted date and a duration, with a delete button placed to the right. The outer class owns
 * the file list; callers fill it with addFile and may order it with sortFiles, and an inner
 * BaseAdapter reads it directly. Taps on a row's data area and on its delete button are forwarded
 * by position to the LocalLogListener in listener, if one is set. Recycled rows keep their holder
 * in the view's tag and are scrolled back to the start on every bind.
 */
package com.brarevio.neptune15.app.log;

import records.Record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarevio.neptune15.R;

import app.util.ValueFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class LocalLogList{

	public List<Record> files = new ArrayList<Record>();
	public LocalLogAdapter adapter;
	public DisplayMetrics metrics;
	public Typeface titleTypeface = null;
	public Typeface dateTypeface = null;

	Context context = null;
	LocalLogListener listener = null;

	/**
	 * Both callbacks receive the row's position, which is its index into files at bind time.
	 */
	public interface LocalLogListener {
		void onDeleteClick(int index);
		void onItemClick(int index);
	}

	public LocalLogList(Context context, Typeface titleFont, DisplayMetrics metrics, Typeface dateFont) {
		this.adapter = new LocalLogAdapter(context);
		this.titleTypeface = titleFont;
		this.metrics = metrics;
		this.context = context;
		this.dateTypeface = dateFont;
	}

	public void addFile(Record file) {
		this.files.add(file);
	}

	/**
	 * Collections.sort uses Record's natural ordering, so Record must implement Comparable; the
	 * sort is stable, so equal records keep their relative order. Call notifyDataSetChanged on
	 * adapter afterwards for the new order to show.
	 */
	public void sortFiles() {
		Collections.sort(this.files);
	}

	public class LocalLogAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = null;

		public LocalLogAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Declared final so the listeners created below can capture this row's holder.
			final LocalLogCellHolder holder;

			if (view == null) {
				view = inflater.inflate(R.layout.log_local_list_cell_view, null);
				holder = new LocalLogCellHolder();

				holder.titleView = (TextView) view.findViewById(R.id.textItemTitle);
				holder.titleView.setTypeface(titleTypeface);
				holder.dateView = (TextView) view.findViewById(R.id.textItemDate);
				holder.dateView.setTypeface(dateTypeface);
				holder.timeView = (TextView) view.findViewById(R.id.textItemTime);
				holder.timeView.setTypeface(dateTypeface);

				holder.dataLayer = (LinearLayout) view.findViewById(R.id.layerItemDataView);
				holder.actionLayer = (LinearLayout) view.findViewById(R.id.layerItemActionView);
				holder.deleteButton = (Button) view.findViewById(R.id.btnItemDelete);
				holder.scrollView = (HorizontalScrollView) view.findViewById(R.id.hscrollViewItemMain);

				// the data part fills the screen width so the action buttons start off-screen
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dataLayer.getLayoutParams();
				params.width = metrics.widthPixels;

				holder.deleteButton.setTypeface(titleTypeface);

				view.setTag(holder);
			} else {
				holder = (LocalLogCellHolder) view.getTag();
			}

			// Locale.ENGLISH keeps the upper-casing the same on every device, independent of
			// locale rules such as the Turkish dotted i.
			holder.titleView.setText(files.get(position).recordName.toUpperCase(Locale.ENGLISH));
			holder.dateView.setText(ValueFormat.formatDateTime(files.get(position).date));
			holder.timeView.setText(ValueFormat.formatDuration(files.get(position).sampleCount));

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false below leaves the event unconsumed, so the view's own touch
					// handling still runs.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// on release, reveal the action buttons once swiped past half the row width
						int scrollX = holder.scrollView.getScrollX();
						// With a 1080-pixel data layer the threshold is 540. Releasing at scrollX
						// 600 scrolls a further 1080 pixels, which the scroll view clamps at its
						// end, leaving the delete button in view.
						int featureWidth = holder.dataLayer.getWidth();
						if (scrollX < (featureWidth / 2)) {
							holder.scrollView.scrollBy(0, 0);
						} else {
							holder.scrollView.smoothScrollBy(featureWidth, 0);
						}
						break;
					}
					return false;
				}
			});

			// Listeners are rebound on each call with this call's position, so a recycled row
			// reports the record it now shows.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDeleteClick(position);
					}
				}
			});

			holder.dataLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});

			// Resets a row that was left swiped open before it was recycled, so the new record
			// appears closed.
			if (holder.scrollView.getScrollX() != 0) {
				holder.scrollView.scrollTo(0, 0);
			}

			return view;
		}

	}

	public class LocalLogCellHolder {
		public TextView titleView;
		public TextView dateView;
		public TextView timeView;
		public LinearLayout dataLayer;
		public LinearLayout actionLayer;
		public Button deleteButton;
		public HorizontalScrollView scrollView;
	}

}
