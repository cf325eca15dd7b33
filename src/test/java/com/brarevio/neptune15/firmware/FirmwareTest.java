/*
 * Writes a firmware file into the app's storage, lists it on the firmware info page, opens its
 * detail page and runs the upgrade against the simulated charger. It then checks the frame ids
 * sent, the blocks received and the upgrade date. The charger is set to refuse once, so the resend
 * path also runs.
 */
package com.brarevio.neptune15.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarevio.neptune15.ChargerRig;
import com.brarevio.neptune15.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ChoiceDialog2;
import app.dialog.IdRes;
import app.storage.RecordFile;
import app.util.DateTimeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends ChargerRig {

	/**
	 * These are the payloads of the file's two records; the charger must receive them byte for
	 * byte.
	 */
	static final byte[] BLOCK1 = {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8};
	static final byte[] BLOCK2 = {0, 0, 8, 9, 10, 11};

	void choose(int option) {
		// Clicks the button at position option in the newest choice dialog's button row.
		ChoiceDialog2 dialog = (ChoiceDialog2) ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(IdRes.buttonContainer)).getChildAt(option).performClick();
	}

	@Test
	public void aFirmwareFileIsListedAndSentBlockByBlock() {
		start();
		RecordFile file = new RecordFile();
		file.openForWrite(app.storagePaths.firmwareDirPath + "neptune-1.2.3.bin");
		// Three encoded strings precede the records; the third is the description the detail page
		// shows.
		file.writeEncodedString("1.2.3");
		file.writeEncodedString("2024-05-01");
		file.writeEncodedString("Test build");
		file.writeRecord(BLOCK1);
		file.writeRecord(BLOCK2);
		file.close();
		// Setting refuse to 1 makes the charger refuse one block, so the first block is sent
		// again.
		charger.refuse = 1;

		FirmwareDeviceInfoDisplay info = Robolectric.buildActivity(FirmwareDeviceInfoDisplay.class).setup().get();
		charger.advertise();
		idle(100);
		((ViewGroup) app.deviceDialog.findViewById(IdRes.itemContainer)).getChildAt(0).performClick();
		idle(500);
		ListView list = info.findViewById(R.id.listFirmwareFile);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(info).getNextStartedActivity();
		FirmwareBinFileInfoDisplay page = Robolectric.buildActivity(FirmwareBinFileInfoDisplay.class, opened).setup().get();
		assertEquals("Test build", page.fileDescView.getText().toString());

		page.findViewById(R.id.imgBtnDeviceUpgrade).performClick();
		choose(0);
		// Two confirmations in a row start the upgrade.
		choose(0);
		// The 20 s of looper time covers every block and the closing exchange.
		idle(20000);
		List<Integer> sent = new ArrayList<Integer>();
		// Frame ids are kept from the first one at 0x80 or above and then for every write after
		// it, so the earlier read frames are dropped.
		for (byte[] w : charger.writes)
			if ((w[2] & 0xff) >= 0x80 || sent.size() > 0)
				sent.add(w[2] & 0xff);
		// the refused first block goes again
		assertEquals(List.of(0x80, 0x81, 0x81, 0x81, 0x83, 0x84, 0x10), sent.subList(0, 7));
		assertEquals(2, charger.blocks.size());
		assertArrayEquals(BLOCK1, charger.blocks.get(0));
		assertArrayEquals(BLOCK2, charger.blocks.get(1));
		// The charger must receive today's date stamp as its upgrade date.
		DateTimeState today = new DateTimeState();
		today.setTodayDate();
		assertEquals(today.dateStamp.value, charger.upgradeDate);
		assertEquals("The firmware upgrade is done.", page.dialogManager.dialog.message);
	}
}
