package com.jalmevio.lib.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ElementViewsTest {

	@Test
	public void barFillsItsShareAndTurnsRedBelowTheWarnValue() {
		SPTPercentageBar bar = new SPTPercentageBar(RuntimeEnvironment.getApplication(), null);
		bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 200, 20);
		bar.setRange(0, 100, 60, 20, true, false);
		Bitmap bmp = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bmp));
		assertEquals(Color.argb(255, 24, 197, 20), bmp.getPixel(100, 10));
		assertEquals(Color.argb(255, 216, 218, 224), bmp.getPixel(150, 10));

		bar.setValue(10);
		bar.draw(new Canvas(bmp));
		assertEquals(Color.argb(255, 255, 0, 0), bmp.getPixel(10, 10));
	}

	@Test
	public void switchLabelOverTheFilledHalfStaysReadable() {
		SPTSwitchButton sw = new SPTSwitchButton(RuntimeEnvironment.getApplication(), null);
		sw.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		sw.layout(0, 0, 200, 40);
		int fill = Color.argb(255, 24, 197, 20);
		Bitmap bmp = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		sw.setChecked(true);
		sw.draw(new Canvas(bmp));
		assertNotEquals(fill, ((TextView) sw.getChildAt(1)).getCurrentTextColor());
		sw.setChecked(false);
		sw.draw(new Canvas(bmp));
		assertNotEquals(fill, ((TextView) sw.getChildAt(0)).getCurrentTextColor());
	}
}
