package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is served only from JitPack), with the
 * members the log chart page calls, including those of the app's own build of it (the cursor line
 * and the x index under a touch). It keeps the data it is given and draws each visible set as a
 * plain polyline over the x indices, filled beneath when the set asks for it, then the cursor line.
 * The x indices span the width, times the zoom and moved by the pan; y runs from 0 to the largest
 * value of the visible sets. Axes, legend, circles, values, highlights, borders, grid background and
 * description are not drawn, so their settings are taken and dropped. clear,
 * resetTracking and setData may be called from any thread.
 */
public class LineChart extends View {

	public BarLineChartTouchListener mListener;
	/** The cursor line's x in view pixels, and the x index under it as the page last read it. */
	public float floatCurLineViewX = 0;
	public int intCurLineIndexX = 0;

	volatile LineData data = null;
	volatile float zoom = 1f, pan = 0f;
	ComponentBase xAxis = new ComponentBase(), axisLeft = new ComponentBase(), axisRight = new ComponentBase(), legend = new ComponentBase();
	OnChartGestureListener gestureListener = null;
	boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true;
	int cursorColor = Color.DKGRAY;
	float cursorWidth = 1f;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListener = new BarLineChartTouchListener(this);
		setOnTouchListener(mListener);
	}

	public void setData(LineData data) {
		this.data = data;
		postInvalidate();
	}

	public LineData getLineData() {
		return data;
	}

	public void clear() {
		data = null;
		postInvalidate();
	}

	/** Drops the zoom and pan. */
	public void resetTracking() {
		zoom = 1f;
		pan = 0f;
		postInvalidate();
	}

	int count() {
		LineData d = data;
		return d == null ? 0 : d.getXValCount();
	}

	/** Pixels between two x indices. */
	float step() {
		return getWidth() * zoom / Math.max(1, count() - 1);
	}

	/** The x index drawn nearest to view x; y plays no part. */
	public int getLongClickXIndexByTouchPoint(float x, float y) {
		int index = Math.round((x - pan) / step());
		return Math.max(0, Math.min(count() - 1, index));
	}

	public void panBy(float dx) {
		pan = Math.max(getWidth() * (1 - zoom), Math.min(0, pan + dx));
		invalidate();
	}

	/** Zooms along x about view x; y is not zoomed. */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		float z = Math.max(1f, zoom * scaleX);
		pan = x - (x - pan) * z / zoom;
		zoom = z;
		panBy(0);
	}

	public void doUpdateCurLineUI(int color, float width) {
		cursorColor = color;
		cursorWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		LineData d = data;
		if (d != null) {
			float top = 0f;
			for (LineDataSet set : d.getDataSets())
				if (set.isVisible())
					for (Entry e : set.getYVals())
						top = Math.max(top, e.getVal());
			if (top <= 0f)
				top = 1f;
			float step = step();
			for (LineDataSet set : d.getDataSets()) {
				if (!set.isVisible() || set.getYVals().isEmpty())
					continue;
				Path line = new Path();
				for (Entry e : set.getYVals()) {
					float x = pan + e.getXIndex() * step, y = h - e.getVal() / top * h;
					if (line.isEmpty())
						line.moveTo(x, y);
					else
						line.lineTo(x, y);
				}
				if (set.isDrawFilledEnabled()) {
					Path fill = new Path(line);
					fill.lineTo(pan + set.getYVals().get(set.getYVals().size() - 1).getXIndex() * step, h);
					fill.lineTo(pan + set.getYVals().get(0).getXIndex() * step, h);
					fill.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(set.getFillColor());
					paint.setAlpha(set.getFillAlpha());
					canvas.drawPath(fill, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(set.getColor());
				paint.setStrokeWidth(set.getLineWidth());
				canvas.drawPath(line, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(cursorColor);
		paint.setStrokeWidth(cursorWidth);
		canvas.drawLine(floatCurLineViewX, 0, floatCurLineViewX, h, paint);
	}

	/**
	 * These return the bare ComponentBase, where MPAndroidChart returns its XAxis, YAxis and
	 * Legend types with their own settings.
	 */
	public ComponentBase getXAxis() {
		return xAxis;
	}

	public ComponentBase getAxisLeft() {
		return axisLeft;
	}

	public ComponentBase getAxisRight() {
		return axisRight;
	}

	public ComponentBase getLegend() {
		return legend;
	}

	public void setOnChartGestureListener(OnChartGestureListener listener) {
		gestureListener = listener;
	}

	public OnChartGestureListener getOnChartGestureListener() {
		return gestureListener;
	}

	public void setDescription(String description) {
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}

	/**
	 * Ignored here; in MPAndroidChart it lets one pinch scale both axes together, while this chart
	 * never scales y.
	 */
	public void setPinchZoom(boolean enabled) {
	}

	/**
	 * Ignored here, so a double tap only reaches the gesture listener; MPAndroidChart zooms in on
	 * a double tap while this setting is on, which is its default.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}


	public void setHighlightEnabled(boolean enabled) {
	}

	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	public void setHighlightLineWidth(float width) {
	}

	public void setDrawBorders(boolean enabled) {
	}

	/**
	 * Ignored: no marker views are drawn here, while MPAndroidChart draws a set marker view at a
	 * highlight.
	 */
	public void setDrawMarkerViews(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setGridBackgroundColor(int color) {
	}
}
