/*
 * Draws one circle outline that, while animating, alternates between two paints about twice a
 * second, with the pair chosen by which of leftSide and rightSide are set. setState,
 * startAnimation and stopAnimation change the flags and call refresh, which invalidates and, while
 * animating and attached, queues a delayed message whose handler calls refresh again. onDraw flips
 * blinkPhase on every draw, so each tick shows the other paint of the pair. onSizeChanged derives
 * the radii from the view size and tells the listener, and touches go to the listener before
 * normal handling.
 */
package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SPTCryProcessingView extends View {

    // listener interface
    public interface CryListener {
        void onTouch(MotionEvent event);
        void onResized();
    }
    public CryListener listener = null;

    /**
     * Screen density, multiplied into strokeWidth so stroke widths and radius insets are in device
     * pixels.
     */
    float density = 1;

    RectF bounds = null;
    RectF tempRect = null;

    Paint backgroundPaint = null;
    Paint trackPaint = null;
    Paint runPaint = null;
    Paint activePaint = null;
    Paint alertPaint = null;

    public float radius = 1;
    public float innerRadius = 1;
    public float ringRadius = 1;
    /**
     * Width in dp; the paints read it only in initPaints, while onSizeChanged reads it at each
     * resize.
     */
    public float strokeWidth = 25;

    public boolean leftSide = false;
    public boolean rightSide = false;
    /**
     * Flipped by every onDraw; picks which paint of the current pair is drawn.
     */
    public boolean blinkPhase = false;
    public boolean animating = false;

    public SPTCryProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public void initPaints() {
        density = getResources().getDisplayMetrics().density;

        bounds = new RectF();
        tempRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(android.R.color.transparent));

        trackPaint = new Paint();
        trackPaint.setDither(true);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(argb(255, 216, 218, 224));
        trackPaint.setStrokeWidth(strokeWidth * density);
        trackPaint.setStyle(Paint.Style.STROKE);

        runPaint = new Paint();
        runPaint.setDither(true);
        runPaint.setAntiAlias(true);
        runPaint.setColor(argb(255, 11, 155, 7));
        runPaint.setStrokeWidth(strokeWidth * density);
        runPaint.setStyle(Paint.Style.STROKE);

        activePaint = new Paint();
        activePaint.setDither(true);
        activePaint.setAntiAlias(true);
        activePaint.setColor(argb(255, 24, 197, 20));
        activePaint.setStrokeWidth(strokeWidth * density);
        activePaint.setStyle(Paint.Style.STROKE);

        alertPaint = new Paint();
        alertPaint.setDither(true);
        alertPaint.setAntiAlias(true);
        alertPaint.setColor(argb(255, 255, 0, 0));
        alertPaint.setStrokeWidth(strokeWidth * density);
        alertPaint.setStyle(Paint.Style.STROKE);
    }

    public int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    //Handler
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0xf100) {refresh();}
        }
    };

    public void setState(boolean _leftSide, boolean _rightSide, boolean _animating) {
        // Dropping the queued tick before refresh posts a new one keeps a single tick chain
        // running.
        refreshHandler.removeMessages(0xf100);
        leftSide = _leftSide;
        rightSide = _rightSide;
        animating = _animating;
        refresh();
    }

    public void startAnimation() {
        refreshHandler.removeMessages(0xf100);
        animating = true;
        refresh();
    }

    public void stopAnimation() {
        animating = false;
        refresh();
        // refresh did not re-post because animating is already false; this removes a tick queued
        // before the call.
        refreshHandler.removeMessages(0xf100);
    }

    /**
     * While animating and attached, each call re-posts itself after 500 ms, so the ring changes
     * paint about twice a second. onAttachedToWindow starts it again.
     */
    public void refresh() {
        invalidate();
        if(animating && isAttachedToWindow()) {refreshHandler.sendEmptyMessageDelayed(0xf100, 500);}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(bounds, backgroundPaint);

        // Both sides alternate activePaint and alertPaint, left only runPaint and activePaint,
        // right only runPaint and alertPaint; with neither side set, or when not animating, the
        // plain track circle is drawn.
        if(animating) {
            if(leftSide && rightSide) {
                if(blinkPhase) {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, activePaint);
                } else {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, alertPaint);
                }
                blinkPhase = !blinkPhase;
                super.onDraw(canvas);
                return;
            } else if(leftSide) {
                if(blinkPhase) {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, runPaint);
                } else {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, activePaint);
                }
                blinkPhase = !blinkPhase;
                super.onDraw(canvas);
                return;
            } else if(rightSide) {
                if(blinkPhase) {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, runPaint);
                } else {
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, alertPaint);
                }
                blinkPhase = !blinkPhase;
                super.onDraw(canvas);
                return;
            }
        }

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, trackPaint);
        // The phase also flips here, so the first blink after starting may begin on either paint
        // of the pair.
        blinkPhase = !blinkPhase;
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.set(0, 0, w, h);

        // The radius fits the shorter side less one stroke width, and a centred stroke spreads
        // half its width on each side of the path. Example: 300 by 400 px at density 2 and width
        // 25 gives 150 - 50 = 100, innerRadius 50, ringRadius 0.
        if(h > w) {
            radius = (w / 2f) - (strokeWidth * density);
        } else {
            radius = (h / 2f) - (strokeWidth * density);
        }

        innerRadius = radius - (strokeWidth * density);
        ringRadius = radius - (strokeWidth * density * 2);

        invalidate();
        if(listener != null) {listener.onResized();}
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the blink, dropping any tick still queued so only one runs.
        refreshHandler.removeMessages(0xf100);
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener does not consume the event; the return value is the View default.
        if(listener != null) {listener.onTouch(event);}
        return super.onTouchEvent(event);
    }
}
