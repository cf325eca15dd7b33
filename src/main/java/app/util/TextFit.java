/*
 * Picks the largest text size, from 119 down to aMinSize, at which one line of text fits a
 * rectangle, measured with a Paint using the given typeface.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextFit {

  public static int fitTextSize(Rect aTargetRect, String aText, int aMinSize, int aNudge, Typeface setFont){
    Paint localPaint = new Paint();
    int textSize = 0;
    int localTextHeight = 0;
    int localTextWidth = 0;

    if (setFont != null) {
      localPaint.setTypeface(setFont);
    }

    localPaint.setTextAlign(Paint.Align.CENTER);

    for(textSize = 119;textSize>=aMinSize;textSize -= 1) {
      localPaint.setTextSize(textSize);

      localTextHeight = (int) (localPaint.descent() - localPaint.ascent());
      localTextWidth = (int) localPaint.measureText(aText);

      if((localTextHeight>aTargetRect.height()) || (localTextWidth>aTargetRect.width())) {
        continue;
      }

      // aNudge lowers the first fitting size; when nothing fits, the loop ends at aMinSize - 1
      // with no nudge, for example 9 for a minimum of 10.
      textSize -= aNudge;
      break;
    }

    return textSize;
  }
}
