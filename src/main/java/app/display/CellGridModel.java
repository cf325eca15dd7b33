/*
 * Builds all 81 cells up front, then lets a config string choose the grid size and the field each
 * cell shows. getConfig and setConfig are inverses: the string getConfig writes always has 85
 * numbers, the exact count setConfig accepts.
 */
package app.display;

import android.graphics.Color;
import android.graphics.Typeface;

import com.brarevio.neptune15.app.AppClass;

import java.util.ArrayList;

/**
 * The home data grid's layout: rows and columns (1 to 9), title and value font sizes (0 fits the
 * text to the cell) and the cells, row by row, each showing the field its index selects. Its config
 * string is "rows,columns,titleSize,valueSize,field,field,..."; an empty or unreadable string keeps
 * the defaults.
 */
public class CellGridModel {

    /**
     * 9 by 9, so every layout up to the largest grid has its cells ready.
     */
    public static final int MAX_CELLS = 81;

    AppClass app;
    public int rows = 4;
    public int columns = 2;
    public int titleSize = 0;
    public int valueSize = 30;
    public ArrayList<DataCell> cells = new ArrayList<DataCell>();
    public Typeface valueTypeface = null;
    public Typeface titleTypeface = null;
    public int titleColor = Color.argb(255, 104, 103, 103);
    public int accentColor = Color.argb(255, 24, 197, 20);

    public CellGridModel(AppClass app, String config) {
        this.app = app;
        // The cells must exist before setConfig runs, because it calls setIndex on each one by
        // position.
        for (int i = 0; i < MAX_CELLS; i++)
            cells.add(new DataCell(app, i % 49, 0));
        setConfig(config);
    }

    public String getConfig() {
        StringBuilder out = new StringBuilder();
        out.append(rows).append(',').append(columns).append(',').append(titleSize).append(',').append(valueSize);
        for (int i = 0; i < MAX_CELLS; i++)
            out.append(',').append(cells.get(i).index);
        return out.toString();
    }

    public void setConfig(String config) {
        String[] parts = config.split(",");
        // Anything other than 4 header numbers plus 81 cell indices is ignored outright, so a
        // 3-field string changes nothing.
        if (parts.length != MAX_CELLS + 4)
            return;
        try {
            // Every number is parsed before any field is assigned, so one bad value leaves the
            // whole model as it was instead of half applied.
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
                values[i] = Integer.parseInt(parts[i].trim());
            rows = values[0];
            columns = values[1];
            titleSize = values[2];
            valueSize = values[3];
            for (int i = 0; i < MAX_CELLS; i++)
                cells.get(i).setIndex(values[4 + i]);
        } catch (NumberFormatException e) {
            // keeps the values held before
        }
    }
}
