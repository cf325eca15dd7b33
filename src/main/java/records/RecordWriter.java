/*
 * Records incoming raw sample blocks and produces the final record file. The constructor starts a
 * thread that appends queued blocks to a temporary .sptd file and parses each block into a
 * ProfileRecord so that Record can update its statistics. Once stopWriting has been called and the
 * queue is empty, writeFile writes the header, which needs the final statistics. It then writes
 * the delimiter, copies the blocks from the temp file and deletes the temp file. The field order
 * in writeFile must match HeaderParser.parse exactly.
 */
package records;

import app.storage.RecordFile;
import app.util.ValueFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordWriter extends Thread {

    RecordFile outputFile = null;
    RecordFile tempFile = null;
    String fileName = "";
    String tempName = "";
    Record record = null;
    List<byte[]> pending = null;
    /**
     * writing is cleared by stopWriting from another thread; alive turns false only after the
     * final file is closed.
     */
    public volatile boolean writing = true, alive = true;

    // pending records to be written to the temp file, flushed periodically by this thread

    public RecordWriter(Record rec) {
        // The list is synchronized because enqueue runs on the caller's thread while run reads and
        // removes entries on this one.
        pending = Collections.synchronizedList(new ArrayList<byte[]>());
        record = rec;
        fileName = rec.filePath;
        // For example, a record written to Record0007.spt is buffered in Record0007.spt.sptd.
        tempName = fileName + ".sptd";
        this.start();
    }

    public void enqueue(byte[] data) {
        byte[] temp = new byte[data.length]; // copied because caller may reuse or modify array
        System.arraycopy(data, 0, temp, 0, data.length);
        pending.add(temp);
    }

    public void stopWriting() {
        writing = false;
    }

    public void openTemp() {
        tempFile = new RecordFile();
        tempFile.openForWrite(tempName);
    }

    /**
     * Runs on the writer thread after the temp file is closed, so sampleCount and the statistics
     * are final.
     */
    public void writeFile() {
        outputFile = new RecordFile();
        outputFile.openForWrite(fileName);
        // write header
        byte[] sppBytes = ValueFormat.encodeBytes("NEPTUNE");
        outputFile.writeBytesWithLines(sppBytes, 1);
        outputFile.writeShortEntry(1); // version
        outputFile.writeShortEntry(record.recordNumber);
        outputFile.writeShortEntry(record.sampleCount);
        outputFile.writeLongEntry(record.dateSeconds);
        outputFile.writeLongEntry(record.date);
        outputFile.writeEncodedString(record.recordName);
        outputFile.writeEncodedString(record.label);
        outputFile.writeEncodedString(record.note);
        outputFile.writeShortEntry(record.modelId);
        outputFile.writeShortEntry(record.revision);
        // Floats are stored as scaled integers, and the cast truncates toward zero: 2.5 Ah becomes
        // 250 and 3.5 V becomes 3500, which HeaderParser divides back by the same factors.
        outputFile.writeShortEntry((int) (record.capacityAh * 100.0f));
        outputFile.writeShortEntry(record.cellCount);
        outputFile.writeShortEntry(record.sampleRate);
        outputFile.writeShortEntry((int) (record.minVoltage * 1000.0f));
        outputFile.writeShortEntry((int) (record.maxCurrent * 1000.0f));
        outputFile.writeShortEntry((int) (record.tempOffset * 1000.0f));
        outputFile.writeShortEntry(record.batteryType);
        // record statistics
        outputFile.writeLongEntry((long) (record.maxVoltage * 1000.0f));
        outputFile.writeLongEntry((long) (record.minVoltage2 * 1000.0f));
        outputFile.writeLongEntry((long) (record.maxPosCurrent * 1000.0f));
        outputFile.writeLongEntry((long) (record.sumPosCurrent * 1000.0f));
        outputFile.writeShortEntry(record.posCurrentCount);
        outputFile.writeLongEntry((long) (record.maxNegCurrent * 1000.0f));
        outputFile.writeLongEntry((long) (record.sumNegCurrent * 1000.0f));
        outputFile.writeShortEntry(record.negCurrentCount);
        outputFile.writeLongEntry((long) (record.maxPosPower * 1000.0f));
        outputFile.writeLongEntry((long) (record.maxNegPower * 1000.0f));
        outputFile.writeLongEntry((long) (record.sumPosPower * 1000.0f));
        outputFile.writeLongEntry((long) (record.sumNegPower * 1000.0f));
        outputFile.writeLongEntry((long) (record.maxSpeed * 1000.0f));
        outputFile.writeShortEntry(record.maxDistance);
        outputFile.writeShortEntry(record.movingCount);
        outputFile.writeLongEntry((long) (record.peakTemperature * 1000.0f));
        outputFile.writeLongEntry((long) (record.peakFetTemperature * 1000.0f));
        outputFile.writeLongEntry((long) (record.maxRate * 1000.0f));
        outputFile.writeLongEntry((long) (record.totalEnergy * 1000.0f));
        outputFile.writeShortEntry(record.rateCount);
        outputFile.writeLongEntry((long) (record.maxTemperature * 1000.0f));
        outputFile.writeLongEntry((long) (record.minTemperature * 1000.0f));

        // write profiles
        outputFile.writeEncodedString("AAAAAAAA");

        // push through temp file
        byte[] ba = null;
        // Copying stops at end of file or at the first record that reads as null; anything after
        // that is not copied.
        boolean ok = true;
        tempFile = new RecordFile();
        tempFile.openForRead(tempName);
        while(tempFile.available() > 0 && ok) { // write till EOF
            ba = tempFile.readRecord();
            if (ba != null) outputFile.writeBytes(ba);
            else ok = false;
        }
        tempFile.close();
        tempFile.file.delete(); // remove temp
        outputFile.close(); // done with final file!
    }

    public void run() {
        openTemp(); // create .sptd (open for write)
        while (writing || pending.size() > 0) { // keep writing until stop was signaled and the queue is drained
            if (pending.size() > 0) { // do a block of raw bytes from main thread
                // The block stays at the head of the queue until it is written and counted, so
                // pending.size() stays above zero and the loop cannot end with a block half
                // handled.
                byte[] block = pending.get(0);
                tempFile.writeRecord(block);
                // record.sampleCount is read before addSample increments it, so channel 0 profiles
                // are numbered 0, 1, 2 in arrival order, while other channels take the current
                // count without advancing it.
                ProfileRecord profile = new ProfileRecord(record.sampleCount, block, record.modelId, record.capacityAh, record.cellCount);
                profile.parseRawData();
                record.addSample(profile); // update statistics
                pending.remove(0); // done with it
            }
            try {
                // Each pass takes at most one block and sleeps 50 ms, so no more than about 20
                // blocks are handled per second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        tempFile.close(); // writing, close tmp
        writeFile(); // write from .sptd with new header to .spt
        alive = false;
        super.run();
    }
}
