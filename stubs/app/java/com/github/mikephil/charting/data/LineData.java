package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData (the library is served only from JitPack): the x labels
 * and the line sets, kept as given.
 */
public class LineData {
	ArrayList<String> xVals;
	ArrayList<LineDataSet> dataSets;

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public int getXValCount() {
		return xVals.size();
	}
}
