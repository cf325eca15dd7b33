package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar that fills from the left in proportion to value within rangeMin..rangeMax.
 */
public class SPTPercentageBar extends View {

    float barWidth    = 100; //actual width in pixels
    float barHeight   = 20; //height for the content

    float rangeMax    = 100; //max in range
    float rangeMin    = 0;  //min in range
    float value       = 0;   //value to show
    float warnValue   = 10;  //warn threshold value
    float progressLength  = 0;
    float warnLength  = 0;   //pixel width for warnValue
    float spareValue  = 0;

    boolean warnEnabled = false;
    boolean reverse = false;

    RectF backgroundRect;
    RectF progressRect;

    Paint backgroundPaint = null;
    Paint progressPaint   = null;

    int normalColor = 0;
    int warnColor   = 0;
    int alarmColor  = 0;

    public SPTPercentageBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();

        // The default value 120 is above the range, so the bar shows full width until a value is
        // set.
        setRange(0, 100, 120, 20, false, false);
    }

    public void initPaints() {
        backgroundRect = new RectF();
        progressRect = new RectF();

        normalColor = Color.argb(255, 24, 197, 20);
        warnColor   = Color.argb(255, 255, 0, 0);
        alarmColor  = Color.argb(255, 255, 0, 0);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(Color.argb(255, 216, 218, 224));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(normalColor);
    }

    public void setWarnValue(float _warnValue) {
        warnValue = _warnValue;
        // Example: width 300, range 0..100, warn 20 gives 60 px. Equal min and max divide by zero.
        warnLength = ((barWidth * (warnValue - rangeMin)) / (rangeMax - rangeMin));
    }

    public void setRange(float _min, float _max, float _value, float _warnValue, boolean _warnEnabled, boolean _reverse) {
        rangeMax = _max; //maximum value of range
        rangeMin = _min; // minimum value of range

        warnEnabled = _warnEnabled;
        reverse = _reverse;

        setWarnValue(_warnValue);
        setValue(_value);
    }

    public void setValue(float _value) {
        //the color change due to exceed warn value

        value = _value; //store the value

        // ranged to pixel value and force display the data, if the value exceeds the range
        if (value >= rangeMax) {
            // At or above the maximum the bar is full. Below the minimum the length comes out
            // negative.
            progressLength = barWidth; // necessary for display the data in case of exceed range
        } else {
            progressLength     = barWidth * (value - rangeMin) / (rangeMax - rangeMin);
        }

        progressRect.set(0, 0, progressLength, barHeight);

        if (warnEnabled) {
            // With warning on, a length at or below warnLength uses warnColor.
            if (progressLength > warnLength) {
                progressPaint.setColor(normalColor);
            } else {
                progressPaint.setColor(warnColor);
            }
        } else {
            progressPaint.setColor(normalColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawRect(progressRect, progressPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barWidth = w;
        barHeight = h;

        backgroundRect.set(0, 0, w, h);

        // Re-applies the stored settings so the pixel lengths follow the new width.
        setRange(rangeMin, rangeMax, value, warnValue, warnEnabled, reverse);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
