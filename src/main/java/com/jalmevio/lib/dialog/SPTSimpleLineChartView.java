/*
 * Draws a white background, one polyline through the entries of values, and grey axes along the
 * left and bottom of plotArea, which is inset by a density-scaled padding. onSizeChanged sizes
 * bounds and plotArea and then rebuilds linePath through updatePath. updatePath spaces the points
 * evenly across the plot width and takes their heights from toY. onDraw only paints shapes already
 * prepared, so the line reflects values and maxValue as they stood at the last updatePath call.
 */
package com.jalmevio.lib.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SPTSimpleLineChartView extends View {

	/**
	 * Draw a simple line chart
	 */

	Context context = null;
	SPTSimpleLineChartView chartView = null;
	float density = 1.0f;

	int viewWidth, viewHeight;
	RectF bounds, plotArea;
	ArrayList<Float> values = null;

	float maxValue = 0;
	float minValue = Float.MAX_VALUE;

	Paint backgroundPaint, axisPaint, linePaint;
	float padding = 10.0f;
	float stepWidth = 10;
	Path linePath;

	public SPTSimpleLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.chartView = this;
		init();
	}

	public void updatePath() {
		linePath.reset();
		// With three or fewer values the path stays empty, so only the background and axes appear.
		if (values.size() <= 3) {
			return;
		}
		float width = plotArea.width(); // exclude padding
		// Points span the whole plot width: with a 300 px plot and 4 values, stepWidth is 100, so
		// x runs padding, +100, +200, +300, and the last point lands on plotArea.right.
		stepWidth = width / (values.size() - 1);
		linePath.moveTo(padding, toY(values.get(0)));
		for (int index = 1; index < values.size(); index++) {
			linePath.lineTo(padding + (index * stepWidth), toY(values.get(index)));
		}
	}

	public float toY(float value) {
		// With maxValue at zero, every point sits on the bottom axis, because plotArea.top equals
		// padding.
		if (maxValue == 0)
			return plotArea.height() + padding;
		float height = plotArea.height();
		// Scaling by 1.2 × maxValue leaves headroom: with height 200 and maxValue 10, a value of
		// 10 lands 166.7 px above the bottom, so the top sixth stays empty.
		return plotArea.height() + padding - height * value / (1.2f * maxValue); // offset
																					// padding
																					// from
																					// top
	}

	public void init() {
		density = context.getResources().getDisplayMetrics().density;
		values = new ArrayList<Float>();
		padding = density * 10.0f;
		bounds = new RectF();
		plotArea = new RectF(); // excluded padding

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setDither(true);
		backgroundPaint.setColor(Color.argb(255, 255, 255, 255));

		axisPaint = new Paint();
		axisPaint.setAntiAlias(true);
		axisPaint.setDither(true);
		axisPaint.setColor(Color.argb(255, 128, 128, 128));
		axisPaint.setStrokeWidth(density * 3.0f);
		axisPaint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setColor(Color.argb(128, 255, 48, 255));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(density * 2.0f);
		linePaint.setShadowLayer(3, 1, 2, 0xff888888);

		CornerPathEffect effect = new CornerPathEffect(5);
		linePaint.setPathEffect(effect);
		linePath = new Path();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw background
		canvas.drawRect(bounds, backgroundPaint);
		// The line is drawn before the axes, so the axes paint over it where they overlap.
		canvas.drawPath(linePath, linePaint);

		// draw axises X & Y
		canvas.drawLine(plotArea.left, plotArea.bottom, plotArea.left, plotArea.top, axisPaint);
		canvas.drawLine(plotArea.left, plotArea.bottom, plotArea.right, plotArea.bottom, axisPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		bounds.set(0, 0, viewWidth, viewHeight);
		// plotArea must be set before updatePath, since both the step width and toY read its size.
		plotArea.set(padding, padding, viewWidth - padding, viewHeight - padding);
		updatePath();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
