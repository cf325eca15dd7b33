/*
 * Holds only static helpers. Each formatter wraps the value in one of DateTimeState's inner
 * classes built on the shared dates instance, and the parsers turn the page's entries back into
 * numbers.
 */
package format;

import app.util.DateTimeState;
import app.util.ValueFormat;

/**
 * The device info page's values as text and back. Versions, codes and dates are shown the way
 * DateTimeState shows them elsewhere; the "99.99.99" and "9999.99.99" texts of the page's entry
 * dialogs are read back into the packed bytes. A text of another length reads as 0, as in
 * DateTimeState.DateCode.
 */
public class DeviceValueFormatter {

	/**
	 * Inner-class instances need an outer instance, and this one serves every call.
	 */
	static final DateTimeState dates = new DateTimeState();

	public static String formatDeviceVersion(long value) {
		return dates.new PackedTime(value).formatTail();
	}

	public static String formatDeviceCode(long value) {
		return dates.new SerialDate(value).text;
	}

	public static String formatFactoriesDate(long value) {
		return dates.new DateCode(value).formatDisplay();
	}

	public static String formatFirmwareVersion(long value) {
		return dates.new PackedTime(value).text;
	}

	public static String formatFirmwareDate(long value) {
		return dates.new DateCode(value).formatDisplay();
	}

	public static String formatRegDate(long seconds) {
		return ValueFormat.formatDate(seconds);
	}

	public static String formatRegFlat(boolean registered) {
		return registered ? "1" : "0";
	}

	/** The page's "99.99.99" entry as the low three bytes. */
	public static long parseVersion(String text) {
		return parseBytes(text);
	}

	/** The page's "99.99.99" entry as the low three bytes. */
	public static long parseDeviceCode(String text) {
		return parseBytes(text);
	}

	public static long parseDate(String text) {
		return dates.new DateCode(text).value;
	}

	/**
	 * Only the length is checked: the pairs at 0, 3 and 6 are read and the characters at 2 and 5
	 * skipped, so "01.02.03" gives 1*65536 + 2*256 + 3 = 66051.
	 */
	static long parseBytes(String text) {
		long value = 0;
		if (text.length() == 8) {
			for (int i = 0; i < 8; i += 3)
				value = value * 256 + Integer.valueOf(text.substring(i, i + 2));
		}
		return value;
	}
}
