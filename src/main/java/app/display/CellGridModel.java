package app.display;

import android.graphics.Typeface;

import com.brarevio.neptune15.app.AppClass;

/**
 * The home data grid's layout: rows and columns (1 to 9), title and value font sizes (0 fits the
 * text to the cell) and the field each cell shows. Its config string is "rows,columns,titleSize,
 * valueSize,field,field,..."; an empty or unreadable string keeps the defaults.
 */
public class CellGridModel {

	public static final int MAX_CELLS = 81;

	AppClass app;
	public int rows = 4;
	public int columns = 2;
	public int titleSize = 0;
	public int valueSize = 0;
	public int[] fields = new int[MAX_CELLS];
	public Typeface rulerTypeface = null;
	public Typeface dosisTypeface = null;

	public CellGridModel(AppClass app, String config) {
		this.app = app;
		for (int i = 0; i < MAX_CELLS; i++)
			fields[i] = i % 49;
		setConfig(config);
	}

	public String getConfig() {
		StringBuilder out = new StringBuilder();
		out.append(rows).append(',').append(columns).append(',').append(titleSize).append(',').append(valueSize);
		for (int i = 0; i < MAX_CELLS; i++)
			out.append(',').append(fields[i]);
		return out.toString();
	}

	public void setConfig(String config) {
		String[] parts = config.split(",");
		if (parts.length != MAX_CELLS + 4)
			return;
		try {
			int[] values = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				values[i] = Integer.parseInt(parts[i].trim());
			rows = values[0];
			columns = values[1];
			titleSize = values[2];
			valueSize = values[3];
			System.arraycopy(values, 4, fields, 0, MAX_CELLS);
		} catch (NumberFormatException e) {
			// keeps the values held before
		}
	}
}
