/*
 * Drives the charge page and its charge-and-balance settings page against the simulated charger,
 * checking both the frames written to it and what the screens then show. Every step clicks or
 * enters a value, then lets the looper run for a fixed stretch so the write and the charger's
 * reply are processed before anything is asserted. The idle times are therefore part of each
 * check.
 */
package com.brarevio.neptune15.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargePagesTest extends ChargerRig {

	/**
	 * Walks the recorded writes from newest to oldest, so a command sent twice yields its latest
	 * frame. Byte 2 is compared unsigned through & 0xff, and null comes back when no frame has
	 * that id.
	 */
	byte[] lastWrite(int id) {
		for (int i = charger.writes.size() - 1; i >= 0; i--)
			if ((charger.writes.get(i)[2] & 0xff) == id)
				return charger.writes.get(i);
		return null;
	}

	/**
	 * The 1100 ms idle lets the frame go out and the reply update the page. The frame must carry
	 * the command at byte 3 and 1 at byte 5, and the charger must have taken it as its charge
	 * status.
	 */
	String clickAndRead(CHGBALDisplay page, int button, int command) {
		page.findViewById(button).performClick();
		idle(1100);
		byte[] sent = lastWrite(0x31);
		assertEquals(command, sent[3]);
		assertEquals(1, sent[5]);
		assertEquals(command, charger.chargeStatus);
		return ((TextView) page.findViewById(R.id.textStatusValue)).getText().toString();
	}

	@Test
	public void balanceChgBalAndStopSendTheCommandAndShowTheReply() {
		CHGBALDisplay page = connect(CHGBALDisplay.class);
		assertEquals("BALANCING", clickAndRead(page, R.id.imgBtnBalance, 1));
		// the ring's values are fitted to the room inside it, well above the 5 sp floor
		TextView status = page.findViewById(R.id.textStatusValue);
		// Pixel size divided by scaledDensity gives the size in sp; for example, 48 px at a
		// density of 3 is 16 sp.
		assertTrue(status.getTextSize() / page.getResources().getDisplayMetrics().scaledDensity > 15);
		assertEquals("CHARGING", clickAndRead(page, R.id.imgBtnCHGBAL, 2));
		assertTrue(page.findViewById(R.id.btnCHGStop).isEnabled());
		assertEquals("STOPPED", clickAndRead(page, R.id.btnCHGStop, 0));
		// Stop is enabled after a charge command and disabled again once command 0 has gone out.
		assertFalse(page.findViewById(R.id.btnCHGStop).isEnabled());
		assertFalse(page.pageHelper.dialog.isShowing());
	}

	@Test
	public void chgBalSettingsAreSavedAndReadBack() {
		CHGBALDisplay chgBal = connect(CHGBALDisplay.class);
		chgBal.findViewById(R.id.imgBtnCHGSet).performClick();
		Intent opened = shadowOf(chgBal).getNextStartedActivity();
		// Starting the settings page only records its Intent under Robolectric, so the page is
		// built here from that Intent.
		SettingCHGBALDisplay page = Robolectric.buildActivity(SettingCHGBALDisplay.class, opened).setup().get();
		idle(300);
		Button delta = page.findViewById(R.id.btnCHGBALDeltaValue);
		Button cv = page.findViewById(R.id.btnCHGBALCVCurrentValue);
		assertEquals("100", delta.getText().toString());
		assertEquals("0.50", cv.getText().toString());
		// the switch redraws the cached values, so it goes first; the timer's text is blank
		// until entered (its format string is hidden) and must be entered before saving
		page.findViewById(R.id.switchBtnPackTopping).performClick();
		page.valueListener.onResult(61696, "02'30", null);
		page.valueListener.onResult(61697, "030", null);
		page.valueListener.onResult(61702, "0.75", null);
		page.findViewById(R.id.imgBtnSave).performClick();
		idle(300);
		// Entered as "030", the delta reaches the charger as 3 yet reads back below as "30", so on
		// this page the charger holds a tenth of the shown number.
		assertEquals(3, charger.balanceDelta);
		assertEquals(0.75f, charger.cvCurrent, 0.001f);
		// The single switch click turned topping off from the state the page had loaded.
		assertFalse(charger.topping);
		assertEquals(0x6002, page.pageHelper.dialog.selectedIndex);

		// Zeroing the cached values makes the second page show only what it reads back from the
		// charger.
		app.dataHolder.balanceDelta = 0;
		app.dataHolder.cvCurrent = 0;
		SettingCHGBALDisplay again = Robolectric.buildActivity(SettingCHGBALDisplay.class).setup().get();
		idle(300);
		assertEquals("30", ((Button) again.findViewById(R.id.btnCHGBALDeltaValue)).getText().toString());
		assertEquals("0.75", ((Button) again.findViewById(R.id.btnCHGBALCVCurrentValue)).getText().toString());
		assertFalse(app.dataHolder.packTopping);
	}
}
