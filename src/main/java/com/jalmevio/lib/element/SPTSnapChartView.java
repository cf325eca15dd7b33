/*
 * Plots a series of floats as a line chart with a dashed grid, axis labels, a dashed average line,
 * and markers on the first, last and largest values. Callers reset the series with clearValues,
 * append with addValue (which tracks the running maximum, sum and count), then call refresh, which
 * rebuilds linePath from the values and invalidates. onSizeChanged derives plotRect, axisRect and
 * the grid steps from the view size and calls refresh, so values must already be non-null when the
 * view is first laid out. onDraw only reads this precomputed state.
 */
package com.jalmevio.lib.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

@SuppressLint({"DrawAllocation", "NewApi"})
public class SPTSnapChartView extends View {

    String title = "Title";
    int chartType;

    float viewWidth = 0;
    float viewHeight = 0;

    int backgroundColor = 0;
    int textColor = 0;
    int gridColor = 0;
    int lineColor = 0;
    int averageColor = 0;

    Paint backgroundPaint = null;
    Paint linePaint = null;
    Paint gridPaint = null;
    Paint labelPaint = null;
    Paint averagePaint = null;
    Paint highlightPaint = null;

    float textSize = 12;
    float density = 1;

    // viewRect is the whole view, plotRect is the view inset by padding dp on every side, and
    // axisRect is the area inside the axes.
    RectF viewRect;
    RectF plotRect;
    RectF axisRect;
    RectF spareRect;
    RectF extraRect;

    Typeface titleTypeface = null;
    Typeface labelTypeface = null;
    // Stays null until clearValues or showDemo runs; addValue, refresh, toX and onDraw all
    // dereference it.
    ArrayList<Float> values = null;
    public float maxValue = 0;
    float minValue = Float.MAX_VALUE;
    float sum = 0;
    public float average = 0;
    // Counts only the positive values added, while sum includes every value, so average is sum
    // divided by the number of positive entries.
    int count = 1;
    // One-based position of the first occurrence of the largest value; onDraw subtracts one to
    // index values.
    int maxIndex = 0;

    float axisMax = 0;
    float padding = 10;
    float xStep = 10;
    float yStep = 10;
    // Truncated to 6 wherever it sets the number of grid lines and label divisors, but xStep and
    // yStep divide by the full 7.5, leaving half a step of margin.
    float divisions = 6.5f;
    float xLabelStep = 1;
    float yLabelStep = 1;
    Path linePath;
    Path highlightPath;
    Context context;


    public SPTSnapChartView(Context c, AttributeSet attrs) {
        super(c, attrs);

        context = c;
        // The shadow layers on linePaint and highlightPaint are drawn on non-text shapes, which
        // needs a software layer on hardware-accelerated views.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.initialize();
    }

