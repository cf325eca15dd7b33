/*
 * Draws a round gauge with a 270-degree arc that starts at 135 degrees and fills clockwise by
 * where the value sits between min and max. Knobs mark the arc start, the arc end, the current
 * value and the highest value seen, and a number with a label or unit sits in the middle.
 * configure stores the range, threshold, peak, alarm mode and number format, then hands over to
 * setValue. setValue clamps the value, raises the peak, sets the alarm flag and places the value
 * and peak knobs on dialRect. onSizeChanged derives all geometry from the view size, fits the text
 * and reruns setValue, so knob positions are only right after a layout pass. Touches go to the
 * optional listener and then to a GestureDetector, and in mode 1 a single tap switches the centre
 * text between value and percent.
 */
package com.jalmevio.lib.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * onDraw builds a RectF and formatted strings on every pass, so the lint warning about allocating
 * while drawing is turned off for the class.
 */
@SuppressLint("DrawAllocation")
public class SPTCryBallView extends View {
	
	// 視図參照 -----------------------------------------------------------------
	public BallListener listener = null;			// 監聽器

	// 控制參數
	public String label = "";
	/**
	 * Every angle and the percent divide by max - min, so the two must differ.
	 */
	public float max = 100.0f;
	public float min = 0.0f;
	public float value = 0.0f;
	/**
	 * Kept in value units and turned into thresholdAngle by configure and onSizeChanged. In mode 1
	 * an input below it raises the alarm.
	 */
	public float threshold = 0.0f;

	// 視圖屬性 -----------------------------------------------------------------
	public float width = 0.0f;
	public float height = 0.0f;
	public float centerX = 0.0f;
	public float centerY = 0.0f;
	/**
	 * One tenth of the smaller of centerX and centerY. The dial, ring and knob sizes are all
	 * multiples of it.
	 */
	public float ballRadius = 0.0f;
	/**
	 * Degrees from 0 to 270 for the clamped value. For example min 0, max 100 and value 50 give
	 * 135.
	 */
	public float sweepAngle = 0.0f;
	/**
	 * Same scale as sweepAngle. Outside mode 1 it is compared with peakAngle to colour the peak
	 * knob.
	 */
	public float thresholdAngle = 0.0f;

	// 顏色
	public int colorBackground = 0;
	public int colorProgress = 0;
	public int colorRing = 0;
	public int colorAlarm = 0;
	public int colorAlarmDark = 0;
	public int colorNormal = 0;
	public int colorText = 0;
	
	// 繪圖物件 -----------------------------------------------------------------
	public Paint paintBackground = null;
	public Paint paintProgress = null;
	public Paint paintRing = null;
	public Paint paintAlarm = null;
	public Paint paintAlarmKnob = null;
	public Paint paintKnob = null;
	
	public Paint paintValueText = null;
	public Paint paintLabelText = null;
	public Typeface typeface = null;
	public float textOffset = 0f;
	
	// 繪圖區域 -----------------------------------------------------------------
	public RectF viewRect = null;
	public RectF dialRect = null;
	public RectF ringRect = null;
	public RectF textRect = null;
	
	// 端點旋鈕 -----------------------------------------------------------------
	public float startKnobX = 0.0f;
	public float startKnobY = 0.0f;
	public float endKnobX = 0.0f;
	public float endKnobY = 0.0f;
	public float progressKnobX = 0.0f;
	public float progressKnobY = 0.0f;
	/**
	 * padding pulls both dialRect and ringRect in on every side. topMargin moves the dial centre
	 * down.
	 */
	public float padding = 10.0f;
	public float topMargin = 30.0f;
	/**
	 * Only setValue raises it and only configure sets it directly, so it holds the highest clamped
	 * value since the last configure.
	 */
	public float peakValue = 0.0f;
	public float peakAngle = 0.0f;
	public float peakKnobX = 0.0f;
	public float peakKnobY = 0.0f;

	// 其它功能 -----------------------------------------------------------------
	GestureDetector gestureDetector = null;
	/**
	 * Character count of String.valueOf(max), so 100.0f gives "100.0", which is 5 and selects the
	 * "88.88" sample in fitTextSize.
	 */
	public int digitMode = 2;			// 數據位數

	public int mode = 0;				// mode = 1: 低於門檻時警示
	/**
	 * A format other than 0, 1 or 2 draws no value text outside mode 1.
	 */
	public int format = 0;				// format = 0: %.02f, format = 1: %.01f, format = 2: %2d
	public boolean alarmed = false;

