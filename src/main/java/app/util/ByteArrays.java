/*
 * Static helpers that read and write fixed-size values at an offset in a byte array, in big-endian
 * or little-endian order. None of them checks bounds, so an offset too near the end throws
 * ArrayIndexOutOfBoundsException.
 */
package app.util;

public class ByteArrays {

  /**
   * Only a byte of exactly 1 reads as true; any other nonzero byte reads as false.
   */
  public static boolean readBoolean(byte[] aBuff, int aPos) {
    return aBuff[aPos] == 1;
  }

  public static byte[] copyRange(byte[] aBuff, int aPos, int aLen) {
    byte[] readBuff = new byte[aLen];
    System.arraycopy(aBuff, aPos, readBuff, 0, aLen);
    return readBuff;
  }

  public static byte readByte(byte[] aBuff, int aPos) {
    return aBuff[aPos];
  }

  public static int readUnsignedByte(byte[] aBuff, int aPos) {
    return aBuff[aPos] & 0x00FF;
  }

  /**
   * Masking stops sign extension, so the result is unsigned: bytes 0xFF, 0x01 give 65281.
   */
  public static int readShortBigEndian(byte[] aBuff, int aPos) {
    byte left = aBuff[aPos];
    byte right = aBuff[aPos + 1];
    int iL = (left << 8) & 0xFF00;
    int iR = right & 0x00FF;
    iL |= iR;
    return iL;
  }

  /**
   * The byte at aPos is the low byte: bytes 0x01, 0xFF give 65281.
   */
  public static int readShortLittleEndian(byte[] aBuff, int aPos) {
    byte left = aBuff[aPos];
    byte right = aBuff[aPos + 1];
    int iL = (right << 8) & 0xFF00;
    int iR = left & 0x00FF;
    iL |= iR;
    return iL;
  }

  public static long readLongBigEndian(byte[] aBuff, int aPos){
    byte buff0 = aBuff[aPos];
    byte buff1 = aBuff[aPos + 1];
    byte buff2 = aBuff[aPos + 2];
    byte buff3 = aBuff[aPos + 3];
    return (
        (long)(buff0 & 0xff) << 24 |
        (long)(buff1 & 0xff) << 16 |
        (long)(buff2 & 0xff) << 8 |
        (long)(buff3 & 0xff)
    );
  }

  /**
   * The first mask is a long, so the top byte stays unsigned; the result ranges from 0 to
   * 4294967295.
   */
  public static long readLongLittleEndian(byte[] aBuff, int aPos){
    byte buff0 = aBuff[aPos+3];
    byte buff1 = aBuff[aPos+2];
    byte buff2 = aBuff[aPos+1];
    byte buff3 = aBuff[aPos+0];
    return (
        (buff0 << 24) & 0xff000000L |
        (buff1 << 16) & 0x00ff0000 |
        (buff2 <<  8) & 0x0000ff00 |
        (buff3 <<  0) & 0x000000ff
    );
  }

  /**
   * Decodes with the platform default charset.
   */
  public static String readString(byte[] aBuff, int aPos, int aLen) {
    byte[] readBuff = new byte[aLen];
    System.arraycopy(aBuff, aPos, readBuff, 0, aLen);
    return new String(readBuff);
  }

  public static void writeBoolean(byte[] aBuff, boolean aVal, int aPos ) {
    if (aVal) {
      aBuff[aPos] = 1;
    } else {
      aBuff[aPos] = 0;
    }
  }

  public static void writeByte(byte[] aBuff, byte aVal, int aPos ) {
    aBuff[aPos] = aVal;
  }

  public static void writeShortBigEndian(byte[] aBuff, int aVal, int aPos) {
    aBuff[aPos] = (byte)((aVal >> 8) & 0xFF);
    aBuff[aPos + 1] = (byte)((aVal) & 0xFF);
  }

  public static void writeLongBigEndian(byte[] aBuff, long aVal, int aPos) {
    aBuff[aPos] = (byte)((aVal >> 24) & 0xFF);
    aBuff[aPos + 1] = (byte)((aVal >> 16) & 0xFF);
    aBuff[aPos + 2] = (byte)((aVal >> 8) & 0xFF);
    aBuff[aPos + 3] = (byte)((aVal) & 0xFF);
  }

  /**
   * Keeps only the low 8 bits of each char, cuts text longer than aLen, and pads shorter text with
   * zero bytes.
   */
  public static void writeStringFixed(byte[] aBuff, String aVal, int aPos, int aLen) {
    for (int i=0; i<aLen; i++) {
      if (i < aVal.length()) {
        aBuff[aPos + i] = (byte)(aVal.charAt(i));
      } else {
        aBuff[aPos + i] = 0x00;
      }
    }
  }

}
