/*
 * Shows one vertical bar per cell; each bar's height eases toward a target voltage, and its colour
 * compares that target with the low and high thresholds. configure sets the count and thresholds
 * and, through rebuildLayout, resets both value lists; setValues then fills targetValues. Each
 * onDraw moves currentValues one step closer to the targets. A Handler message posted every 50 ms
 * while the view is attached keeps redraws coming, so the animation advances only as onDraw runs.
 * Touches mark the pressed bar with a grey backdrop and pass raw events, tapped bar indices and
 * long presses to listener.
 */
package com.jalmevio.lib.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SPTCellBarVoltageAniView extends View {

	/**
	 * onTouch gets every raw event, onBarSelected gets the bar index under a single tap (found
	 * from x alone), and onBarLongPress reports a long press anywhere on the view.
	 */
	public interface CellBarListener {
		void onTouch(MotionEvent event);

		void onBarSelected(int index);

		void onBarLongPress();
	}

	public CellBarListener listener = null;

	public float width = 0;
	public float height = 0;

	public float minVoltage = 0;
	public float maxVoltage = 4.5f;
	public float lowVoltage = 2.8f;
	public float highVoltage = 4.2f;
	public int cellCount = 15;

	public RectF backgroundRect = null;
	public RectF barArea = null;
	public RectF barRect = null;
	public float barSlot = 10.0f;
	public float barGap = 2.0f;
	public float voltageRange = 0;
	public float offset = 0;
	public float verticalInset = 5.0f;

	public float density = 1.0f;
	public Paint backgroundPaint = null;
	public Paint normalPaint = null;
	public Paint lowPaint = null;
	public Paint highPaint = null;
	public Paint strokePaint = null;
	public Paint selectionPaint = null;

	public ArrayList<Float> targetValues = null;
	public ArrayList<Float> currentValues = null;

	public boolean animating = false;
	public boolean settled = false;

	GestureDetector gestureDetector = null;
	boolean pressed = false;
	int lastAction = -1;
	public int selectedIndex = -1;
	public int highlightMask = 0;
	public int reserved = 0;
	public int reservedState = 0;

	public SPTCellBarVoltageAniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		// The arguments run count, min, max, high, low, so the high threshold is 4.2 and the low
		// one 3.6. Width is still 0 here, so only the zeroed lists are built.
		configure(15, 0.0f, 4.5f, 4.2f, 3.6f);
		// Redraws every 50 ms for as long as animating stays true and the view is attached.
		animating = true;
		advanceAnimation();
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void selectIndexAt(float x) {
		// Truncates x divided by the slot width: with barSlot 20, x = 45 selects bar 2; a gap
		// counts as part of the bar to its left.
		selectedIndex = (int) (x / barSlot);
	}

	void advanceAnimation() {
		if (animating && isAttachedToWindow()) {
			// The next tick is posted before invalidating. Each redraw moves every bar one step
			// toward its target. Detached, no tick is posted; onAttachedToWindow starts them again.
			animationHandler.sendEmptyMessageDelayed(0xf0, 50);
		}
		invalidate();
	}

	/**
	 * Each message calls advanceAnimation, which posts the next one and so forms the 50 ms loop.
	 * All ticks share what 0xf0, so onAttachedToWindow can clear them together.
	 */
	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advanceAnimation();
		}
	};

	void drawBars(Canvas canvas) {
		for (int index = 0, mask = 1; index < cellCount; index++, mask <<= 1) {
			float target = targetValues.get(index);
			float value = currentValues.get(index);
			// step the displayed value towards the target
			if (value < target - 0.2) {
				value += 0.1f;
			} else if (value > target + 0.2) {
				value -= 0.1f;
			} else {
				settled = false;
				value = target;
			}
			currentValues.set(index, value);
			if (value > maxVoltage) {
				value = maxVoltage;
			}
			// Clamping follows the store, so only the drawn height is limited. At or below
			// minVoltage the bar is lifted slightly and keeps a visible stub. Its top is (value -
			// minVoltage) / voltageRange of the bar area above the bottom, so 3.6 with range 0 to
			// 4.5 reaches 80%.
			if (value <= minVoltage) {
				value = minVoltage + 0.1f * density;
			}
			// draw background bar
			float y = barArea.top + barArea.height() - barArea.height() * (value - minVoltage) / voltageRange;
			// Bit index of highlightMask gives that bar a full-height lowPaint backdrop, drawn
			// first so the value bar covers its lower part.
			if ((highlightMask & mask) > 0) {
				// Each bar fills its slot minus a density-scaled gap on the right.
				barRect.set(index * barSlot, barArea.top, (index + 1) * barSlot - barGap * density, barArea.bottom);
				canvas.drawRect(barRect, lowPaint);
			}
			if (pressed && selectedIndex == index) {
				barRect.set(index * barSlot, barArea.top, (index + 1) * barSlot - barGap * density, barArea.bottom);
				canvas.drawRect(barRect, selectionPaint);
			}
			// colorize the area
			barRect.set(index * barSlot, y, (index + 1) * barSlot - barGap * density, barArea.bottom);
			Paint paint = normalPaint;
			// The colour follows the target, not the displayed value, so a bar shows its final
			// colour at once while its height still eases.
			if (target > highVoltage) {
				paint = highPaint;
			} else if (target < lowVoltage) {
				paint = lowPaint;
			}
			canvas.drawRect(barRect, paint);
		}
	}

	public void initPaints() {
		density = getResources().getDisplayMetrics().density;

		backgroundRect = new RectF();
		barArea = new RectF();
		barRect = new RectF();

		backgroundPaint = new Paint();
		backgroundPaint.setDither(true);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(getResources().getColor(android.R.color.transparent));

		normalPaint = new Paint();
		normalPaint.setDither(true);
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(makeColor(255, 24, 197, 20));
		normalPaint.setStyle(Paint.Style.FILL);

		lowPaint = new Paint();
		lowPaint.setDither(true);
		lowPaint.setAntiAlias(true);
		lowPaint.setColor(makeColor(255, 255, 0, 0));
		lowPaint.setStyle(Paint.Style.FILL);

		highPaint = new Paint();
		highPaint.setDither(true);
		highPaint.setAntiAlias(true);
		highPaint.setColor(makeColor(255, 19, 142, 16));
		highPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setDither(true);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(makeColor(255, 0, 0, 0));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density * 2.0f);

		selectionPaint = new Paint();
		selectionPaint.setDither(true);
		selectionPaint.setAntiAlias(true);
		selectionPaint.setColor(makeColor(255, 192, 192, 192));
		selectionPaint.setStyle(Paint.Style.FILL);
	}

	public int makeColor(int alpha, int red, int green, int blue) {
		return Color.argb(alpha, red, green, blue);
	}

	public void configure(int cellCount, float minVoltage, float maxVoltage, float highVoltage, float lowVoltage) {
		this.cellCount = cellCount;
		this.minVoltage = minVoltage;
		this.maxVoltage = maxVoltage;
		this.highVoltage = highVoltage;
		this.lowVoltage = lowVoltage;
		rebuildLayout();
	}

	public void setValues(float[] cellVoltages) {
		// Reads the first cellCount entries, so the array needs at least that many and configure
		// must already have sized the lists; the bars reach the new targets over the following
		// frames.
		for (int i = 0; i < cellCount; i++) {
			targetValues.set(i, cellVoltages[i]);
		}
		invalidate();
	}

	public void rebuildLayout() {
		// All values reset to zero here, so call configure before setValues. onSizeChanged keeps
		// them.
		targetValues = new ArrayList<Float>();
		currentValues = new ArrayList<Float>();
		for (int i = 0; i < cellCount; i++) {
			targetValues.add(0f);
			currentValues.add(0f);
		}
		if (width <= 0) {
			return;
		}
		backgroundRect.set(0, 0, width, height);
		barArea.set(0, verticalInset * density, width, height - (verticalInset * density));
		// One extra gap is added before dividing, so the last bar's trailing gap falls outside the
		// view: width 300, density 1 and 15 cells give slots of 20.13, and the last bar ends at
		// 300.
		barSlot = (barArea.width() + (barGap * density)) / cellCount;
		// Every bar height in drawBars divides by voltageRange, so maxVoltage must differ from
		// minVoltage.
		voltageRange = maxVoltage - minVoltage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(backgroundRect, backgroundPaint);
		drawBars(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		// The old list references are held across rebuildLayout and put back, so targets and
		// animation progress survive the resize.
		ArrayList<Float> targets = targetValues, currents = currentValues;
		rebuildLayout();
		targetValues = targets;
		currentValues = currents;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the redraw ticks, dropping any still queued so only one runs.
		animationHandler.removeMessages(0xf0);
		advanceAnimation();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acting only when the action code changes skips repeated ACTION_MOVE events, so a drag
		// neither redraws nor moves the selection.
		if (lastAction != event.getAction()) {
			lastAction = event.getAction();
			switch (lastAction) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				selectIndexAt(event.getX());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
			}
			invalidate();
		}
		if (listener != null) {
			listener.onTouch(event);
		}
		// gestureListener.onDown returns true, so the detector claims ACTION_DOWN and the view
		// keeps receiving the rest of the gesture.
		return gestureDetector.onTouchEvent(event);
	}

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			selectIndexAt(event.getX());
			if (listener != null) {
				listener.onBarSelected(selectedIndex);
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (listener != null) {
				listener.onBarLongPress();
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	};
}
