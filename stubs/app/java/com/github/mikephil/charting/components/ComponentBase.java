package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for MPAndroidChart's ComponentBase (the library is served only from JitPack), the type
 * of the chart's axes and legend. The stand-in chart draws neither, so their settings are
 * taken and dropped.
 */
public class ComponentBase {
	public void setEnabled(boolean enabled) {
	}

	public void setTextColor(int color) {
	}

	public void setTypeface(Typeface typeface) {
	}
}
