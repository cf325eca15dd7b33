/*
 * Holds five values, each split from a long into base-256 byte fields and kept alongside a text
 * form. Each setter replaces its field with a newly built holder. The constructor builds every
 * field from 0, so none is null afterwards. The inner classes are non-static and are built only
 * through those setters; dateStamp can also be built from today's date.
 */
package app.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeState {

  public PackedTime packedTime = null;
  public SerialDate serialDate = null;
  public DateCode dateCode = null;

  public PackedTime packedClock = null;
  public DateCode dateStamp = null;

  public class PackedTime {

    public long value;

    public int highByte;
    public int midHighByte;
    public int midLowByte;
    public int lowByte;

    public String text;

    /**
     * Splits the value into four bytes, high first: 16909060 (0x01020304) gives 1, 2, 3, 4.
     * highByte keeps every bit above the low 24, so it exceeds 255 only for values wider than 32
     * bits.
     */
    public PackedTime(long aVal){
      value = aVal;

      long rem;
      rem = (value / 256);

      long firstPart = rem / 256;

      highByte = (int)(firstPart / 256);
      midHighByte = (int)(firstPart % 256);

      midLowByte = (int)(rem % 256);
      lowByte = (int)(value % 256);

      text = String.format("", highByte, midHighByte, midLowByte, lowByte);
    }

    /**
     * True only when the top byte is one of the three listed values.
     */
    public boolean isSpecialValue(){
      return (
          highByte == 17
          || highByte == 81
          || highByte == 205
      );
    }

    public String formatTail(){
      return String.format(Locale.ENGLISH, "", midHighByte, midLowByte, lowByte);
    }
  }

  public class SerialDate {

    public long value;

    public int highByte;
    public int midByte;
    public int lowByte;

    public int serialIndex;
    public int year;
    public int yearIndex;
    public int sequence;

    public String label;

    public String text;

    public SerialDate(long aVal){
      value = aVal;

      long rem;
      rem = (value / 256);

      long firstPart = rem / 256;

      highByte = (int)(firstPart / 256);
      serialIndex = (int)(firstPart % 256);

      midByte = (int)(rem % 256);
      lowByte = (int)(value % 256);

      // Each year spans 55 index values counted from 2014: an index of 112 gives year 2016 and
      // yearIndex 2.
      year = serialIndex / 55 + 2014;
      yearIndex = serialIndex % 55;
      // The two low bytes form an unsigned 16-bit count: bytes 1 and 2 give 258.
      sequence = midByte * 256 + lowByte;
      label = "";

      text = String.format("", serialIndex, midByte, lowByte);
    }
  }

  public class DateCode {

    public long value;

    public int part0;
    public int part1;
    public int part2;
    public int part3;

    public String text;

    public DateCode(long aVal){
      value = aVal;

      long rem;
      rem = (value / 256);

      long firstPart = rem / 256;

      part0 = (int)(firstPart / 256);
      part1 = (int)(firstPart % 256);

      part2 = (int)(rem % 256);
      part3 = (int)(value % 256);

      text = String.format("", part0, part1, part2, part3);
    }

    /**
     * Expects 10-character yyyy-MM-dd text: part0 is the first two year digits, part1 the last
     * two, part2 the month and part3 the day. Any other length leaves every part and the value at
     * 0, and a non-numeric piece throws NumberFormatException.
     */
    public DateCode(String aVal){
      text = aVal;

      part0 = 0;
      part1 = 0;
      part2 = 0;
      part3 = 0;

      if(text.length() == 10){
        part0 = Byte.valueOf(text.substring(0, 2));
        part1 = Byte.valueOf(text.substring(2, 4));
        part2 = Byte.valueOf(text.substring(5, 7));
        part3 = Byte.valueOf(text.substring(8, 10));
      }

      // Repacks the four parts in base 256, the inverse of the long constructor.
      value = ((((part0 * 256L) + part1) * 256L + part2) * 256L) + part3;
    }

    public String formatDisplay(){
      return String.format(Locale.ENGLISH, "", part0, part1, part2, part3);
    }
  }

  public void setSerialDate(long aVal){
    serialDate = new SerialDate(aVal);
  }

  public void setDateCode(long aVal){
    dateCode = new DateCode(aVal);
  }

  public void setPackedTimeStamp(long aVal){
    packedTime = new PackedTime(aVal);
  }

  @SuppressLint("SimpleDateFormat")
  public void setTodayDate(){
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    dateStamp = new DateCode(formatter.format(date) );
  }

  public void setDateStamp(long aVal){
    dateStamp = new DateCode(aVal);
  }

  public void setPackedClock(long aVal){
    packedClock = new PackedTime(aVal);
  }

  public DateTimeState(){
    setPackedTimeStamp(0L);
    setSerialDate(0L);
    setDateCode(0L);
    setPackedClock(0L);
    setDateStamp(0L);
  }

}
