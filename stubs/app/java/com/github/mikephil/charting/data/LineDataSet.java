package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's LineDataSet (the library is served only from JitPack): the entries
 * of one line and how it is drawn (circles, values and highlight are not drawn).
 */
public class LineDataSet {
	ArrayList<Entry> yVals;
	int color = Color.BLACK;
	float lineWidth = 1f;
	boolean drawFilled = false, visible = true;
	int fillColor = Color.BLACK, fillAlpha = 85;

	/**
	 * The label is dropped here, while MPAndroidChart keeps it for the legend.
	 */
	public LineDataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Ignored here; MPAndroidChart draws a circle at each entry unless this is turned off.
	 */
	public void setDrawCircles(boolean enabled) {
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setHighLightColor(int color) {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
