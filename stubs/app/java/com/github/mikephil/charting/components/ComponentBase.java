package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Stand-in for MPAndroidChart's ComponentBase (the library is served only from JitPack), the type
 * of the chart's axes and legend. The stand-in chart draws neither, so they only keep their
 * settings.
 */
public class ComponentBase {
	boolean enabled = true;
	int textColor = Color.BLACK;
	Typeface typeface = null;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
