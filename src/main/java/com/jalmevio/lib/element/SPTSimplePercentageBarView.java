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

/**
 * Bar with an animated fill plus markers for the highest and lowest values seen. Taps and long
 * presses are reported with barId.
 */
public class SPTSimplePercentageBarView extends View {

    // listener interface
    public interface BarListener {
        void onTouch(MotionEvent event);
        void onBarLongPress(int barId);
        void onBarTap(int barId);
    }

    public BarListener listener = null;
    public int barId = 0;

    // scale factor based on screen density e.g. 1.5, 2, 3
    float density = 1;

    RectF bounds = null;

    Paint trackPaint = null;
    Paint fillPaint = null;
    Paint upperPaint = null;
    Paint lowerPaint = null;

    int trackColor = 0;
    int fillColor = 0;
    int upperColor = 0;
    int lowerColor = 0;

    float maxValue  = 100;
    float minValue  = 0;
    float valueRange;

    float fraction  = 0; //fractional value within range
    float value     = 0; //value within range
    float upperLimit = 0;
    float lowerLimit = 0;

    float fillWidth = 0; //the width of the colored bar
    float animWidth = 0; //frac width + any animation margin or contraction
    float viewWidth = 0;
    float viewHeight = 0;

    float upperMark = 0; //for marker on highest point reached
    float lowerMark = 0; //for marker on the lowest point reached

    RectF fillRect          = null; //for the colored bar
    RectF upperMarkRect     = null;
    RectF lowerMarkRect     = null;

    public boolean animating = false;

    GestureDetector gestureDetector = null;

    public SPTSimplePercentageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;

        initPaints();
        gestureDetector = new GestureDetector(context, gestureListener);

        this.setConfig(0, 100, 0, 80, 0, 90, null);
        this.setClickable(true);
    }

    private void initPaints() {
        bounds = new RectF();
        fillRect = new RectF();
        upperMarkRect = new RectF();
        lowerMarkRect = new RectF();

        trackColor = Color.argb(255, 216, 218, 224);
        fillColor = Color.argb(255, 24, 197, 20);
        upperColor = Color.argb(255, 19, 142, 16);
        lowerColor = Color.argb(255, 255, 0, 0);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setColor(trackColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(fillColor);

        upperPaint = new Paint();
        upperPaint.setAntiAlias(true);
        upperPaint.setDither(true);
        upperPaint.setColor(upperColor);

        lowerPaint = new Paint();
        lowerPaint.setAntiAlias(true);
        lowerPaint.setDither(true);
        lowerPaint.setColor(lowerColor);
    }

    //animation delay handler
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SPTSimplePercentageBarView.this.animateStep();
        }
    };

    void animateStep() {
        // Re-posts every 50 ms while animating and attached. drawBar clears the flag once the
        // target width is reached, which ends the loop; onAttachedToWindow starts it again.
        if(animating && isAttachedToWindow()) animHandler.sendEmptyMessageDelayed(0xf0, 50);
        invalidate();
    }

    public void setConfig(int _barId, float _maxValue, float _minValue, float _upperLimit, float _lowerLimit, float _value, BarListener listener) {
        barId = _barId;
        this.listener = listener;

        maxValue     = _maxValue;
        minValue     = _minValue;
        upperLimit   = _upperLimit;
        lowerLimit   = _lowerLimit;

        // Marks start inverted (upper at min, lower at max) so the first value sets both.
        upperMark   = minValue; // new range... reset the marks
        lowerMark   = maxValue;
        valueRange  = maxValue - minValue; // used later for setting fill width
    }

    public void setValue(float _value) {
        // Only positive values are taken. Zero, negatives and NaN leave the state unchanged.
        if(!(_value > 0)) return; // INVALID

        //apply range limits to value
        if(_value > maxValue) {
            value = maxValue;
        } else if(_value < minValue) {
            value = minValue;
        } else {
            value = _value;
        }

        // Example: range 0..100, value 45, width 200 gives fraction 0.45 and a fill of 90 px.
        fraction = (value - minValue) / (valueRange);

        //set new fill rect to show new fraction
        fillWidth = fraction * viewWidth;
        if(fillWidth > viewWidth) fillWidth = viewWidth;

        // The upper mark only moves up. Its marker is a 2 dp wide strip at the value's position.
        // Uses <= so an equal value still moves the upper marker, for example after a resize.
        if(upperMark <= value) {
            upperMark = value;
            float mark = viewWidth * (value - minValue) / valueRange;
            upperMarkRect.set(mark, 0, mark + (2 * density), viewHeight);
        }

        // Uses >= so an equal value still moves the lower marker, for example after a resize.
        if(lowerMark >= value) {
            lowerMark = value;
            float mark = viewWidth * (value - minValue) / valueRange;
            lowerMarkRect.set(mark, 0, mark + (2 * density), viewHeight);
        }

        invalidate();

        animating = true;
        animateStep();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(bounds, trackPaint);

        drawBar(canvas);
    }

    private void drawBar(Canvas canvas) {
        // With a zero or negative range only the track is drawn, and the animation ends.
        if(valueRange <= 0) {animating = false; return;} // INVALID

        // move the drawn width towards the target width in steps
        if(animWidth < fillWidth - 20) {
            animWidth += 10;
        } else {
            if(animWidth > fillWidth + 20) {
                animWidth -= 10;
            } else {
                animWidth = fillWidth;
                animating = false;
            }
        }
        fillRect.set(0, 0, animWidth, viewHeight);
        // An upperLimit of 0 disables the upper colour. The lower colour applies only when
        // lowerLimit is above minValue.
        if((value > upperLimit) && (upperLimit != 0)) {
            canvas.drawRect(fillRect, upperPaint);
        } else {
            if((value < lowerLimit) && (lowerLimit > minValue)) {
                canvas.drawRect(fillRect, lowerPaint);
            } else {
                canvas.drawRect(fillRect, fillPaint);
            }
        }

        if((upperMark > upperLimit)&&(upperLimit != 0)) {
            canvas.drawRect(upperMarkRect, upperPaint);
        }
        if(lowerMark < lowerLimit) {
            canvas.drawRect(lowerMarkRect, lowerPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        bounds.set(0, 0, w, h);
        // Re-applies the value so the fill and markers scale to the new size.
        setValue(value);
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animation left unfinished, dropping any step still queued so only one runs.
        animHandler.removeMessages(0xf0);
        animateStep();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(listener != null) listener.onTouch(event);
        // onDown returns true so the detector keeps receiving the gesture, which tap and
        // long-press detection need.
        return gestureDetector.onTouchEvent(event);
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(listener != null) listener.onBarTap(barId);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if(listener != null) listener.onBarLongPress(barId);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
}
