/*
 * Reads and writes a file of length-prefixed entries: a 2-byte big-endian length, the payload,
 * then a CRLF pair. Callers first open the file for reading or writing, which sets the shared
 * input or output stream. They then call the read methods in the same order the entries were
 * written, and finally close. Numeric entries put a fixed prefix of 2 or 4 ahead of their value,
 * and string entries pass through ValueFormat's byte shift in both directions.
 */
package app.storage;

import app.util.ValueFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFile {

  /**
   * Set by whichever open method ran last; each stream stays null until its open method succeeds.
   */
  public File file = null;
  public FileInputStream input = null;
  public FileOutputStream output = null;

  /**
   * Closes whichever streams were opened; errors are printed, not thrown.
   */
  public void close(){
    try {
      if(input != null){
        input.close();
      }
      if(output != null){
        output.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns 0 when the stream reports an I/O error, so 0 alone does not show that the file is
   * exhausted.
   */
  public int available() {
    int out = 0;
    try {
      out = input.available();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return out;
  }

  /**
   * Returns false without opening anything when the path is not readable, and leaves input as it
   * was.
   */
  public boolean openForRead(String aFilepath) {
    boolean result = false;
    try {
      file = new File(aFilepath);
      if(file.canRead()){
        input = new FileInputStream(file);
        result = true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * FileOutputStream truncates an existing file, so opening for write discards earlier entries; a
   * path that cannot be created returns false.
   */
  public boolean openForWrite(String aFilepath) {
    boolean result = true;
    try {
      file = new File(aFilepath);
      output = new FileOutputStream(file);
    } catch (IOException e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * Returns the 2-byte prefix together with the payload and consumes the CRLF that follows; null
   * means fewer than two bytes remained.
   */
  public byte[] readRecord(){
    byte[] record = null;
    try {
      int totalRead = 0;
      int currentRead = 0;
      int recordLength = 0;
      byte[] buffer = new byte[200];
      currentRead += input.read(buffer, totalRead, 2);
      if(currentRead < 2){
        return null;
      }
      totalRead += currentRead;
      recordLength = ValueFormat.readShortBigEndian(buffer, 0);
      // Payloads longer than 198 bytes need a larger buffer: a length of 300 gives a 302-byte
      // buffer with the prefix copied over.
      if(recordLength + 2 > buffer.length){
        byte[] larger = new byte[recordLength + 2];
        System.arraycopy(buffer, 0, larger, 0, 2);
        buffer = larger;
      }
      currentRead = 0;
      // One read may return fewer bytes than asked, and totalRead keeps the count actually stored,
      // so the returned copy has no unfilled tail.
      currentRead += input.read(buffer, 2, recordLength);
      totalRead += currentRead;
      // Steps over the CRLF written after each payload, so the next call starts at a length
      // prefix.
      input.skip(2);

      record = new byte[totalRead];
      System.arraycopy(buffer, 0, record, 0, totalRead);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Returns the payload without its prefix; unlike readRecord it does not skip the two bytes after
   * the payload, so the following read starts at them.
   */
  public byte[] readPayload() {
    byte[] record = null;
    try {
      int readLen = 0;
      byte[] buffer = new byte[200];
      input.read(buffer, 0, 2);
      int recordLength = ValueFormat.readShortBigEndian(buffer, 0);
      if(recordLength > buffer.length){
        buffer = new byte[recordLength];
      }
      readLen = input.read(buffer, 0, recordLength);
      record = new byte[readLen];
      System.arraycopy(buffer, 0, record, 0, readLen);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Returns 0 when fewer than two bytes could be read, so an empty entry and the end of the stream
   * look the same.
   */
  public int readLength(){
    int record = 0;
    try {
      byte[] buffer = new byte[2];
      int lengthLen = input.read(buffer, 0, 2);
      if(lengthLen == 2){
        record = ValueFormat.readShortBigEndian(buffer, 0);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Reads the layout writeShortEntry produces: a prefix of 2, the 2-byte value, then CRLF; the
   * result is unsigned, 0 to 65535.
   */
  public int readShortField(){
    int record = 0;
    try {
      input.skip(2); // Skipping prefix length
      byte[] buffer = new byte[2];
      int lengthLen = input.read(buffer, 0, 2);
      if(lengthLen == 2){
        record = ValueFormat.readShortBigEndian(buffer, 0);
      }
      input.skip(2); // Skipping newline
    } catch (IOException e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Reads the layout writeLongEntry produces: a prefix of 4, a 4-byte big-endian value read as
   * unsigned, then CRLF.
   */
  public long readLongField(){
    long record = 0;
    try {
      input.skip(2); // Skipping prefix length
      byte[] buffer = new byte[4];
      int lengthLen = input.read(buffer, 0, 4);
      if(lengthLen == 4){
        record = ValueFormat.readIntBigEndian(buffer, 0);
      }
      input.skip(2); // Skipping newline
    } catch (IOException e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Bytes the stream did not fill stay zero and are still shifted by decodeBytes.
   */
  public String readString(int aLen){
    byte[] buffer = new byte[aLen];
    try {
      input.read(buffer, 0, aLen);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return ValueFormat.decodeBytes(buffer);
  }

  /**
   * Same as readString, but also consumes the two-byte line ending.
   */
  public String readStringLine(int aLen){
    byte[] buffer = new byte[aLen];
    try {
      input.read(buffer, 0, aLen);
      input.skip(2);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return ValueFormat.decodeBytes(buffer);
  }

  /**
   * Reads back an entry written by writeEncodedString; with a length of 0 no payload is read, but
   * the CRLF is still skipped.
   */
  public String readStringRecord() {
    byte[] buffer = new byte[1];
    try {
      int aLen = readLength();
      if(aLen > 0){
        buffer = new byte[aLen];
        input.read(buffer, 0, aLen);
      }
      input.skip(2);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return ValueFormat.decodeBytes(buffer);
  }

  /**
   * Flushes after every write and does nothing when no output stream is open.
   */
  public void writeBytes(byte[] aBytes){
    if(output != null){
      try {
        output.write(aBytes);
        output.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void writeBytesWithLines(byte[] aBytes, int aLines){
    if(output != null){
      try {
        output.write(aBytes);
        while(aLines>0){
          output.write("\r\n".getBytes());
          aLines--;
        }
        output.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The payload length must fit in 16 bits, because writeHeader keeps only its low two bytes.
   */
  public void writeRecord(byte[] aBytes){
    writeHeader(aBytes.length);
    writeBytesWithLines(aBytes,1);
  }

  public void writeNewline() {
    try {
      output.write("\r\n".getBytes());
      output.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void writeShortHeader(){
    writeHeader(2);
  }

  /**
   * Writes the value as 2 bytes, high byte first: 300 becomes 1, then 44.
   */
  public void writeHeader(int aLen){
    writeBytes(new byte[]{(byte)(aLen >> 8), (byte)aLen});
  }

  public void writeHeaderLine(int aLen, int aLines){
    writeHeader(aLen);
    writeNewline();
  }

  /**
   * Writes a prefix of 2, then the value as 2 bytes and a CRLF, which is the layout readShortField
   * expects.
   */
  public void writeShortEntry(int aVal){
    writeShortHeader();
    writeHeaderLine(aVal,1);
  }

  public void writeLongHeader(){
    writeHeader(4);
  }

  /**
   * Writes the low 32 bits, most significant byte first.
   */
  public void writeLong(long aVal){
    writeBytes(new byte[]{(byte)(aVal >> 24), (byte)(aVal >> 16), (byte)(aVal >> 8), (byte)aVal});
  }

  public void writeLongLine(long aVal, int aLines){
    writeLong(aVal);
    writeNewline();
  }

  /**
   * Writes a prefix of 4, then the 4-byte value and a CRLF, matching readLongField.
   */
  public void writeLongEntry(long aVal){
    writeLongHeader();
    writeLongLine(aVal,1);
  }

  /**
   * Writes the text's platform-default bytes with no length prefix and no byte shift, then aLines
   * CRLF pairs.
   */
  public void writeString(String aVal, int aLines){
    if(output != null){
      try {
        output.write(aVal.getBytes());
        while(aLines>0){
          output.write("\r\n".getBytes());
          aLines--;
        }
        output.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Shifts the text's bytes, then writes them as a length-prefixed entry ending in CRLF, the form
   * readStringRecord reads.
   */
  public void writeEncodedString(String aVal) {
    byte[] bytes = ValueFormat.encodeBytes(aVal);
    writeHeader(bytes.length);
    writeBytesWithLines(bytes,1);
  }

}