    private void initialize() {

        density = context.getResources().getDisplayMetrics().density;
        textSize = 10;
        viewRect = new RectF();
        plotRect = new RectF();
        axisRect = new RectF();
        spareRect = new RectF();
        extraRect = new RectF();

        backgroundColor = Color.argb(0, 0xc0, 0xc0, 0xc0);
        lineColor = Color.argb(255, 0xfc, 0x4c, 0x02);
        gridColor = Color.argb(255, 255, 255, 255);
        textColor = Color.argb(255, 255, 255, 255);
        averageColor = Color.argb(255, 255, 192, 0);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(backgroundColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density * 1);
        linePaint.setShadowLayer(3, 1, 2, Color.GRAY);

        CornerPathEffect cornerEffect = new CornerPathEffect(5);
        linePaint.setPathEffect(cornerEffect);

        averagePaint = new Paint();
        averagePaint.setAntiAlias(true);
        averagePaint.setDither(true);
        averagePaint.setColor(averageColor);
        averagePaint.setStrokeWidth(density * 1);
        // The dash lengths are raw pixels, not scaled by density, unlike the stroke widths.
        DashPathEffect averageEffect =
            new DashPathEffect(new float[] { 20, 20, 20, 20 }, 0);
        averagePaint.setPathEffect(averageEffect);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setDither(true);
        highlightPaint.setColor(lineColor);
        highlightPaint.setShadowLayer(3, 1, 2, Color.GRAY);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density * 1);
        DashPathEffect dashEffect =
            new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0);
        gridPaint.setPathEffect(dashEffect);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setSubpixelText(true);
        labelPaint.setColor(textColor);
        labelPaint.setTypeface(labelTypeface);
        labelPaint.setTextSize(textSize * density);

        linePath = new Path();
        highlightPath = new Path();
    }

    // Requires values to be non-null, so clearValues must run first; the new maximum only replaces
    // the old one when strictly greater, so ties keep the earlier index.
    public void addValue(float v) {

        // Set Max Value
        if (v > maxValue) {
            maxValue = v;
            // Read before the add, so size()+1 is the one-based position this value is about to
            // take.
            maxIndex = values.size() + 1;
        }

        // Average Value
        if (v > 0) {
            count++;
        }
        sum += v;
        values.add(v);
    }

    public void refresh() {

        // Set Max Y Value
        axisMax = (int) maxValue * 1.2f + 1;

        // Build the path based on the stored values
        linePath.reset();

        // More than three values are needed to draw the graph
        if (values.size() > 3) {
            // Integer division on both sides, e.g. 60 values give 60/6 = 10 per x label; axisMax
            // is float, so with maxValue 40.7 axisMax is 40*1.2+1 = 49 and each y label step is
            // 49/6 ≈ 8.17.
            xLabelStep = values.size() / (int) divisions;
            yLabelStep = axisMax / (int) divisions;

            // Average
            if (count > 0) {
                // count is zero only when no positive value was added, which this guard keeps from
                // dividing by zero.
                average = sum / count;
            }

            // The first point starts exactly at the axis, while later points go through toX and
            // carry its one-dp offset.
            linePath.moveTo(axisRect.left, toY(values.get(0)));
            for (int i = 1; i < values.size(); i++) {
                linePath.lineTo(toX(i), toY(values.get(i)));
            }
        } else {
            // Zero label steps and a zero average make onDraw skip the labels and the line,
            // average and marker drawing for three or fewer values.
            xLabelStep = 0;
            yLabelStep = 0;
            average = 0;
        }

        invalidate();
    }

    public float toX(float x) {

        // Spreads indices over the plot width less one and a half grid steps, so index i lands at
        // left + density + i*(width - 1.5*xStep)/size; results left of zero are clamped to 0.
        float rx = axisRect.left + (1 * density) + (x * (plotRect.width() - xStep * 1.5f)) / values.size();

        return rx < 0 ? 0 : rx;
    }

    public float toY(float y) {

        // Maps 0 to the axis bottom and axisMax to half a grid step below the axis top; results
        // above the view are clamped to 0.
        float ry = axisRect.bottom - (y * (axisRect.height() - yStep / 2)) / axisMax;

        return ry < 0 ? 0 : ry;
    }

    /**
     * Show demo data
     */
    public void showDemo() {

        // Starting level is a random value from 0 to 49.9 in steps of 0.1; each of the 60 points
        // then moves by -2.5 to +2.4 and is floored at 0.
        float d = (int) (Math.random() * 500) / 10f;

        clearValues();
        title = "Demo Datas";

        for (int i = 0; i < 60; i++) {

            d += (int) (Math.random() * 50) / 10f - 2.5f;

            if (d < 0) {
                d = 0;
            }

            addValue(d);
        }
        refresh();
    }

    /**
     * 등록된 값들 지우기
     */
    public void clearValues() {
        // Lazily creates the list so addValue can be used afterwards; minValue and maxIndex are
        // not reset here.
        if (values == null) {
            values = new ArrayList<Float>();
        } else {
            values.clear();
        }
        sum = 0;
        average = 0;
        maxValue = 0;
        count = 0;
    }

    /**
     * 화면 스타일 설정
     *
     * @param chartType   서비스 타입
     * @param labelTypeface       폰트
     * @param title       제목
     */
    public void setChartStyle(int chartType, Typeface titleTypeface, Typeface labelTypeface, String title) {
        // Stores the style without redrawing; title and the label typeface take effect on the next
        // draw.
        this.chartType = chartType;
        this.titleTypeface = titleTypeface;
        this.labelTypeface = labelTypeface;
        this.title = title;
        labelPaint.setTypeface(labelTypeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // backgroundColor has zero alpha, so this leaves the canvas transparent under the default
        // blend mode.
        canvas.drawColor(backgroundColor);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The x axis line spans the full plot width, starting left of axisRect.
        canvas.drawLine(plotRect.left, axisRect.bottom, plotRect.right, axisRect.bottom, labelPaint);

        // Draw Grid
        for (int i = 1; i < (int) divisions + 1; i++) {

            // Horizontal Grid Line
            canvas.drawLine(axisRect.left, axisRect.bottom - (i * yStep), axisRect.right, axisRect.bottom - (yStep * i), gridPaint);

            // Vertical Grid Line
            canvas.drawLine(axisRect.left + (xStep * i), axisRect.top + (yStep * 0.5f), axisRect.left + (xStep * i), axisRect.bottom, gridPaint);

            // X Tick
            canvas.drawLine(axisRect.left + (xStep * i), axisRect.bottom, axisRect.left + (xStep * i), axisRect.bottom + (10 * density), labelPaint);

            // Vertical sub grid
            for (int j = 1; j < 5; j++) {
                // Four minor ticks split each major interval into fifths, half as tall as the
                // major ticks.
                canvas.drawLine(axisRect.left + ((i - 1) * xStep) + (xStep / 5) * j, axisRect.bottom, axisRect.left + ((i - 1) * xStep) + j * (xStep / 5), axisRect.bottom + (5 * density), labelPaint);
            }

            // Labels
            if (xLabelStep > 0) {
                // X labels read xLabelStep*i and y labels yLabelStep*i, e.g. with 60 values the
                // fourth x label is 40.0; only drawn when refresh had more than three values.
                String s = String.format("%.01f", (xLabelStep * i));
                canvas.drawText(s, axisRect.left + (xStep * i) - (textSize * density), axisRect.bottom - labelPaint.ascent() + 15 * density, labelPaint);

                s = String.format("%.01f", (yLabelStep * i));
                canvas.drawText(s, axisRect.left - xStep * 0.8f, axisRect.bottom - (yStep * i) - labelPaint.ascent() / 2.5f, labelPaint);
            }

            canvas.drawText(title, axisRect.left - xStep * 0.8f, axisRect.top - (labelPaint.ascent() / 1.5f), labelPaint);

            canvas.drawText("time", axisRect.left - xStep * 0.8f, axisRect.bottom - labelPaint.ascent() + 15 * density, labelPaint);
        }

        // Vertical sub grid
        for (int j = 1; j < 4; j++) {
            // Three extra minor ticks continue past the sixth major tick into the remaining half
            // step.
            canvas.drawLine(axisRect.left + (int) divisions * xStep + (xStep / 5) * j, axisRect.bottom, axisRect.left + (int) divisions * xStep + j * (xStep / 5), axisRect.bottom + (5 * density), labelPaint);
        }

        // Average value
        if (average > 0) {
            // Drawing of the series is gated on a positive average, so an all-zero series shows
            // only the grid.
            float ry = toY(average);
            canvas.drawLine(axisRect.left, ry, axisRect.right, ry, averagePaint);
            canvas.drawPath(linePath, linePaint);
            // The triangle points down at the maximum, its tip five dp above the point and its
            // base 20 dp wide.
            float x = toX(maxIndex - 1);
            float y = toY(values.get(maxIndex - 1)) - density * 5;
            highlightPath.reset();
            highlightPath.moveTo(x, y);
            highlightPath.lineTo(x + density * 10, y - density * 10);
            highlightPath.lineTo(x - density * 10, y - density * 10);
            highlightPath.close();
            canvas.drawPath(highlightPath, highlightPaint);
            // Circles of radius five dp mark the first and last values.
            canvas.drawCircle(toX(0), toY(values.get(0)), density * 5, highlightPaint);
            canvas.drawCircle(toX(values.size() - 1), toY(values.get(values.size() - 1)), density * 5, highlightPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        viewWidth = w;
        viewHeight = h;

        viewRect.set(0, 0, viewWidth, viewHeight);
        plotRect.set(viewRect.left + (padding * density), viewRect.top + (padding * density), viewRect.right - (padding * density), viewRect.bottom - (padding * density));
        // Example: a plot 750 px wide gives xStep = 750/7.5 = 100, so the six vertical grid lines
        // fall at 100 to 600 px from the axis left.
        xStep = plotRect.width() / (divisions + 1);
        yStep = plotRect.height() / (divisions + 1);
        // The left edge is one xStep from the view edge, not from plotRect.left, leaving room for
        // y labels; the bottom reserves one yStep for the x labels.
        axisRect.set(xStep, plotRect.top, plotRect.right, plotRect.bottom - yStep);

        // Path coordinates depend on axisRect, so the path must be rebuilt after every resize.
        refresh();

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
