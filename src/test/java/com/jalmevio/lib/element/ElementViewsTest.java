/*
 * Robolectric tests that draw the library's custom views into bitmaps and sample single pixels,
 * and that check their animation handlers hold no pending message once a view is detached or was
 * never attached. Views get their size through layOut, an exact measure followed by a layout at
 * the origin, before drawing or before any state that depends on layout is read. attachedRoot
 * gives a container inside a resumed activity, so adding and removing a view really attaches and
 * detaches it. Several tests set values before layout on purpose, to show the views keep them
 * until they have a size.
 */
package com.jalmevio.lib.element;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing write real pixels into the bitmaps, which every
 * getPixel assertion needs. The plain Application class keeps the manifest's application out of
 * these tests.
 */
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
		// Sixty out of 0 to 100 fills 120 of the 200 pixels, so x 100 falls in the green fill and
		// x 150 on the grey empty track.
		bar.setRange(0, 100, 60, 20, true, false);
		Bitmap bmp = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bmp));
		assertEquals(Color.argb(255, 24, 197, 20), bmp.getPixel(100, 10));
		assertEquals(Color.argb(255, 216, 218, 224), bmp.getPixel(150, 10));

		// Ten fills only the first 20 pixels, so x 10 lies inside the fill, which the test then
		// expects in red.
		bar.setValue(10);
		bar.draw(new Canvas(bmp));
		assertEquals(Color.argb(255, 255, 0, 0), bmp.getPixel(10, 10));
	}

	@Test
	public void barMarksTheHighestValueSetBeforeLayout() {
		SPTSimplePercentageBarView bar = new SPTSimplePercentageBarView(RuntimeEnvironment.getApplication(), null);
		// The value is given before measure and layout, so the bar has to keep it until it has a
		// width; the pixel at x 182 is then expected in the darker green.
		bar.setValue(90);
		layOut(bar, 200, 20);
		Bitmap bmp = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bmp));
		assertEquals(Color.argb(255, 19, 142, 16), bmp.getPixel(182, 10));
	}

	@Test
	public void barStopsAnimatingWhenDetachedOrWithoutRange() {
		FrameLayout root = attachedRoot();
		SPTSimplePercentageBarView bar = new SPTSimplePercentageBarView(root.getContext(), null);
		// The bar is not attached yet, so after a second of main-looper time no animation message
		// may be pending.
		bar.setValue(50);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(bar.animHandler.hasMessages(0xf0));

		root.addView(bar);
		bar.setConfig(0, 50, 50, 0, 0, 0, null);
		// The attach and the config call may post work of their own; idle() runs it before the
		// value is set again.
		shadowOf(getMainLooper()).idle();
		// Setting the value and drawing once after this config must still leave no animation
		// message pending a second later.
		bar.setValue(50);
		bar.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(bar.animHandler.hasMessages(0xf0));
	}

	@Test
	public void cellBarsKeepVoltagesSetBeforeLayout() {
		SPTCellBarVoltageAniView bars = new SPTCellBarVoltageAniView(RuntimeEnvironment.getApplication(), null);
		float[] volts = new float[15];
		Arrays.fill(volts, 3.7f);
		// Fifteen cells at 3.7 V are given while the view has no size; after layout the first
		// target must still be exactly 3.7.
		bars.setValues(volts);
		layOut(bars, 300, 100);
		assertEquals(3.7f, bars.targetValues.get(0), 0f);
	}

	@Test
	public void cellBarsMeasureFromTheMinimum() {
		SPTCellBarVoltageAniView bars = new SPTCellBarVoltageAniView(RuntimeEnvironment.getApplication(), null);
		layOut(bars, 300, 300);
		// Configured after layout and with no values given; the pixel at x 5, y 100 of the 300 by
		// 300 square must stay untouched.
		bars.configure(15, 3.0f, 4.5f, 4.2f, 3.6f);
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bars.draw(new Canvas(bmp));
		assertEquals(Color.TRANSPARENT, bmp.getPixel(5, 100));
	}

	@Test
	public void cellBarsStopRedrawingWhenDetached() {
		FrameLayout root = attachedRoot();
		SPTCellBarVoltageAniView bars = new SPTCellBarVoltageAniView(root.getContext(), null);
		// Removed straight after being added, so anything the attach started must be cancelled;
		// 100 ms later no 0xf0 message may remain.
		root.addView(bars);
		root.removeView(bars);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(bars.animationHandler.hasMessages(0xf0));
	}

	@Test
	public void processingRingStopsBlinkingWhenDetached() {
		FrameLayout root = attachedRoot();
		SPTCryProcessingView ring = new SPTCryProcessingView(root.getContext(), null);
		root.addView(ring);
		// The state is set while the view is attached, then the view is detached; a second later
		// the refresh handler may hold no 0xf100 message.
		ring.setState(true, false, true);
		root.removeView(ring);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ring.refreshHandler.hasMessages(0xf100));
	}

	@Test
	public void fitTextStartsFromTheLayoutsTextSize() {
		SPTFitSizeTextView text = new SPTFitSizeTextView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40sp").build());
		// Read before setText and layout, so this is the 40sp size from the attribute set; after
		// fitting one character into a 3000-pixel square the test expects currentSize below it.
		float layoutSize = text.getTextSize();
		text.setText("1");
		layOut(text, 3000, 3000);
		assertTrue(text.currentSize < layoutSize);
	}

	@Test
	public void switchLabelOverTheFilledHalfStaysReadable() {
		SPTSwitchButton sw = new SPTSwitchButton(RuntimeEnvironment.getApplication(), null);
		sw.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		sw.layout(0, 0, 200, 40);
		// The fill colour the labels are compared with: when checked, the second child's text must
		// differ from it, and when unchecked, the first child's.
		int fill = Color.argb(255, 24, 197, 20);
		Bitmap bmp = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		sw.setChecked(true);
		sw.draw(new Canvas(bmp));
		assertNotEquals(fill, ((TextView) sw.getChildAt(1)).getCurrentTextColor());
		sw.setChecked(false);
		sw.draw(new Canvas(bmp));
		assertNotEquals(fill, ((TextView) sw.getChildAt(0)).getCurrentTextColor());
	}

	/**
	 * Exact specs force the given size whatever the view asks for, and the layout at 0,0 gives it
	 * that width and height, which drawing and the layout-dependent state read.
	 */
	private static void layOut(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static FrameLayout attachedRoot() {
		// setupActivity takes the activity through create, start and resume, so its content view
		// is attached to a window and views added to root are attached and detached for real.
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		return root;
	}
}
