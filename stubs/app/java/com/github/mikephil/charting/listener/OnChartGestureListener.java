/*
 * Declares only four callbacks; MPAndroidChart's interface also has gesture start and end, scale
 * and translate.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Stand-in for MPAndroidChart's OnChartGestureListener (the library is served only from JitPack):
 * the gestures a chart reports.
 */
public interface OnChartGestureListener {
	void onChartSingleTapped(MotionEvent me);

	void onChartDoubleTapped(MotionEvent me);

	void onChartLongPressed(MotionEvent me);

	void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
