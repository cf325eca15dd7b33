/*
 * Two-option toggle built as a horizontal LinearLayout holding two equal-width labels, over which
 * onDraw paints a rounded outline and a green fill behind the half that matches the checked flag.
 * A click flips checked, redraws and passes the button to the registered listener; setChecked and
 * setLabels change the flag and redraw without notifying. onSizeChanged stores the inset drawing
 * size that onDraw uses.
 */
package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SPTSwitchButton extends LinearLayout {

    public Context context = null;
    public SPTSwitchButton self = null;

    TextView offLabel = null;
    TextView onLabel = null;

    float viewWidth = 0;
    float viewHeight = 0;

    int onColor = 0;
    int accentColor = 0;
    int offColor = 0;

    public boolean checked = false;

    public float density = 1;
    Typeface typeface = null;
    public OnSwitchChangeListener listener = null;

    public SPTSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        self = this;
        density = context.getResources().getDisplayMetrics().density;

        initViews();
    }

    /**
     * Updates the flag and texts but does not call the listener.
     */
    public void setLabels(boolean _checked, String offText, String onText, Typeface font) {

        checked = _checked;
        offLabel.setText(offText);
        onLabel.setText(onText);
        offLabel.setTypeface(font);
        onLabel.setTypeface(font);

        invalidate();
    }

    public void initViews() {

        checked = true;

        // Gives the layout a transparent background drawable, so the framework does not skip this
        // layout's onDraw.
        self.setBackgroundColor(0);

        onColor = Color.argb(255, 24, 197, 20);
        accentColor = Color.argb(255, 24, 197, 20);
        offColor = Color.argb(255, 216, 218, 224);

        self.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 1 on both labels splits the width into equal halves; the same params
        // object serves both.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        offLabel = new TextView(context);
        self.addView(offLabel);
        offLabel.setLayoutParams(lp);
        offLabel.setText("km/h");
        offLabel.setGravity(Gravity.CENTER);
        offLabel.setTextColor(onColor);
        offLabel.setPadding(8, 2, 0, 2);

        onLabel = new TextView(context);
        self.addView(onLabel);
        onLabel.setLayoutParams(lp);
        onLabel.setText("mil/h");
        onLabel.setGravity(Gravity.CENTER);
        onLabel.setTextColor(onColor);
        onLabel.setPadding(0, 2, 8, 2);

        self.setOnClickListener(clickListener);
        self.setClickable(true);
    }

    public void setChecked(boolean _checked) {
        checked = _checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint outCirclePaint = new Paint();
        outCirclePaint.setAntiAlias(true);
        outCirclePaint.setDither(true);
        outCirclePaint.setColor(onColor);
        outCirclePaint.setStyle(Paint.Style.STROKE);
        outCirclePaint.setStrokeWidth(2 * density);

        // Example: for a 200x60 view, viewWidth is 195 and viewHeight 52, so the outline runs from
        // (5,8) to (195,52), keeping the 2 dp stroke inside the view.
        RectF border = new RectF(5, 8, viewWidth, viewHeight);

        canvas.drawRoundRect(border, 20 * density, 20 * density, outCirclePaint);
        outCirclePaint.setColor(accentColor);
        outCirclePaint.setStyle(Paint.Style.FILL);

        if (checked) {
            // Checked fills the right half; for 200x60 this is (108,14)-(189,46), and the square
            // box (108,14)-(130,46) covers its rounded left corners so only the outer side stays
            // rounded.
            RectF colorFill = new RectF(8 + viewWidth / 2, 14, viewWidth - 6, viewHeight - 6);
            canvas.drawRoundRect(colorFill, 15 * density, 15 * density, outCirclePaint);
            RectF colorBox = new RectF(8 + viewWidth / 2, 14, (viewWidth * 2) / 3, viewHeight - 6);
            canvas.drawRect(colorBox, outCirclePaint);

            // The label over the green fill takes the gray offColor, and the other label shows
            // green on the transparent side.
            offLabel.setTextColor(onColor);
            onLabel.setTextColor(offColor);

        } else {
            // Unchecked mirrors this on the left: for 200x60 the fill is (12,14)-(97.5,46) and the
            // box (65,14)-(99.5,46) squares its right corners.
            RectF colorFill = new RectF(12, 14, viewWidth / 2, viewHeight - 6);
            canvas.drawRoundRect(colorFill, 15 * density, 15 * density, outCirclePaint);
            RectF colorBox = new RectF(viewWidth / 3, 14, 2 + viewWidth / 2, viewHeight - 6);
            canvas.drawRect(colorBox, outCirclePaint);

            offLabel.setTextColor(offColor);
            onLabel.setTextColor(onColor);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Stores the far edges for the outline, mirroring the 5 and 8 px left and top offsets used
        // in onDraw.
        viewWidth = w - 5;
        viewHeight = h - 8;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /*
     * Click Action
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The flag flips before the listener runs, so the listener sees the new state through
            // button.checked.
            checked = !checked;
            invalidate();

            // Notify listener
            if (listener != null) {
                listener.onSwitched(self);
            }
        }
    };


    public interface OnSwitchChangeListener {
        public void onSwitched(SPTSwitchButton button);
    }

}
