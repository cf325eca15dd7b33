/*
 * Keeps an ordered list of firmware files and shows it through the listAdapter field, which reads
 * items directly; add() appends a file and then notifies that adapter so the list redraws.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import codec.Codec;

/**
 * Rows of the firmware page's file list: one line per file, its name and version.
 */
public class FirmwareFileAdapter {

	public ArrayList<Codec> items = new ArrayList<Codec>();
	Context context;
	Typeface typeface;

	public FirmwareFileAdapter(Context context, Typeface typeface) {
		this.context = context;
		this.typeface = typeface;
	}

	public void add(Codec item) {
		items.add(item);
		// Without this call a bound ListView keeps its old row count.
		listAdapter.notifyDataSetChanged();
	}

	public BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the files' fileId values, not their positions.
			return items.get(position).fileId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is already a TextView. Font, size and padding
			// are set again on every call, so a new row and a reused row look the same.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			row.setTypeface(typeface);
			row.setTextSize(16);
			row.setPadding(16, 24, 16, 24);
			row.setText(items.get(position).fileName + "  " + items.get(position).version);
			return row;
		}
	};
}
