/*
 * Draws a single circle in a settable colour, either filled or as an outline, on a transparent
 * background. The circle is centred and sized to the shorter side of the view. The constructor
 * starts it as an opaque red outline, and each setter stores the change on the paint and asks for
 * a redraw.
 */
package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SPTCryColorRadioView extends View {
	
	// 視圖屬性 -----------------------------------------------------------------
	RectF bounds = null;							// 視圖矩形

	Paint bgPaint = null;
	Paint colorPaint = null;

	public int selectedIndex = 0;
	public boolean filled = false;

	float radius = 1.0f;
	float density = 1.0f;

	public SPTCryColorRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
		
		setColorArgb(255, 255, 0, 0);
		setFilled(false);
	}
	
	private void initialize() {
		density = getResources().getDisplayMetrics().density;

		bounds = new RectF();

		bgPaint = new Paint();
		bgPaint.setDither(true);
		bgPaint.setAntiAlias(true);
		// Alpha 0 makes the background rectangle invisible.
		bgPaint.setColor(makeColor(0, 0, 0, 0));

		colorPaint = new Paint();
		colorPaint.setDither(true);
		colorPaint.setAntiAlias(true);
		colorPaint.setColor(makeColor(255, 19, 142, 16));
		colorPaint.setStyle(Paint.Style.FILL);
		// The 3 dp stroke width only shows in outline style. onSizeChanged insets the radius by
		// the same 3 dp so the outline stays inside the view.
		colorPaint.setStrokeWidth(3.0f * density);

		return;
	}

	private int makeColor(final int a, final int r, final int g, final int b) {
        return Color.argb(a, r, g, b);
	}
	
	/**
	 * Switches between the filled and outline styles on the same colour paint.
	 */
	public void setFilled(boolean fill) {
        filled = fill;

		if (fill == true) {
            colorPaint.setStyle(Paint.Style.FILL);
		} else {
            colorPaint.setStyle(Paint.Style.STROKE);
		}
		
		invalidate();
	}

	public void setColor(int color) {
        colorPaint.setColor(color);

		invalidate();
	}
	
	public void setColorArgb(int a, int r, int g, int b) {
        colorPaint.setColor(makeColor(a, r, g, b));

		invalidate();
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		canvas.drawRect(bounds, bgPaint);								// 【0】 繪製背景
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, colorPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		bounds.set(0, 0, w, h);			// 【1】 整個視圖區域
		
		if (h > w) {
            // For example 100 by 80 pixels at density 2 gives a radius of 40 - 6 = 34.
            radius = w / 2f - 3f * density;
        } else {
            radius = h / 2f - 3f * density;
        }

		invalidate();

		super.onSizeChanged(w, h, oldw, oldh);
	}
}
