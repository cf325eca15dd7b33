/*
 * Shrinks the text size to fit the view: fitText starts from baseSize and lowers the size one unit
 * at a time until the measured text fits the view less a fixed margin or a floor is reached, then
 * applies it and reports it to the listener. It runs again on size changes, text changes and on
 * becoming visible, and leaves the size alone while autoFit is false or the view has no size yet.
 */
package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SPTFitSizeTextView extends TextView {
    private static float minTextSize = 5;
    private static float maxTextSize = 200;

    public interface TextSizeListener {
        void onTextSizeFitted(float newSize);
    }

    public TextSizeListener listener = null;

    private Paint measurePaint;

    public float currentSize = maxTextSize;
    public float sizeStep = 0;
    public float baseSize;
    /**
     * When false, fitText only updates the measuring typeface and returns.
     */
    public boolean autoFit = true;

    public SPTFitSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same base that ensurePaint took during the superclass constructor: the text size.
        baseSize = getTextSize();
        fitText();
    }

    private void ensurePaint() {
        if (measurePaint == null) {
            measurePaint = new Paint();
            baseSize = getTextSize();
        }

        if(!isInEditMode()) {
            measurePaint.setTypeface(this.getTypeface());
        }
    }

    public void fitText() {
        ensurePaint();

        if(!autoFit) return;

        float scale = getResources().getDisplayMetrics().density;
        float trim = 100;
        float bottom = measurePaint.getFontMetrics().bottom;
        float top = measurePaint.getFontMetrics().top;

        Rect boundRect = new Rect(0, 0, getWidth(), getHeight());
        String text = this.getText().toString();
        float lineHeight;
        Rect textRect = new Rect();

        // Empty text is measured as a four-character sample so an empty view still gets a size.
        if(text.equals("")) {text = "8888";}

        if(boundRect.width() <= 0) return;
        if(boundRect.height() <= 0) return;

        currentSize = baseSize;
        // shrink until the text fits, but never below the minimum size
        do {
            // Each pass lowers the size by 1 before measuring, so the loop ends at least 1 below
            // baseSize. The trim of 100 px means a 400 by 300 view allows 300 px of scaled width
            // and 200 px for line height plus scaled text height.
            currentSize -= 1;
            measurePaint.setTextSize(currentSize);
            measurePaint.getTextBounds(text, 0, text.length(), textRect);
            lineHeight = (measurePaint.getFontMetrics().bottom - measurePaint.getFontMetrics().top);
        } while((((lineHeight + (textRect.height() * scale)) > (boundRect.height() - trim)) ||
                ((textRect.width() * scale) > (boundRect.width() - trim))) && (currentSize > minTextSize));

        // sizeStep is an extra reduction after fitting; 0 keeps the fitted size.
        currentSize -= sizeStep;
        setTextSize(currentSize);

        if(listener != null) listener.onTextSizeFitted(currentSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        fitText();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE) fitText();
    }
}
