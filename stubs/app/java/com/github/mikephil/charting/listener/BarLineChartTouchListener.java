package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Stand-in for MPAndroidChart's BarLineChartTouchListener (the library is served only from
 * JitPack), as the app's build of it has it: a drag pans the chart, a pinch zooms it along x and
 * is reported to selfScaleEvent; taps, long presses and flings go to the chart's gesture listener.
 */
public class BarLineChartTouchListener extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

	public interface BarLineChartScaleEvent {
		void onLineChartScale(MotionEvent e);
	}

	public BarLineChartScaleEvent selfScaleEvent = null;
	LineChart chart;
	GestureDetector gestures;
	ScaleGestureDetector scales;
	MotionEvent current = null;

	public BarLineChartTouchListener(LineChart chart) {
		this.chart = chart;
		gestures = new GestureDetector(chart.getContext(), this);
		scales = new ScaleGestureDetector(chart.getContext(), this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!chart.isTouchEnabled())
			return false;
		current = event;
		scales.onTouchEvent(event);
		if (!scales.isInProgress())
			gestures.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (chart.getOnChartGestureListener() != null)
			chart.getOnChartGestureListener().onChartSingleTapped(e);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// This stub only reports the double tap to the chart's gesture listener, whereas
		// MPAndroidChart's listener also zooms the chart in when double-tap zoom is enabled.
		if (chart.getOnChartGestureListener() != null)
			chart.getOnChartGestureListener().onChartDoubleTapped(e);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (chart.getOnChartGestureListener() != null)
			chart.getOnChartGestureListener().onChartLongPressed(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (chart.getOnChartGestureListener() != null)
			chart.getOnChartGestureListener().onChartFling(e1, e2, velocityX, velocityY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (chart.isDragEnabled())
			chart.panBy(-distanceX);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (!chart.isScaleEnabled())
			return false;
		chart.zoom(detector.getScaleFactor(), 1f, detector.getFocusX(), detector.getFocusY());
		if (selfScaleEvent != null)
			selfScaleEvent.onLineChartScale(current);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return chart.isScaleEnabled();
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
