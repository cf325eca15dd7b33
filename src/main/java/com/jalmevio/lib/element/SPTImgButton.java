/*
 * Draws a bitmap icon above a centred one-line label, taken by default from the android:src and
 * android:text attributes. The constructor resolves those resources, builds a small placeholder
 * bitmap if decoding gives null, and hands everything to setAppearance. Each setter stores its
 * values and calls layoutContent, which sizes the icon and text rectangles from the view bounds;
 * it does nothing until onSizeChanged has set the bounds, so values set earlier are laid out at
 * the first size change. onDraw paints the prepared rectangles.
 */
package com.jalmevio.lib.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import res.Drawables;
import res.Strings;

public class SPTImgButton extends View {

    public Paint paint = null;

    public Bitmap icon = null;
    public String text = "Title";
    public int iconResId = 0;
    public int textResId = 0;

    Rect boundsRect = null;

    Rect iconSrcRect = null;
    Rect iconDestRect = null;
    Rect textRect = null;

    public int iconSize = 20;
    float density = 1;

    Typeface typeface = null;
    float textSize = 13;
    float textBaseline = 1;

    public SPTImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // the "text" value is a resource id
        textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", Strings.defaultLabel);

        // resource id for the icon
        iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", Drawables.defaultIcon);

        // upper-case the label when textAllCaps is set
        if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "textAllCaps", false)) {
            text = getResources().getString(textResId).toUpperCase(Locale.ENGLISH);
        } else {
            text = getResources().getString(textResId);
        }

        // icon image
        icon = BitmapFactory.decodeResource(getResources(), iconResId);

        initPaints();

        if (icon == null) { // placeholder when the icon can't be decoded
            icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            final Paint paint = new Paint();
            paint.setColor(0xff424242);
            paint.setAntiAlias(true);
            final Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            final RectF rectF = new RectF(rect);
            float roundPx = 10;
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // An icon size of 0 lets layoutContent derive it from the view height.
        this.setAppearance(icon, text, null, 13, 0);
    }

    public void initPaints() {
        density = getResources().getDisplayMetrics().density;
        // These density-scaled defaults are replaced by the setAppearance call at the end of the
        // constructor.
        textSize *= density;
        iconSize *= density;

        // rect for overall layout bounds
        boundsRect = new Rect();

        // icon img and render bounds rect
        iconSrcRect = new Rect();
        iconDestRect = new Rect();

        // label rect
        textRect = new Rect();

        // draw the default
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setLinearText(true);
        paint.setColor(argb(255, 104, 103, 103));
        paint.setTextSize(23);
        paint.setTextAlign(Paint.Align.CENTER);

        // The baseline offset is taken once, at text size 23, and onDraw adds it to the text
        // rectangle's vertical centre.
        Paint.FontMetrics fm = paint.getFontMetrics();
        textBaseline = fm.bottom;
    }

    public int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    public void setText(String _text) {
        text = _text;
        layoutContent();
    }

    public void setIconAndText(Bitmap _icon, String _text) {
        icon = _icon;
        text = _text;
        layoutContent();
    }

    public void setAppearance(Bitmap _icon, String _text, Typeface _typeface, float _textSize, int _iconSize) {
        icon = _icon;
        text = _text;
        typeface = _typeface;
        textSize = _textSize * density;
        // Passing 0 leaves the icon size for layoutContent to derive.
        iconSize = (int) (_iconSize * density);
        layoutContent();
    }

    public void setTypefaceAndSize(Typeface _typeface, float _textSize) {
        typeface = _typeface;
        textSize = _textSize * density;
        layoutContent();
    }

    public void layoutContent() {
        if (boundsRect.width() > 0) {
            if (icon != null) {
                // The derived unit is kept, so later resizes reuse it until setAppearance passes 0
                // again.
                if (iconSize == 0) {
                    iconSize = boundsRect.height() / 12;
                }

                iconSrcRect.set(0, 0, icon.getWidth(), icon.getHeight());
                // The icon fills a square 7 units wide, centred horizontally, from y = iconSize to
                // 8 * iconSize, and the label takes the area below. Example: a 200 by 240 px view
                // gives iconSize 20, an icon rect from 30,20 to 170,160 and a text rect from y 160
                // to 240.
                iconDestRect.set(boundsRect.centerX() - (iconSize * 7) / 2, iconSize,
                        boundsRect.centerX() + (iconSize * 7) / 2, iconSize * 8);
            } else {
                // With no icon the label rectangle starts at the top and covers the whole view.
                iconSize = 0;
                iconSrcRect.set(0, 0, 0, 0);
                iconDestRect.set(0, 0, 0, 0);
            }

            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            textRect.set(0, iconSize + iconSize * 7, boundsRect.width(), boundsRect.height());

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon != null) {
            // The whole bitmap is scaled into the destination rect, drawn with the same paint as
            // the text.
            canvas.drawBitmap(icon, iconSrcRect, iconDestRect, paint);
        }
        // The paint centres text horizontally, so x is the rectangle's centre.
        canvas.drawText(text, textRect.centerX(), textRect.centerY() + textBaseline, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boundsRect.set(0, 0, w, h);
        layoutContent();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