	boolean pressed = false;
	/**
	 * 0 shows the value over the label and 1 shows the percent over the unit. Only the mode 1
	 * branch of onDraw reads it.
	 */
	int displayMode = 0;
	public String unit = "%";			// 單位
	
	/**
	 * initialize must run before anything calls setValue, configure or onDraw, because it creates
	 * the rects and paints they use.
	 */
	public SPTCryBallView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);										// 設置焦點
		setClickable(true);										// 可對事件點擊

		// gestureListener is a field initializer, so it is already assigned when the constructor
		// body runs.
		gestureDetector = new GestureDetector(context, gestureListener);

		initialize();
	}

	/**
	 * Colours are set before initPaints because each paint copies the colour int when it is made.
	 * Changing a colour field later does not reach the paints.
	 */
	public void initialize() {
		colorBackground = makeColor(255, 255, 255, 255);
		colorProgress = makeColor(255, 24, 197, 20);
		colorRing = makeColor(255, 216, 218, 224);
		colorAlarm = makeColor(255, 239, 83, 80);
		colorAlarmDark = makeColor(255, 213, 0, 0);
		colorNormal = makeColor(255, 46, 125, 50);
		colorText = makeColor(255, 104, 103, 103);

		initPaints();

		// Defaults are range 0 to 100, peak 0, threshold 80, mode 0 and format 0. textRect is
		// still all zero here, so configure skips text fitting and setValue puts the knobs at the
		// origin until layout.
		configure(100.0f, 0.0f, 0.0f, 80.0f, 0, 0);

		return;
	}
	
	/**
	 * Starts both paints at size 250 and lowers each one step at a time until its sample text fits
	 * boundsRect in height and width. Each then drops another 15, and the label is set to half its
	 * result. Returns the value font's bottom metric, which becomes textOffset.
	 */
	public float fitTextSize(RectF boundsRect, Paint paintValue, Paint paintLabel, float scaleRatio) {
		int length = 6;
		String str = null;
		int valueSize = 250;
		paintValue.setTextSize(valueSize);
		int labelSize = 250;
		paintLabel .setTextSize(labelSize);

		// Picks a sample of eights as long as the formatted number is expected to be. Modes 3 to 5
		// give five characters, 6 gives six, 7 gives seven, and any other mode falls back to six.
		switch (digitMode) {
		case 3:
		case 4:
		case 5:
			str = "88.88";
			length = 5;
			break;

		case 6:
			str = "888.88";
			length = 6;
			break;

		case 7:
			str = "8888.88";
			length = 7;
			break;

		default:
			str = "888.88";
			break;
		}

		Rect textBounds = new Rect();

		do {
			paintValue.setTextSize(--valueSize);
			paintValue.getTextBounds(str, 0, length, textBounds);
		} while (textBounds.height() > boundsRect.height() || textBounds.width() > boundsRect.width());

		// The label is fitted against a fixed five-character sample, not the real label text.
		do {
			paintLabel .setTextSize(--labelSize);
			paintLabel .getTextBounds("88.88", 0, 5, textBounds);
		} while (textBounds.height() > boundsRect.height() || textBounds.width() > boundsRect.width());

		// Leaves a 15-step margin below the largest fitting size.
		valueSize -= 15;
		labelSize -= 15;
		paintValue.setTextSize(valueSize);
		paintLabel .setTextSize(labelSize / 2f);

		return paintValue.getFontMetrics().bottom;
	}
	
	/**
	 * Clamps the input to min and max before any angle is worked out. With range 0 to 100, an
	 * input of 120 stores 100 and gives a sweep of 270.
	 */
	public void setValue(float value) {
		if (value > max) {
			this.value = max;
		} else if (value < min) {
			this.value = min;
		} else {
			this.value = value;
		}

		sweepAngle = (this.value - min) / (max - min) * 270;	// 進度角度

		if (this.value > peakValue) {
			peakValue = this.value;
		}

		// 以未限幅的輸入值判斷警示
		if (mode == 1 && value < threshold) {
			alarmed = true;
		} else {
			alarmed = false;
		}

		// Because peakValue is set directly by configure and is not clamped there, this angle
		// follows whatever peak was given.
		peakAngle = (peakValue - min) / (max - min) * 270;

		// Knob centres lie on a circle of radius dialRect.width()/2 - ballRadius, which is the
		// middle of the coloured band. On the canvas, 0 degrees points right and angles grow
		// clockwise, so 135 is lower left and 135 + 270 = 405 lands at 45, lower right.
		progressKnobX = (float) (dialRect.centerX() + (dialRect.width() / 2f - ballRadius) * Math.cos(Math.toRadians(135 + sweepAngle)));
		progressKnobY = (float) (dialRect.centerY() + (dialRect.width() / 2f - ballRadius) * Math.sin(Math.toRadians(135 + sweepAngle)));

		peakKnobX = (float) (dialRect.centerX() + (dialRect.width() / 2f - ballRadius) * Math.cos(Math.toRadians(135 + peakAngle)));
		peakKnobY = (float) (dialRect.centerY() + (dialRect.width() / 2f - ballRadius) * Math.sin(Math.toRadians(135 + peakAngle)));

		invalidate();
	}
	
	/**
	 * Stores the settings, fits text only if layout has already placed textRect, then calls
	 * setValue(peak). The shown value is therefore replaced by the peak, and peakValue starts from
	 * it.
	 */
	public void configure(float max, float min, float peak, float threshold, int mode, int format) {
		this.max = max;
		this.min = min;
		this.threshold = threshold;
		this.peakValue = peak;
		this.mode = mode;
		this.format = format;

		thresholdAngle = (threshold - min) / (max - min) * 270;	// 門檻角度

		// For example 1000.0f gives "1000.0", which is 6 and selects the "888.88" sample.
		digitMode = String.valueOf(max).length();

		// textRect has a zero centre until onSizeChanged sets it, and onSizeChanged fits the text
		// itself, so skipping the fit here loses nothing.
		if (textRect.centerX() > 0) textOffset = fitTextSize(textRect, paintValueText, paintLabelText, 0f);

		setValue(peak);

		return;
	}
	
	public int makeColor(final int a, final int r, final int g, final int b) {
		return Color.argb(a, r, g, b);
	}
	
	/**
	 * The typeface goes only to the label paint, and the value text keeps its own.
	 */
	public void setLabel(String label, Typeface typeface) {
		this.label = label;
		paintLabelText.setTypeface(typeface);
		invalidate();
	}

	/**
	 * Creates the four zero-size rects and all paints from the current colour fields. textOffset
	 * set here is overwritten by fitTextSize once the view has a size.
	 */
	public void initPaints() {
		viewRect = new RectF(0, 0, 0, 0);
		dialRect = new RectF(0, 0, 0, 0);
		ringRect = new RectF(0, 0, 0, 0);
		textRect = new RectF(0, 0, 0, 0);

		paintBackground = new Paint();
		paintBackground.setDither(true);
		paintBackground.setAntiAlias(true);
		paintBackground.setColor(colorBackground);

		paintProgress = new Paint();
		paintProgress.setDither(true);
		paintProgress.setAntiAlias(true);
		paintProgress.setColor(colorProgress);

		paintRing = new Paint();
		paintRing.setDither(true);
		paintRing.setAntiAlias(true);
		paintRing.setColor(colorRing);

		paintAlarm = new Paint();
		paintAlarm.setDither(true);
		paintAlarm.setAntiAlias(true);
		paintAlarm.setColor(colorAlarm);

		paintAlarmKnob = new Paint();
		paintAlarmKnob.setDither(true);
		paintAlarmKnob.setAntiAlias(true);
		paintAlarmKnob.setColor(colorAlarmDark);

		paintKnob = new Paint();
		paintKnob.setDither(true);
		paintKnob.setAntiAlias(true);
		paintKnob.setColor(colorNormal);

		paintValueText = new Paint();
		paintValueText.setDither(true);
		paintValueText.setAntiAlias(true);
		paintValueText.setLinearText(true);
		paintValueText.setColor(colorText);
		paintValueText.setTextSize(23.0f);
		paintValueText.setTextAlign(Paint.Align.CENTER);
		textOffset = paintValueText.getFontMetrics().bottom;
		
		// isInEditMode is true in the layout editor preview, where the font asset is not loaded.
		if (!isInEditMode()) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ruler-Bold.ttf");
            paintValueText.setTypeface(typeface);
		}

		paintLabelText = new Paint();
        paintLabelText.setDither(true);
        paintLabelText.setAntiAlias(true);
        paintLabelText.setLinearText(true);
        paintLabelText.setColor(colorText);
        paintLabelText.setTextSize(23.0f);
        paintLabelText.setTextAlign(Paint.Align.CENTER);
        textOffset = paintLabelText.getFontMetrics().bottom;

        if (!isInEditMode()) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ruler-Bold.ttf");
            paintLabelText.setTypeface(typeface);
        }

		return;
	}
	
	/**
	 * The drawing order makes the ring. A full disc is drawn, the progress wedge goes over it,
	 * then a background disc covers the centre and a background wedge from 45 to 135 degrees hides
	 * the bottom quarter.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 1. 繪製背景
		canvas.drawRect(viewRect, paintBackground);
		
		// 2. 繪製儀表盤
        canvas.drawArc(dialRect, 0, 360, true, paintRing);

        // In mode 1 an alarm draws the wedge in the alarm colour, and otherwise in the progress
        // colour.
        if (mode != 1) {
            canvas.drawArc(dialRect, 135, sweepAngle, true, paintProgress);
        } else {
            if (alarmed == false) {
                canvas.drawArc(dialRect, 135, sweepAngle, true, paintProgress);
            } else {
                canvas.drawArc(dialRect, 135, sweepAngle, true, paintAlarm);
            }
        }

        // ringRect is 8 ball radii wide against the dial's 10, so a band 2 ball radii thick is
        // left. A knob of radius ballRadius centred at the dial radius minus ballRadius fills that
        // band exactly.
        canvas.drawArc(ringRect, 0, 360, true, paintBackground);
        // The rect extends 2 pixels past the dial bottom so the covering wedge also hides the
        // dial's bottom edge.
        canvas.drawArc(new RectF(dialRect.left, dialRect.top, dialRect.right, dialRect.bottom+2f), 45, 90, true, paintBackground);
		
        // 3. 繪製旋鈕
		canvas.drawCircle(startKnobX, startKnobY, ballRadius, paintProgress);
		canvas.drawCircle(endKnobX, endKnobY, ballRadius, paintRing);
		// The value knob is 8 pixels larger than the band so it stands out over the arc.
		canvas.drawCircle(progressKnobX, progressKnobY, ballRadius+8, paintProgress);

		String txt;

        // Outside mode 1 the threshold acts as a high mark. Once peakAngle passes thresholdAngle,
        // the peak knob turns dark red.
        if (mode != 1) {
            canvas.drawCircle(startKnobX, startKnobY, ballRadius, paintProgress);
            canvas.drawCircle(endKnobX, endKnobY, ballRadius, paintRing);
            canvas.drawCircle(progressKnobX, progressKnobY, ballRadius+8, paintProgress);

            if (peakAngle > thresholdAngle) {
                canvas.drawCircle(peakKnobX, peakKnobY, ballRadius+8, paintAlarmKnob);
            } else {
                canvas.drawCircle(peakKnobX, peakKnobY, ballRadius+8, paintKnob);
            }

			// 4. 繪製文字
			if (format == 0) {
                txt = String.format("%.02f", value);
                canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset, paintValueText);
            } else if (format == 1) {
                txt = String.format("%.01f", value);
				canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset, paintValueText);
			} else if (format == 2) {
                txt = String.format("%2d", (int)value);
				canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset, paintValueText);
            }

            txt = label;
        } else {
            // In mode 1 an alarm turns the start, value and peak knobs to the alarm colours.
            if (alarmed == true) {
                canvas.drawCircle(startKnobX, startKnobY, ballRadius, paintAlarm);
                canvas.drawCircle(endKnobX, endKnobY, ballRadius, paintRing);
                canvas.drawCircle(progressKnobX, progressKnobY, ballRadius+8, paintAlarm);
                canvas.drawCircle(peakKnobX, peakKnobY, ballRadius+8, paintAlarmKnob);
			} else {
                canvas.drawCircle(startKnobX, startKnobY, ballRadius, paintProgress);
                canvas.drawCircle(endKnobX, endKnobY, ballRadius, paintRing);
                canvas.drawCircle(progressKnobX, progressKnobY, ballRadius+8, paintProgress);
                canvas.drawCircle(peakKnobX, peakKnobY, ballRadius+8, paintKnob);
            }

			// 4. 繪製文字
			if (displayMode != 0) {
                // For example min 0, max 50 and value 20 give 40, shown as "40.00" with the unit
                // beneath.
                float percent = (((value - min) * 100.0f) / (max - min));
                if (percent > 100.0f) {
                    percent = 100.0f;
                }

                txt = String.format("%.02f", percent);
				canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset, paintValueText);
                txt = unit;
			} else {
                txt = String.format("%.02f", value);
				canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset, paintValueText);
                txt = label;
            }
        }

		// The label or unit baseline sits four times textOffset below the centre, under the value
		// text, which sits one textOffset below.
		canvas.drawText(txt, textRect.centerX(), textRect.centerY() + textOffset * 4f, paintLabelText);
		
		super.onDraw(canvas);
	}
	
	/**
	 * Worked example: w 400 and h 410 give height 400, centerX 200, centerY 230 and ballRadius 20.
	 * The dial half width is then 10*20 - 10 = 190 and the ring half width is 8*20 - 10 = 150.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		height = h-10;
		width = w;

		centerX = width / 2.0f;
		centerY = height / 2.0f + topMargin;

		viewRect.set(0, 0, width, height);
		
		// Recomputed the same way as in configure, using the current threshold and range.
		thresholdAngle = (threshold - min) / (max - min) * 270;

		if (centerX > centerY) {
            ballRadius = centerY / 10.0f;
        } else {
            ballRadius = centerX / 10.0f;
        }

		dialRect.set(centerX - 10.0f * ballRadius + padding, centerY - 10.0f * ballRadius + padding,
				centerX + 10.0f * ballRadius - padding, centerY + 10.0f * ballRadius - padding);
		ringRect.set(centerX - 8.0f * ballRadius + padding, centerY - 8.0f * ballRadius + padding,
				centerX + 8.0f * ballRadius - padding, centerY + 8.0f * ballRadius - padding);
		
		// The start knob sits at 135 degrees and the end knob at 45, the two ends of the
		// 270-degree sweep. The peak knob is reset to the start, then setValue below moves it to
		// peakAngle.
		startKnobX = (float) (dialRect.centerX() + (dialRect.width() / 2 - ballRadius) * Math.cos(Math.toRadians(135)));
		startKnobY = (float) (dialRect.centerY() + (dialRect.width() / 2 - ballRadius) * Math.sin(Math.toRadians(135)));

		endKnobX = (float) (dialRect.centerX() + (dialRect.width() / 2 - ballRadius) * Math.cos(Math.toRadians(45)));
		endKnobY = (float) (dialRect.centerY() + (dialRect.width() / 2 - ballRadius) * Math.sin(Math.toRadians(45)));

		peakKnobX = (float) (dialRect.centerX() + (dialRect.width() / 2 - ballRadius) * Math.cos(Math.toRadians(135)));
		peakKnobY = (float) (dialRect.centerY() + (dialRect.width() / 2 - ballRadius) * Math.sin(Math.toRadians(135)));
		
		// The text box spans cos 125 to cos 55 of the half width across and cos 110 to cos 70
		// down. That is about ±0.57 by ±0.34 half widths, so ±109 by ±65 pixels for a half width
		// of 190.
		textRect.set((float) (dialRect.centerX() + dialRect.width() / 2 * Math.cos(Math.toRadians(125))), (float) (dialRect.centerY() + dialRect.width() / 2 * Math.cos(Math.toRadians(110))),
				(float) (dialRect.centerX() + dialRect.width() / 2 * Math.cos(Math.toRadians(55))), (float) (dialRect.centerY() + dialRect.width() / 2 * Math.cos(Math.toRadians(70))));
		textOffset = fitTextSize(textRect, paintValueText, paintLabelText, 0.0f);

		// Reruns setValue so the value and peak knobs are placed on the new dialRect.
		setValue(value);

		invalidate();
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            pressed = true;
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
            pressed = false;
			invalidate();
			break;
		}
		
		// The listener sees every raw event before the detector does.
		if (listener != null) listener.onTouch(event);

		// onDown returns true, so the detector consumes ACTION_DOWN and the view keeps getting the
		// rest of the gesture.
		return gestureDetector.onTouchEvent(event);
	}
	
	// 實作手勢監聽器介面
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (listener != null) {
				listener.onLongPress();			// 回報長按事件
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
			// 切換數值 / 百分比顯示
			if (++displayMode > 1) {
				displayMode = 0;
			}

			return false;
		}
	};
	
	// 事件監聽器介面 -------------------------------------------------------------
	public interface BallListener {
		public void onTouch(MotionEvent event);
		public void onLongPress();
	}
}
