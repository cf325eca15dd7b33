/*
 * Checks the byte-array field readers and writers, the shifted string encoding, unit conversion,
 * and the splitting of packed date and clock codes in DateTimeState.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void byteArraysReadAndWriteBigEndianFields() {
		byte[] b = new byte[8];
		ByteArrays.writeShortBigEndian(b, 0xBEEF, 0);
		// The Long writer stores four bytes, F1 02 03 04, at offsets 2 to 5 and leaves the last
		// two bytes zero.
		ByteArrays.writeLongBigEndian(b, 0xF1020304L, 2);
		assertArrayEquals(new byte[] {(byte) 0xBE, (byte) 0xEF, (byte) 0xF1, 2, 3, 4, 0, 0}, b);
		assertEquals(0xBEEF, ByteArrays.readShortBigEndian(b, 0));
		assertEquals(0xEFBE, ByteArrays.readShortLittleEndian(b, 0));
		assertEquals(0xF1020304L, ByteArrays.readLongBigEndian(b, 2));
		assertEquals(0xF1, ByteArrays.readUnsignedByte(b, 2));
		assertEquals(0xBEEF, ValueFormat.readShortBigEndian(b, 0));
		assertEquals(0x02030400L, ValueFormat.readIntBigEndian(b, 3));
		ByteArrays.writeStringFixed(b, "AB", 4, 4);
		assertEquals("AB\0\0", ByteArrays.readString(b, 4, 4));
	}

	@Test
	public void fourByteReadersGiveUnsignedValues() {
		byte[] b = {(byte) 0xF1, 2, 3, (byte) 0x84};
		// The top byte 0x84 has its high bit set, yet the expected long is positive, so these
		// readers return the value unsigned rather than sign-extended.
		assertEquals(0x840302F1L, ByteArrays.readLongLittleEndian(b, 0));
		assertEquals(0xF1020384L, ValueFormat.readIntBigEndian(b, 0));
	}

	@Test
	public void valueFormatShiftsStoredStringsBothWays() {
		byte[] stored = ValueFormat.encodeBytes("Cell 1");
		// Each character is stored shifted up by 187 and truncated to a byte. decodeBytes undoes
		// the shift.
		assertEquals((byte) ('C' + 187), stored[0]);
		assertEquals("Cell 1", ValueFormat.decodeBytes(stored));
	}

	@Test
	public void unitConverterConvertsOnlyOutsideMetric() {
		UnitConverter u = new UnitConverter();
		assertEquals(100f, u.distance(100f), 0f);
		assertEquals(25f, u.temperature(25f), 0f);
		u.setDistanceMetric(false);
		u.setTemperatureCelsius(false);
		// Outside metric, 100 distance units become 62.1, and 25 degrees Celsius becomes 25 * 9 /
		// 5 + 32 = 77.
		assertEquals(62.1f, u.distance(100f), 0.001f);
		assertEquals(77f, u.temperature(25f), 0.001f);
		assertEquals(100f, u.distanceToMetric(62.1f), 0.001f);
		assertEquals(25f, u.temperatureToCelsius(77f), 0.001f);
	}

	@Test
	public void dateTimeStateSplitsPackedCodes() {
		DateTimeState d = new DateTimeState();
		d.setPackedClock(0x11020304L);
		assertEquals(17, d.packedClock.highByte);
		// 0x11020304 splits into highByte 0x11 = 17 and lowByte 0x04 = 4.
		assertEquals(4, d.packedClock.lowByte);
		assertTrue(d.packedClock.isSpecialValue());
		d.setSerialDate(0x00700102L);
		assertEquals(2016, d.serialDate.year);
		assertEquals(2, d.serialDate.yearIndex);
		// sequence is the low two bytes, 0x0102 = 258.
		assertEquals(258, d.serialDate.sequence);
		DateTimeState.DateCode code = d.new DateCode("2026-12-16");
		// The string's four two-digit groups become one byte each, packed from high to low.
		assertEquals(((20 * 256L + 26) * 256L + 12) * 256L + 16, code.value);
	}
}
