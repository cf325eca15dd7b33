/*
 * Robolectric tests of the record storage path. A Record is started, fed a device header block and
 * sample blocks, closed, and its writer thread joined. A second Record then opens the same file,
 * and its header fields, derived extremes and reloaded samples are compared with what went in.
 * Further tests check RecordFile's framing on its own, that exporting a record without samples
 * starts no second reader, and that an export whose target cannot be opened reports a single
 * status.
 */
package records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarevio.neptune15.app.AppClass;

import app.storage.RecordFile;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordFileTest {

	/**
	 * Builds a 55-byte block from offset and value pairs, each value stored as a little-endian
	 * 16-bit number: block(6, 1210) puts the low byte 186 at index 6 and 4 at index 7. Bits above
	 * 16 are dropped, untouched bytes stay 0, and an odd argument count runs past the array.
	 */
	static byte[] block(int... leShorts) {
		byte[] b = new byte[55];
		for (int i = 0; i < leShorts.length; i += 2) {
			b[leShorts[i]] = (byte) leShorts[i + 1];
			b[leShorts[i] + 1] = (byte) (leShorts[i + 1] >> 8);
		}
		return b;
	}

	@Test
	public void aRecordWrittenByRecordWriterReadsBack() throws Exception {
		AppClass app = (AppClass) RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// device header block: marker, revision 1, 2.50 Ah, 12 cells, rate 1, 3.000 V, type 2
		byte[] header = block(0, 0xEF2B, 2, 0x0C03, 12, 250 << 8 | 1, 14, 12, 15, 1, 17, 3000, 23, 2);
		// samples: current out, cell count, current in, first cell 1.70 V above the 2.50 V base
		byte[][] samples = {block(6, 250, 30, 170 << 8), block(6, 1210, 14, 12, 30, 160 << 8), block(8, 300, 30, 165 << 8)};
		Record rec = new Record(app);
		rec.startRecord(7, 1700000000L, 48);
		rec.handleBytes(header);
		for (byte[] s : samples)
			rec.handleBytes(s);
		rec.closeSession();
		// The writer runs on its own thread; joining it makes the file complete before it is
		// opened again.
		rec.session.recordWriter.join(5000);

		Record back = new Record(app);
		assertTrue(back.openFile(rec.filePath));
		// Record number 7 comes back as a name padded to four digits.
		assertEquals("Record0007", back.recordName);
		assertEquals(7, back.recordNumber);
		assertEquals(3, back.sampleCount);
		assertEquals(1700000000L, back.dateSeconds);
		assertEquals(1, back.revision);
		assertEquals(2.5f, back.capacityAh, 0.001f);
		assertEquals(12, back.cellCount);
		assertEquals(3.0f, back.minVoltage, 0.001f);
		assertEquals(2, back.batteryType);
		// Extremes over the three samples on the 2.50 V base: cell bytes 170 and 160 give 4.20 V
		// and 4.10 V. The largest current-out value, 1210, gives 12.10, and two samples carry a
		// current-out value.
		assertEquals(4.20f, back.maxVoltage, 0.001f);
		assertEquals(4.10f, back.minVoltage2, 0.001f);
		assertEquals(12.10f, back.maxPosCurrent, 0.001f);
		assertEquals(2, back.posCurrentCount);
		assertEquals(12, back.maxDistance);
		// Samples load on a reader thread, which is joined before the list is read.
		back.loadSamples();
		back.session.recordReader.join(5000);
		assertEquals(3, back.samples.size());
		// Each sample keeps its raw 55 bytes unchanged.
		for (int i = 0; i < 3; i++)
			assertArrayEquals(samples[i], back.samples.get(i).rawData);
		assertEquals(4.10f, back.samples.get(1).voltage, 0.001f);
	}

	@Test
	public void aRecordReadAtTheEndOfItsFileIsNull() throws Exception {
		File f = File.createTempFile("record", ".sptd");
		RecordFile out = new RecordFile();
		out.openForWrite(f.getPath());
		out.writeRecord(new byte[]{5, 6});
		out.close();
		RecordFile in = new RecordFile();
		in.openForRead(f.getPath());
		// RecordFile puts a two-byte length ahead of each record, high byte first, and readRecord
		// returns it together with the data, so two data bytes come back as 0, 2, 5, 6.
		assertArrayEquals(new byte[]{0, 2, 5, 6}, in.readRecord());
		assertNull(in.readRecord());
	}

	@Test
	public void exportingARecordWithoutSamplesReadsItOnce() throws Exception {
		AppClass app = (AppClass) RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Record rec = new Record(app);
		rec.startRecord(8, 1700000000L, 48);
		rec.closeSession();
		rec.session.recordWriter.join(5000);
		Record back = new Record(app);
		assertTrue(back.openFile(rec.filePath));
		back.exportXls();
		// The reader present right after exportXls must still be the session's reader once it has
		// finished, so no second read is started.
		RecordReader reader = back.session.recordReader;
		reader.join(5000);
		assertSame(reader, back.session.recordReader);
	}

	@Test
	public void anExportThatCannotOpenItsFileReportsOnlyTheFailure() throws Exception {
		List<Integer> statuses = new ArrayList<Integer>();
		// createTempFile makes a regular file, so a path beneath it cannot be opened for writing,
		// and the writer has to report only that.
		File dir = File.createTempFile("export", "");
		LogWriter writer = new LogWriter(new Record(null), statuses::add, new File(dir, "Record0007.xls").getPath());
		writer.join(5000);
		// The list must hold the single status 401; any progress or success status would also land
		// here.
		assertEquals(Arrays.asList(401), statuses);
	}
}
