/*
 * Draws a pie-style progress disc: a bright full circle with a darker wedge that starts at 12
 * o'clock and covers value/max of a full turn. onSizeChanged stores the size and calls
 * updateLayout, which sizes the disc and its wedge rect. setProgress and setValue only store
 * numbers and ask for a redraw. Touches go to the optional listener first, then to a
 * GestureDetector that reports taps and long presses.
 */
package com.jalmevio.lib.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SPTCryChartView extends View {

	// 控制參數
	public ChartListener listener = null;			// 監聽器

	// 視圖屬性
	public float width = 0.0f;
	public float height = 0.0f;
	public float density = 1.0f;

	public RectF viewRect = null;										// 視圖矩形
	public RectF arcRect = null;										// 弧形矩形

	// 繪圖物件 -----------------------------------------------------------------
	public Paint bgPaint = null;
	public Paint arcPaint = null;
	public Paint dotPaint = null;

	// 屬性參數
	public float max = 100.0f;
	public float value = 50.0f;

	public float dotRadius = 1.0f;
	public int padding = 10;	// 留空

	// 其它功能 -----------------------------------------------------------------
	GestureDetector gestureDetector = null;
	
	public SPTCryChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initialize runs first so the rects and paints exist before any draw. The gestureListener
		// field is already set when the detector is built.
		initialize();

		setClickable(true);										// 可對事件點擊
		
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void initialize() {
		density = getResources().getDisplayMetrics().density;

		viewRect = new RectF();
		arcRect = new RectF();

		bgPaint = new Paint();
		bgPaint.setDither(true);
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(makeColor(255, 255, 255, 255));

		arcPaint = new Paint();
		arcPaint.setDither(true);
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(makeColor(255, 19, 142, 16));
		arcPaint.setStyle(Paint.Style.FILL);

		dotPaint = new Paint();
		dotPaint.setDither(true);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(makeColor(255, 24, 197, 20));
		dotPaint.setStyle(Paint.Style.FILL);

		return;
	}

	public void updateLayout() {
		viewRect.set(0, 0, width, height);

		if (height > width) {
            // The radius is half the shorter side minus padding in dp. For example 200 by 300
            // pixels at density 2 gives 100 - 20 = 80.
            dotRadius = width / 2f - padding * density;
        } else {
            dotRadius = height / 2f - padding * density;
        }

		// arcRect is a square with the same radius around the centre, so the wedge covers the same
		// disc as the circle.
		arcRect.set(viewRect.centerX() - dotRadius, viewRect.centerY() - dotRadius, viewRect.centerX() + dotRadius, viewRect.centerY() + dotRadius);

		invalidate();
	}

	public int makeColor(final int a, final int r, final int g, final int b) {
		return Color.argb(a, r, g, b);
	}
	
	/**
	 * Neither max nor value is checked or clamped here.
	 */
	public void setProgress(float max, float value) {
		this.max = max;

		setValue(value);
	}
	
	public void setValue(float value) {
		this.value = value;
		invalidate();
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {
		canvas.drawRect(viewRect, bgPaint);							// 【0】 繪製背景
		canvas.drawCircle(viewRect.centerX(), viewRect.centerY(), dotRadius, dotPaint);
		// The sweep is value * 360 / max, starting at 270, which is 12 o'clock. With max 100, a
		// value of 25 sweeps 90 degrees to 3 o'clock.
		canvas.drawArc(arcRect, 270.0f, value * 360.0f / max, true, arcPaint);
		
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		
		updateLayout();							// 更新配置

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null) listener.onTouch(event);
		
		// onDown returns true, so the detector keeps getting the gesture and can report taps and
		// long presses.
		return gestureDetector.onTouchEvent(event);					// 監控手勢
	}
	
	// 實作手勢監聽器介面
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (listener != null) {
				listener.onLongPress();					// 回報長按事件
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (listener != null) {
				listener.onTap();						// 回報單一下事件
			}
			
			return false;
		}
	};

	// 事件監聽器介面
	public interface ChartListener {
		public void onTouch(MotionEvent event);
		public void onTap();
		public void onLongPress();
	}
}
