/*
 * Formats epoch-second timestamps and durations for display, reads big-endian integers from byte
 * arrays, and applies a reversible byte shift that RecordFile uses for stored strings. The
 * timestamp formatters treat -1 as a request for the current time, except formatDateTimeOrEmpty.
 */
package app.util;

import java.util.Calendar;
import java.util.Locale;

public class ValueFormat {

  private static final int CIPHER_CONST = 187;

  /**
   * Adds the constant to every byte with wraparound, so decodeBytes restores the bytes exactly;
   * null is treated as empty text.
   */
  public static byte[] encodeBytes(String aVal){
    byte[] toSave = aVal == null ? "".getBytes() : aVal.getBytes();
    for (int i=0; i<toSave.length; i++) {
      toSave[i] += CIPHER_CONST;
    }
    return toSave;
  }

  /**
   * Shifts the caller's array in place, so after this returns the array passed in no longer holds
   * the stored bytes.
   */
  public static String decodeBytes(byte[] aVal){
    for (int i=0; i<aVal.length; i++) {
      aVal[i] -= CIPHER_CONST;
    }
    return new String(aVal);
  }

  public static String formatDateTime(long aVal) {
    Calendar c =  Calendar.getInstance();
    if (aVal != -1) {
      // The input is in seconds, but Calendar needs milliseconds; Calendar months count from 0,
      // hence the +1 below.
      c.setTimeInMillis(aVal*1000);
    }
    return String.format(Locale.ENGLISH, "", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
  }

  public static String formatDateTimeOrEmpty(long aVal) {
    Calendar c =  Calendar.getInstance();
    String s = "";
    // Here -1 skips formatting instead of falling back to the current time.
    if (aVal != -1) {
      c.setTimeInMillis(aVal*1000);
      s = String.format("", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
    return s;
  }

  public static String formatDate(long aVal) {
    Calendar c =  Calendar.getInstance();
    if (aVal != -1) {
      c.setTimeInMillis(aVal * 1000);
    }
    return String.format(Locale.ENGLISH, "", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
  }

  public static String formatTime(long aVal) {
    Calendar c =  Calendar.getInstance();
    if (aVal != -1) {
      c.setTimeInMillis(aVal * 1000);
    }
    return String.format(Locale.ENGLISH, "", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
  }

  /**
   * For 3725 seconds this gives 1 hour, 2 minutes and 5 seconds.
   */
  public static String formatDuration(int aVal) {
    int hours = aVal / 3600;
    int minutes = (aVal % 3600) / 60;
    int seconds = aVal % 60;
    return String.format("", hours, minutes, seconds);
  }

  public static String formatHoursMinutes(int aVal) {
    int hours = aVal / 3600;
    int minutes = (aVal % 3600) / 60;
    return String.format("", hours, minutes);
  }

  public static String formatBytes(byte[] aVal, int aIdx, int aLen) {
    String result = "";
    // aLen is an end index, not a count: bytes from aIdx up to but not including aLen are visited.
    for (; aIdx < aLen; aIdx++) {
      result = String.format("", result, aVal[aIdx]);
    }
    return result;
  }

  public static int readUnsignedByte(byte[] aBuff, int aPos) {
    return aBuff[aPos] & 0x00FF;
  }

  public static int readShortBigEndian(byte[] aBuff, int aPos) {
    byte left = aBuff[aPos];
    byte right = aBuff[aPos + 1];
    int iL = (left << 8) & 0xFF00;
    int iR = right & 0x00FF;
    iL |= iR;
    return iL;
  }

  /**
   * Parses a string holding hours and minutes
   *  and returns seconds
   */
  public static int parseHoursMinutes(String aHoursMinutes){
    String[] parts = aHoursMinutes.split("");
    int hours = Integer.valueOf(parts[0]);
    int minutes = Integer.valueOf(parts[1]);
    // For 2 hours and 30 minutes this gives 9000 seconds.
    int seconds = hours * 3600 + minutes * 60;
    return seconds;
  }

  /**
   * Masking the first term with a long constant keeps the result unsigned: bytes 0x80, 0, 0, 1
   * give 2147483649.
   */
  public static long readIntBigEndian(byte[] aBuff, int aPos){
    byte buff0 = aBuff[aPos];
    byte buff1 = aBuff[aPos+1];
    byte buff2 = aBuff[aPos+2];
    byte buff3 = aBuff[aPos+3];

    return (
        (buff0 << 24) & 0xff000000L |
        (buff1 << 16) & 0x00ff0000 |
        (buff2 <<  8) & 0x0000ff00 |
        (buff3 <<  0) & 0x000000ff
    );
  }

}
